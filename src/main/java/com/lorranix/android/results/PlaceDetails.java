package com.lorranix.android.results;

import android.app.Activity;

import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a child place of a list: a listing's details (ResultDetail over the list), or the list
 * of a building's units; the place's full record is loaded first when it needs it.
 */
public class PlaceDetails {
	public static void show(final Activity act, final AbstractPlace list, final int position) {
		final AbstractPlace p = list.getPlace(position);
		if (p != null && p.needsData()) {
			new SearchRunnable(act, 1, "Retrieving information...") {
				protected void doSearch() {
					p.forwardFill();
				}

				protected void doneLoading() {
					open(act, list, position, p);
				}
			}.go();
		} else if (p != null) {
			open(act, list, position, p);
		}
	}

	private static void open(Activity act, AbstractPlace list, int position, AbstractPlace p) {
		String key = (p instanceof Property) ? "searchresults" : "locationlist";
		DataDictionary.getInstance().putData(key, (p instanceof Property) ? list : p);
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("searchpos", position);
		extras.put("chacheParam", key);
		ProjectUtil.sendIntentWithFilters(act, (p instanceof Property) ? "ResultDetail" : "AdvancedUIPropertyList", extras, false);
	}
}
