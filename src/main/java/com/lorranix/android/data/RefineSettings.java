package com.lorranix.android.data;

import com.lorranix.android.xml.CountryList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The settings for refining a search: the countries, provinces and cities to search in.
 */
@Root(strict = false)
public class RefineSettings {
	@Element(required = false)
	private CountryList countryList;

	public CountryList getCountryList() {
		return countryList;
	}
}
