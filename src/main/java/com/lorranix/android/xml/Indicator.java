package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A listing indicator: "NL" new listing, "OH" open house, "PR" price change.
 */
@Root(strict = false)
public class Indicator {
	@Attribute
	private String type;
	@Attribute(required = false)
	private String message;
	@Element(required = false)
	private PriceChange pchange;

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public PriceChange getPchange() {
		return pchange;
	}
}
