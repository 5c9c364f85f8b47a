package com.lorranix.android.search;

import com.lorranix.android.data.SearchProvider;

/**
 * The advanced search's retained values: the search parameters kept on the server connection.
 */
public class AdvancedSearch {
	/** Drops the values an earlier search left, so the advanced search starts empty. */
	public static void cleanRetainedValues() {
		SearchProvider.getInstance().clearAdvancedSearchParams();
	}
}
