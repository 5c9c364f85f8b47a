package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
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

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
