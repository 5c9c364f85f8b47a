/*
 * Maps a property element through the Simple XML framework, nesting display values, indicators,
 * courtesy, branding, details, unit records and images as child objects. Units are Property
 * objects themselves, so a building's record nests the same shape recursively.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A listing or a building as the server sends it; a building counts its units, and its full
 * record lists them.
 */
@Root(strict = false)
public class Property {
	/**
	 * id is the only required attribute: an element without it fails to parse, while every other
	 * missing value leaves null, or 0 for unitCount.
	 */
	@Attribute(name = "id")
	private String propId;
	@Attribute(required = false)
	private String street;
	@Attribute(required = false)
	private String city;
	@Attribute(required = false)
	private String state;
	@Attribute(required = false)
	private String zip;
	@Attribute(required = false)
	private String distance;
	@Attribute(required = false)
	private String thumbnail;
	/**
	 * unitCount comes from an attribute separate from the units list, so it can be set while units
	 * is null, as in a record that only counts its units.
	 */
	@Attribute(required = false)
	private int unitCount;
	@Attribute(required = false)
	private String unit;
	@Element(required = false)
	private DisplayAttributes displayAttributes;
	@Element(required = false)
	private Indicators indicators;
	@Element(required = false)
	private Courtesy courtesy;
	@Element(required = false)
	private BrandingInfo brinfo;
	@Element(required = false)
	private PropertyDetail details;
	/**
	 * units sits in a wrapper element named units with property children, unlike the inline lists
	 * elsewhere; images likewise wraps image children.
	 */
	@ElementList(name = "units", entry = "property", required = false)
	private List<Property> units;
	@ElementList(name = "images", entry = "image", required = false)
	private List<Image> images;

	public String getPropId() {
		return propId;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getDistance() {
		return distance;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getUnitCount() {
		return unitCount;
	}

	public String getUnit() {
		return unit;
	}

	public PropertyDetail getDetails() {
		return details;
	}

	public DisplayAttributes getDisplayAttributes() {
		return displayAttributes;
	}

	public Indicators getIndicators() {
		return indicators;
	}

	public Courtesy getCourtesy() {
		return courtesy;
	}

	public BrandingInfo getBrinfo() {
		return brinfo;
	}

	public List<Image> getImages() {
		return images;
	}

	public List<Property> getUnits() {
		return units;
	}
}
