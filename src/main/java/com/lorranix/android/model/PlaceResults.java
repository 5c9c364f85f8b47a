package com.lorranix.android.model;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.Response;

/**
 * The places of one search, page by page; getTotalPlaces is the server's total, placeCount the
 * places loaded so far.
 */
public class PlaceResults extends AbstractPlace {
	private int currentPage = -1;
	private int lastPage;
	private boolean error;
	private int applicationType;
	private int searchType;
	private Disclaimer resultsDisclaimer;

	public PlaceResults() {
		filled = true;
	}

	/** Appends a page of the server's answer; a missing answer marks the results as failed. */
	public void addPage(int type, Response r) {
		searchType = type;
		if (r == null) {
			error = true;
			return;
		}
		error = false;
		currentPage = r.getPage();
		lastPage = r.getLastPage();
		totalPlaces = r.getTotal();
		applicationType = r.getApplicationType();
		resultsDisclaimer = r.getDisclaimer();
		getDisclaimerLogo(resultsDisclaimer, true);
		brand = (r.getBrinfo() != null) ? new BrandingInformation(r.getBrinfo()) : SearchProvider.getHomeBrand();
		if (r.getProperties() != null) {
			for (com.lorranix.android.xml.Property p : r.getProperties()) {
				addPlace(fromXml(p, false));
			}
		}
	}

	/** Sets up results built by the app itself rather than by a search. */
	public void init(int currentPage, int lastPage, int searchType, int applicationType) {
		this.currentPage = currentPage;
		this.lastPage = lastPage;
		this.searchType = searchType;
		this.applicationType = applicationType;
	}

	public void setTotalProperties(int total) {
		totalPlaces = total;
	}

	public void setBrand(BrandingInformation brand) {
		this.brand = brand;
	}

	public void addPlace(AbstractPlace place) {
		place._parent = this;
		places.add(place);
	}

	/** The last page fetched, 0-based. */
	public int getCurrentPage() {
		return currentPage;
	}

	/** The number of pages. */
	public int getLastPage() {
		return lastPage;
	}

	public boolean isError() {
		return error;
	}

	/** 3 for sold listings. */
	public int getApplicationType() {
		return applicationType;
	}

	public int getSearchType() {
		return searchType;
	}

	@Override
	protected Disclaimer disclaimer() {
		return resultsDisclaimer;
	}
}
