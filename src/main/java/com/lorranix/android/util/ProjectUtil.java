package com.lorranix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.xml.Response;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Shared helpers of the screens: settings, screen size, intents by filter name, dialogs and the
 * contact actions.
 */
public class ProjectUtil {
	public static int DEVICE_WIDTH;
	public static int DEVICE_HEIGHT;
	public static AppConfig APP_CONFIG;

	/**
	 * The intent for the screen whose intent filter has the action filter, with the extras.
	 */
	public static Intent getIntentForFilterString(Activity act, String filter, Map<String, Object> extras) {
		Intent intent = new Intent(filter);
		intent.setPackage(act.getPackageName());
		if (extras != null) {
			for (Map.Entry<String, Object> e : extras.entrySet()) {
				intent.putExtra(e.getKey(), (Serializable) e.getValue());
			}
		}
		return intent;
	}

	public static void sendIntentWithFilters(Activity act, String filter, Map<String, Object> extras, boolean unused) {
		act.startActivity(getIntentForFilterString(act, filter, extras));
	}

	/** Starts the screen of the filter name with the extras, flags and further categories. */
	public static void sendIntentWithFiltersAndCategory(Activity act, String filter, Map<String, Object> extras,
			Set<Integer> flags, List<String> categories, boolean unused) {
		Intent intent = getIntentForFilterString(act, filter, extras);
		if (flags != null) {
			for (Integer flag : flags) {
				intent.addFlags(flag);
			}
		}
		for (String category : categories) {
			intent.addCategory(category);
		}
		act.startActivity(intent);
	}

	/** A price as dollars with thousands separators, e.g. "450000" as "$450,000"; other text as it is. */
	public static String formatePrice(String price) {
		try {
			return NumberFormat.getCurrencyInstance(Locale.US).format(Long.parseLong(price)).replace(".00", "");
		} catch (NumberFormatException e) {
			return price;
		}
	}

	public static void callSearchResults(Activity act, int type, int defaultView) {
		callSearchResults(act, type, defaultView, 10);
	}

	/** Opens the search results screen for a search of the given type. */
	public static void callSearchResults(Activity act, int type, int defaultView, int perPage) {
		Intent intent = new Intent("SearchResults");
		intent.setPackage(act.getPackageName());
		intent.putExtra("searchType", type);
		intent.putExtra("defaultView", defaultView);
		intent.putExtra("perPage", perPage);
		act.startActivity(intent);
	}

	/** Opens the home screen of the template that HOME_SCREEN_TEMPLATE names. */
	public static void goHome(Activity act) {
		Intent intent = new Intent("Home");
		intent.setPackage(act.getPackageName());
		intent.addCategory(APP_CONFIG.getValue("HOME_SCREEN_TEMPLATE"));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	/** Whether the app's state (the login response) is gone, as after the process was killed. */
	public static boolean isAppKilled(Activity act) {
		return SearchProvider.getInstance().getLoginServerResp() == null;
	}

	public static boolean isGPSEnabled(Context ctx) {
		return ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Offers the location settings, where the user can turn GPS on. */
	public static void showGPSDisabledAlertToUser(final Activity act) {
		new AlertDialog.Builder(act).setMessage("GPS is disabled. Turn it on to see listings near you.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Whether the colour is dark, so light art and text go on it. */
	public static boolean isDarkColor(int color) {
		return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128;
	}

	/** The colour with the given alpha, 0 to 255. */
	public static int adjustAlpha(int color, float alpha) {
		return Color.argb(Math.round(alpha), Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int getPixels(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** This installation's id, made once and kept. */
	public static String getGuid(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (!prefs.contains("guid")) {
			prefs.edit().putString("guid", UUID.randomUUID().toString()).apply();
		}
		return prefs.getString("guid", null);
	}

	public static String getSignatureAppId(Context ctx) {
		return ctx.getPackageName();
	}

	public static int readPrefIntParam(Context ctx, String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
	}

	public static boolean readPrefBoolParam(Context ctx, String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, false);
	}

	public static void writePrefBoolParam(Context ctx, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).apply();
	}

	public static String textFromEntry(EditText entry) {
		return (entry != null) ? entry.getText().toString().trim() : null;
	}

	public static void hideKeyboard(Activity act, EditText entry) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(entry.getWindowToken(), 0);
	}

	public static void doAlertDialog(String msg, Activity act, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(act).setMessage(msg).setPositiveButton(android.R.string.ok, ok).show();
	}

	public static void doAlertDialog(String msg, String title, Activity act, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, ok)
				.setNegativeButton(android.R.string.cancel, cancel).show();
	}

	/** The broker bar: the brand's name in its colours; a tap runs the listener. */
	public static void setupC21BrandLevel(View bar, Activity act, BrandingInformation brand, View.OnClickListener listener) {
		TextView name = (TextView) bar.findViewById(R.id.brokerName);
		name.setText((brand.getBrinfoXmlObject() != null) ? brand.getBrinfoXmlObject().getName() : null);
		name.setTextColor(brand.getHeaderTextColor());
		bar.setBackgroundColor(brand.getHeaderColor());
		bar.setOnClickListener(listener);
	}

	/** Whether the login response asks for a secure login before the favourites: always. */
	public static boolean isSaveFavSecured(Response loginResponse) {
		return true;
	}

	/** The size a listing service's logo is asked in. */
	public static String getBRLogoSize() {
		return "&width=" + getPixels(60) + "&height=" + getPixels(30);
	}

	/** The height the header art is made for: the screen's. */
	public static int getHeaderHeight() {
		return DEVICE_HEIGHT;
	}

	public static void displayContactDialog(Activity act, BrandingInformation brand, AbstractPlace place, String origin) {
		displayContactDialog(act, brand, place, null, origin);
	}

	/**
	 * Offers to call, e-mail or text the brand's contact, each where the brand has the number or
	 * address; origin tells where the contact was asked for ("F" the drawer, "M" the main area).
	 */
	public static void displayContactDialog(final Activity act, final BrandingInformation brand,
			final AbstractPlace place, final String params, final String origin) {
		final String phone = brand.getBrandNumber();
		final String email = brand.getEmail();
		final List<String> labels = new ArrayList<String>();
		if (phone != null) {
			labels.add("Call " + phone);
		}
		if (email != null) {
			labels.add("E-mail " + email);
		}
		if (phone != null) {
			labels.add("Text " + phone);
		}
		String title = (brand.getBrinfoXmlObject() != null) ? brand.getBrinfoXmlObject().getName() : null;
		new AlertDialog.Builder(act).setTitle(title != null ? title : "Contact")
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String label = labels.get(which);
						if (label.startsWith("Call")) {
							doPhoneCall(phone, place, act, brand, origin);
						} else if (label.startsWith("E-mail")) {
							emailRealtor(act, place, params, email, "0", brand, origin);
						} else {
							textRealtor(act, params, place, brand, origin);
						}
					}
				}).show();
	}

	public static void doPhoneCall(String phone, AbstractPlace place, Activity act, BrandingInformation brand, String origin) {
		FlurryLogger.logFlurryEvent("Contact", "Call", origin);
		act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void emailRealtor(Activity act, AbstractPlace place, String params, String email, String type,
			BrandingInformation brand, String origin) {
		FlurryLogger.logFlurryEvent("Contact", "E-mail", origin);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		if (place != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, place.getAddress().replace('\n', ' '));
		}
		act.startActivity(intent);
	}

	/** Texts the brand's number. */
	public static void textRealtor(Activity act, String params, AbstractPlace place, BrandingInformation brand, String origin) {
		FlurryLogger.logFlurryEvent("Contact", "Text", origin);
		act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + brand.getBrandNumber())));
	}
}
