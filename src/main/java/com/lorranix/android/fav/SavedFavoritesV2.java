/*
 * Lists the account's saved listings and lets each row open, edit or delete its listing. Loading
 * happens in onLoggedIn: straight away when already logged in, after a successful login otherwise,
 * and again on restart when "fav_updated_flag" is set. Every row view must carry its SavedProperty
 * as its tag, because the item click and the edit and delete buttons (through their parent view)
 * read it back from there. Deleting and opening details run their server calls through
 * SearchRunnable, and a delete reloads the list once its message is acknowledged.
 */
package com.lorranix.android.fav;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's saved listings: a row opens the listing's details, and its buttons edit or
 * delete it.
 */
public abstract class SavedFavoritesV2 extends AccountActivity {
	protected AQuery listAQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_favorites_v2);
		listAQ = new AQuery(this);
		((ListView) findViewById(R.id.favList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetails((SavedProperty) view.getTag());
			}
		});
		// When not logged in, checkLogin opens the login instead, and
		// AccountActivity.onActivityResult calls onLoggedIn after a successful one.
		if (checkLogin()) {
			onLoggedIn();
		}
	}

	/** Back from the edit screen, a changed list is loaded again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is set by saveListing, savedChanged and a saved search, so a change made on
		// another screen reloads the list here.
		if (ProjectUtil.readPrefBoolParam(this, "fav_updated_flag")) {
			onLoggedIn();
		}
	}

	protected abstract void populateSavedProperty(View row, SavedProperty savedProp);

	/** Loads the saved listings from the server. */
	@Override
	protected void onLoggedIn() {
		new SearchRunnable(this, 1, "Loading saved listings...") {
			Response saved;

			protected void doSearch() {
				saved = SearchProvider.getInstance().getSavedSearchListNew();
			}

			protected void doneLoading() {
				// A missing response or any missing level inside it gives an empty list, so the
				// adapter and the empty text are still set.
				List<SavedProperty> list = (saved != null && saved.getSaveddata() != null
						&& saved.getSaveddata().getPropertiesList() != null)
						? saved.getSaveddata().getPropertiesList() : new ArrayList<SavedProperty>();
				((ListView) findViewById(R.id.favList)).setAdapter(new ArrayAdapter<SavedProperty>(
						SavedFavoritesV2.this, R.layout.saved_favorites_v2_item, list) {
					@Override
					public View getView(int position, View row, ViewGroup parent) {
						if (row == null) {
							// Rows are reused when the list offers one; populateSavedProperty then
							// overwrites the whole row, including its tag.
							row = getLayoutInflater().inflate(R.layout.saved_favorites_v2_item, parent, false);
						}
						populateSavedProperty(row, getItem(position));
						return row;
					}
				});
				findViewById(R.id.emptyText).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.go();
	}

	/** Loads the listing's full record and opens its details. */
	private void showDetails(SavedProperty saved) {
		// Only the id is known here; forwardFill fetches the full record in doSearch.
		final Property p = new Property(false);
		p.setId(saved.getProp().getPropId());
		new SearchRunnable(this, 1, "Retrieving Property...") {
			protected void doSearch() {
				p.forwardFill();
			}

			protected void doneLoading() {
				// Wraps the single listing in results of one page and one place, so ResultDetail
				// finds it at position 0 under "searchresults", the same key PlaceDetails uses.
				PlaceResults results = new PlaceResults();
				results.init(1, 1, 7, 1);
				results.setTotalProperties(1);
				results.setBrand(p.getBrand());
				results.addPlace(p);
				DataDictionary.getInstance().putData("searchresults", results);
				Map<String, Object> extras = new HashMap<String, Object>();
				extras.put("searchpos", 0);
				extras.put("chacheParam", "searchresults");
				ProjectUtil.sendIntentWithFilters(SavedFavoritesV2.this, "ResultDetail", extras, false);
			}
		}.go();
	}

	public void onEditSaved(View v) {
		// The edit button sits inside the row, so its parent is the view whose tag holds the
		// SavedProperty.
		DataDictionary.getInstance().putData("saveprop", ((View) v.getParent()).getTag());
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("chacheParam", "saveprop");
		ProjectUtil.sendIntentWithFilters(this, "EditSaveProperty", extras, false);
	}

	/** Deletes the row's listing on the server, shows its message and reloads the list. */
	public void onDeleteSaved(View v) {
		final SavedProperty saved = (SavedProperty) ((View) v.getParent()).getTag();
		new SearchRunnable(this, 1, "Deleting...") {
			String message;

			protected void doSearch() {
				// The server deletes by the saved name and application type, not by property id.
				message = SearchProvider.getInstance().deleteListing(saved.getName(), saved.getApplicationType());
			}

			protected void doneLoading() {
				savedChanged(message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onLoggedIn();
					}
				});
			}
		}.go();
	}
}
