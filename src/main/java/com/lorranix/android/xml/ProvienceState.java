/*
 * Holds one province or state as Simple XML reads it, with name and code attributes and its city
 * names; the root is not strict, so XML it does not map is skipped.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A province or state of a country, with its cities.
 */
@Root(strict = false)
public class ProvienceState {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String code;
	/**
	 * Each city child becomes one plain string in the list. The list can be null when the element
	 * has no city children, so callers must check before iterating.
	 */
	@ElementList(inline = true, entry = "city", required = false)
	private List<String> cityList;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<String> getCityList() {
		return cityList;
	}
}
