/*
 * Groups an account's saved listings and saved searches. Simple XML reads them from savedProperty
 * and savedSearch children that sit directly in the element, with no wrapping list element.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The account's saved listings and searches.
 */
@Root(strict = false)
public class SavedData {
	/**
	 * Either list can be null when the response carries no entries of that kind.
	 */
	@ElementList(inline = true, entry = "savedProperty", required = false)
	private List<SavedProperty> propertiesList;
	@ElementList(inline = true, entry = "savedSearch", required = false)
	private List<SavedSearch> searchList;

	public List<SavedProperty> getPropertiesList() {
		return propertiesList;
	}

	public List<SavedSearch> getSearchList() {
		return searchList;
	}
}
