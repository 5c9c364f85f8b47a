/*
 * Maps a listing's display values, all kept as the server's text rather than numbers, so a price
 * or a count of beds reaches callers exactly as sent, or null when absent.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The display values of a listing.
 */
@Root(strict = false)
public class DisplayAttributes {
	@Attribute(required = false)
	private String displayPrice;
	@Attribute(required = false)
	private String beds;
	@Attribute(required = false)
	private String baths;
	@Attribute(required = false)
	private String listingstatus;
	@Attribute(required = false)
	private String sqft;
	@Attribute(required = false)
	private String acres;
	/**
	 * listingid is a child element, not an attribute; its element name comes from the field name,
	 * so it must read listingid in lower case.
	 */
	@Element(required = false)
	private ListingId listingid;

	public String getDisplayPrice() {
		return displayPrice;
	}

	public String getBeds() {
		return beds;
	}

	public String getBaths() {
		return baths;
	}

	public ListingId getListingid() {
		return listingid;
	}

	public String getSqft() {
		return sqft;
	}

	public String getAcres() {
		return acres;
	}

	public String getListingstatus() {
		return listingstatus;
	}
}
