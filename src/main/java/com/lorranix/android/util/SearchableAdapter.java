package com.lorranix.android.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list of names, one TextView each, that a typed text filters, ignoring case.
 */
public class SearchableAdapter extends ArrayAdapter<String> {
	public SearchableAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
