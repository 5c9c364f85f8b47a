package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the home screens: logs in to the listing server, then lets the screen build its UI
 * from the login response; tracks the location and dispatches menu items.
 */
public abstract class HomeActivity extends Activity {
	protected static final String TAG = "HomeActivity";
	protected BrandingInformation _brandConfig;
	protected SearchProvider _server;
	protected volatile Location curentLocation;
	protected GPSManager gpsManager;
	protected int resultsPerPage = 10;
	/** The search filters the screen collects, by server parameter name. */
	protected static Map<String, String> serverInputs = new HashMap<String, String>();
	protected MenuItem curMenu;
	protected View.OnTouchListener devh;
	/** The international search: the countries, and the chosen country and province parameter. */
	protected RefineSettings refineSettings;
	protected Resources resources;
	protected String countryCode;
	protected String provinceParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ProjectUtil.DEVICE_WIDTH = dm.widthPixels;
		ProjectUtil.DEVICE_HEIGHT = dm.heightPixels;
		_server = SearchProvider.getInstance();
		gpsManager = new GPSManager(this);
		// The screen's UI is built from the login response before its first onResume, so the
		// login's worker thread is awaited here.
		Thread login = new Thread(new Runnable() {
			public void run() {
				_server.login();
			}
		});
		login.start();
		try {
			login.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		continueBuildingUI();
	}

	protected abstract void continueBuildingUI();

	protected void addHeaderBar() {
	}

	@Override
	public void onResume() {
		super.onResume();
		gpsManager.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		gpsManager.stop();
		// The screen has read the favourites' change flag on resume; it is spent now.
		ProjectUtil.writePrefBoolParam(this, "fav_updated_flag", false);
	}

	public void onGPSUpdate(Location location) {
		curentLocation = location;
		_server.setCurrentLocation(location);
	}

	/**
	 * Searches by the address field, or by the collected filters when the field is hidden.
	 */
	public void onSearch(View v) {
		EditText field = (EditText) findViewById(R.id.addressField);
		String address = ProjectUtil.textFromEntry(field);
		boolean byAddress = field != null && field.getVisibility() == View.VISIBLE;
		if (byAddress && (address == null || address.length() == 0)) {
			ProjectUtil.doAlertDialog("Address Please!!.", this, null);
			return;
		}
		_server.clearAdvancedSearchParams();
		_server.setApplication("FOR_SALE");
		if (byAddress) {
			_server.setAdvancedSearchParams("address", address);
			storeUserInput(address);
		} else {
			for (Map.Entry<String, String> e : serverInputs.entrySet()) {
				_server.setAdvancedSearchParams(e.getKey(), e.getValue());
			}
		}
		ProjectUtil.callSearchResults(this, 2, ProjectUtil.readPrefIntParam(this, "default_view_new"), resultsPerPage);
	}

	public void listenVoice(View v) {
		Intent voiceListen = new Intent();
		voiceListen.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(voiceListen, 0);
	}

	protected void onClickAction(MenuItem item) {
		FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", item.getName());
		onClickActionWithoutLog(item, item.getName());
	}

	/**
	 * Opens the screen the item names (request 1), or offers its submenu's items.
	 */
	public void onClickActionWithoutLog(MenuItem item, String label) {
		final List<MenuItem> subItems = (item.getMenu() != null) ? item.getMenu().getMenuItems() : null;
		if (item.getAction() != null) {
			curMenu = item;
			startActivityForResult(ProjectUtil.getIntentForFilterString(this, item.getAction(), null), 1);
		} else if (subItems != null) {
			String[] names = new String[subItems.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = subItems.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle(label).setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onClickAction(subItems.get(which));
				}
			}).show();
		}
	}

	protected void storeUserInput(String input) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("last_search", input).apply();
	}

	/** Shows the server, session and location this screen works with. */
	protected void showDebugScreen() {
		new AlertDialog.Builder(this).setTitle("Debug")
				.setMessage("Server: " + DataProvider._baseUrl + "\nSession: " + DataProvider._jsessionid
						+ "\nLocation: " + curentLocation)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
