package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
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

	public String getDisplayPrice() {
		return displayPrice;
	}

	public String getBeds() {
		return beds;
	}

	public String getBaths() {
		return baths;
	}

	public String getListingstatus() {
		return listingstatus;
	}
}
