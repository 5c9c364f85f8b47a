/*
 * Maps a courtesy element's label and value attributes; either may be absent and then reads as
 * null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The listing courtesy line: the listing office.
 */
@Root(strict = false)
public class Courtesy {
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
