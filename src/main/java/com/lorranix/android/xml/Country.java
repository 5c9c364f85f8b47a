/*
 * Maps one country element: its provinces come in a nested ProvinceStateList element.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A country to search in: its provinces, or its cities when it has none.
 */
@Root(strict = false)
public class Country {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String code;
	@Element(required = false)
	private ProvinceStateList provinceStateList;
	/**
	 * Its cities are repeated city elements sitting directly inside the country, with no wrapper,
	 * because the list is inline. With no city element the list stays null rather than empty, so
	 * callers check for null before iterating.
	 */
	@ElementList(inline = true, entry = "city", required = false)
	private List<String> cityList;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public ProvinceStateList getProvinceStateList() {
		return provinceStateList;
	}

	public List<String> getCityList() {
		return cityList;
	}
}
