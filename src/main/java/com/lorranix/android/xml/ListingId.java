package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A listing's number in its listing service, e.g. "MLS#" and its value.
 */
@Root(strict = false)
public class ListingId {
	@Attribute(required = false)
	private String label;
	@Attribute(required = false)
	private String value;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
