/*
 * Wires a home screen's search bar, once its layout is set. The keyboard's enter or search action
 * calls the screen's onSearch. The country flag is shown only when INTERNATIONAL_APP is true;
 * tapping it loads the refine settings through a SearchRunnable and opens a chain of dialogs:
 * country, then province, then city. Each choice writes into the shared serverInputs map, which
 * the screen turns into search parameters when the address field is hidden.
 */
package com.lorranix.android.addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.SearchableAdapter;
import com.lorranix.android.xml.Country;
import com.lorranix.android.xml.ProvienceState;
import com.lorranix.android.xml.ProvinceStateList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The search bar of a home screen: the address field searches on the keyboard's search action,
 * and with INTERNATIONAL_APP the flag chooses a country, then its province and city, into the
 * search filters (serverInputs).
 */
public class InternationalSearchBarObserver {
	/** The screen that runs the search. */
	public interface PerformSearch {
		void onSearch(View v);
	}

	private final Activity activity;
	private final SearchProvider server;
	/**
	 * The screen's own map, not a copy. Its keys are the server parameter names taken from the
	 * refine settings, plus "city".
	 */
	private final Map<String, String> serverInputs;
	private final PerformSearch performSearch;
	/**
	 * Fetched on the first flag tap and kept, so later taps skip the server while it is non-null.
	 */
	private RefineSettings refineSettings;

	public InternationalSearchBarObserver(Activity activity, SearchProvider server, Map<String, String> serverInputs,
			PerformSearch performSearch) {
		this.activity = activity;
		this.server = server;
		this.serverInputs = serverInputs;
		this.performSearch = performSearch;
	}

	public void setupAddressField() {
		final EditText address = (EditText) activity.findViewById(R.id.addressField);
		address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter key arrives with an event. The soft keyboard's search button
				// arrives as IME_ACTION_SEARCH.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch.onSearch(null);
				}
				// Returning false leaves the field's default action handling to run as well.
				return false;
			}
		});
		View flag = activity.findViewById(R.id.countrySelect);
		flag.setVisibility("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP")) ? View.VISIBLE : View.GONE);
		flag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SearchRunnable(activity, 1, "Loading Countries...") {
					protected void doSearch() {
						if (refineSettings == null) {
							refineSettings = server.getAdvancedSettingsWithCountryList(null).getRefineSettings();
						}
					}

					protected void doneLoading() {
						showCountries();
					}
				}.go();
			}
		});
	}

	private void showCountries() {
		// The names and countries share indexes, so the dialog's "which" picks the country
		// directly.
		final List<Country> countries = refineSettings.getCountryList().getCountryList();
		String[] names = new String[countries.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = countries.get(i).getName();
		}
		new AlertDialog.Builder(activity).setTitle("Select " + refineSettings.getCountryList().getLabel())
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						chooseCountry(countries.get(which));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/** The country's flag and filter; the US searches by address, others by province and city. */
	private void chooseCountry(Country country) {
		// Cleared before the new country is stored, so a province or city from an earlier country
		// never stays in the filters.
		serverInputs.clear();
		serverInputs.put(refineSettings.getCountryList().getName(), country.getCode());
		try {
			// Flags are assets named by the lower-case country code; for example, code DE reads
			// flags/de.png.
			InputStream in = activity.getAssets().open("flags/" + country.getCode().toLowerCase() + ".png");
			((ImageView) activity.findViewById(R.id.countrySelect)).setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			// No flag for this country: the old image stays.
		}
		// Only the US keeps the address field and voice button. Elsewhere the field is hidden, so
		// onSearch searches by the collected filters instead of an address.
		boolean us = "US".equals(country.getCode());
		activity.findViewById(R.id.addressField).setVisibility(us ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.voiceReco).setVisibility(us ? View.VISIBLE : View.GONE);
		final ProvinceStateList provinces = country.getProvinceStateList();
		// A province list comes first and leads to that province's cities. Without one, a country
		// other than the US goes straight to its own cities, and the US stops here.
		if (provinces != null && provinces.getProvienceList() != null) {
			final List<ProvienceState> list = provinces.getProvienceList();
			String[] names = new String[list.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = list.get(i).getName();
			}
			new AlertDialog.Builder(activity).setTitle("Select " + provinces.getLabel())
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The key is the province list's parameter name and the value is the
							// chosen province's code.
							serverInputs.put(provinces.getName(), list.get(which).getCode());
							showCities(list.get(which).getCityList());
						}
					}).setNegativeButton("Cancel", null).show();
		} else if (!us && country.getCityList() != null) {
			showCities(country.getCityList());
		}
	}

	/** A city list that the typed text narrows; "Select City" drops the city filter. */
	private void showCities(List<String> cities) {
		View v = View.inflate(activity, R.layout.city_list_dialague, null);
		// Copied so that adding the first entry leaves the country's or province's own list
		// unchanged.
		List<String> items = new ArrayList<String>(cities);
		items.add(0, "Select City");
		final SearchableAdapter adapter = new SearchableAdapter(activity, items);
		ListView lv = (ListView) v.findViewById(R.id.list);
		lv.setAdapter(adapter);
		((EditText) v.findViewById(R.id.searchBox)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The typed text is upper-cased before filtering; how it matches is up to
				// SearchableAdapter's filter.
				adapter.getFilter().filter(s.toString().toUpperCase());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(v).setNegativeButton("Cancel", null).show();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read from the adapter, not the original list, because after filtering the
				// position counts only the narrowed items.
				String city = adapter.getItem(position);
				if ("Select City".equals(city)) {
					// The placeholder removes the city filter instead of being stored as a city.
					serverInputs.remove("city");
				} else {
					serverInputs.put("city", city);
				}
				dialog.dismiss();
			}
		});
	}
}
