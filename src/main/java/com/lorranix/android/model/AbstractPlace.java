package com.lorranix.android.model;

import android.graphics.Bitmap;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A place from the listing server: a listing, or a building whose units are its child places.
 * A search gives a summary; forwardFill loads the full record.
 */
public class AbstractPlace {
	public AbstractPlace _parent;
	protected com.lorranix.android.xml.Property data;
	protected String id;
	protected String thumbnail;
	protected final List<AbstractPlace> places = new ArrayList<AbstractPlace>();
	protected int totalPlaces;
	protected BrandingInformation brand;
	protected boolean filled;

	/** A listing for a record without units, else a building. */
	public static AbstractPlace fromXml(com.lorranix.android.xml.Property p, boolean filled) {
		AbstractPlace place = (p.getUnitCount() > 0) ? new AbstractPlace() : new Property(filled);
		place.filled = filled;
		place.setData(p);
		return place;
	}

	protected void setData(com.lorranix.android.xml.Property p) {
		data = p;
		id = p.getPropId();
		brand = (p.getBrinfo() != null) ? new BrandingInformation(p.getBrinfo()) : null;
		places.clear();
		totalPlaces = p.getUnitCount();
		// Runs on the worker thread that read the record, so the logo is ready for the UI thread.
		getDisclaimerLogo(disclaimer(), true);
		if (p.getUnits() != null) {
			for (com.lorranix.android.xml.Property unit : p.getUnits()) {
				AbstractPlace child = fromXml(unit, true);
				child._parent = this;
				places.add(child);
			}
		}
	}

	public String getPrice() {
		return getDisplayAttr().getDisplayPrice();
	}

	/** Street on the first line, "city, state zip" on the second. */
	public String getAddress() {
		return getStreet() + "\n" + getCity() + ", " + getState() + " " + getZip();
	}

	public String getLister() {
		return (data.getCourtesy() != null) ? data.getCourtesy().getValue() : null;
	}

	public String getUnit() {
		return data.getUnit();
	}

	protected Disclaimer disclaimer() {
		return (data.getDetails() != null) ? data.getDetails().getDisclaimer() : null;
	}

	protected static Bitmap getDisclaimerLogo(Disclaimer d, boolean download) {
		return (d != null && d.getLogo() != null) ? d.getLogo().getImageBitMap(download) : null;
	}

	public boolean isShowDisclimerInSearch() {
		return disclaimer() != null && disclaimer().isLogoInSearchResult();
	}

	public Bitmap getDisclaimerLogo() {
		return getDisclaimerLogo(disclaimer(), false);
	}

	/** The disclaimer's HTML, or null. */
	public String getDisclaimer() {
		return (disclaimer() != null) ? disclaimer().getText() : null;
	}

	public String getId() {
		return id;
	}

	public String getThumbnailUrl() {
		return (thumbnail != null) ? thumbnail : data.getThumbnail();
	}

	public DisplayAttributes getDisplayAttr() {
		return (data.getDisplayAttributes() != null) ? data.getDisplayAttributes() : new DisplayAttributes();
	}

	public Indicators getShortIndicators() {
		return data.getIndicators();
	}

	public int getTotalPlaces() {
		return totalPlaces;
	}

	public BrandingInformation getBrand() {
		return brand;
	}

	/** The loaded child place at index, or null outside the loaded ones. */
	public AbstractPlace getPlace(int index) {
		return (index >= 0 && index < places.size()) ? places.get(index) : null;
	}

	public int placeCount() {
		return places.size();
	}

	public boolean needsData() {
		return !filled;
	}

	/** Loads the full record from the server; blocking. */
	public void forwardFill() {
		Response r = SearchProvider.getInstance().getPlace(id);
		if (r != null && r.getProperties() != null && !r.getProperties().isEmpty()) {
			setData(r.getProperties().get(0));
			filled = true;
		}
	}

	public String getStreet() {
		return data.getStreet();
	}

	public String getCity() {
		return data.getCity();
	}

	public String getState() {
		return data.getState();
	}

	public String getZip() {
		return data.getZip();
	}

	public String getDistance() {
		return data.getDistance();
	}
}
