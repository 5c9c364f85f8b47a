package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The countries to search in; name is the search parameter that takes the chosen country's code.
 */
@Root(strict = false)
public class CountryList {
	@Attribute(required = false)
	private String label;
	@Attribute(required = false)
	private String name;
	@ElementList(inline = true, entry = "country", required = false)
	private List<Country> countryList;

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public List<Country> getCountryList() {
		return countryList;
	}
}
