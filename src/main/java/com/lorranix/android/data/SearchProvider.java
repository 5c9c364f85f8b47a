package com.lorranix.android.data;

import android.app.Activity;
import android.location.Location;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.xml.Response;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The listing server's calls: login, account login and registration, searches (16 nearby,
 * 2 address, 7 a saved search), a place's full record, and the account's saved listings and searches.
 * All calls block; run them off the UI thread.
 */
public class SearchProvider extends DataProvider {
	private static final SearchProvider INSTANCE = new SearchProvider();

	private Response loginResponse;
	/** The logged-in account's session on the server. */
	private String accountSession;
	private volatile Location currentLocation;
	private String application;
	private String savedSearchName;
	private final Map<String, String> advancedSearchParams = new LinkedHashMap<String, String>();

	public static SearchProvider getInstance() {
		return INSTANCE;
	}

	/** The branding of the login response, defaults when there is none. */
	public static BrandingInformation getHomeBrand() {
		Response r = INSTANCE.loginResponse;
		return new BrandingInformation((r != null) ? r.getBrinfo() : null);
	}

	public Response getLoginServerResp() {
		return loginResponse;
	}

	public void login() {
		loginResponse = get("Login.action");
	}

	/** Logs in to an account; on success the session becomes secure. */
	public Response login(String user, String password) {
		return account(get("AccountLogin.action?user=" + URLEncoder.encode(user) + "&password=" + URLEncoder.encode(password)));
	}

	/** Creates an account and logs in to it. */
	public Response register(String user, String password, String email) {
		return account(get("Register.action?user=" + URLEncoder.encode(user) + "&password=" + URLEncoder.encode(password)
				+ "&email=" + URLEncoder.encode(email)));
	}

	private Response account(Response r) {
		if (r != null && !r.isError()) {
			accountSession = r.getSession();
			_jsessionid = SECURE_LOGIN_SESSION_ID;
		}
		return r;
	}

	public void setCurrentLocation(Location location) {
		currentLocation = location;
	}

	public void clearAdvancedSearchParams() {
		advancedSearchParams.clear();
	}

	public void setAdvancedSearchParams(String name, String value) {
		advancedSearchParams.put(name, value);
	}

	/** The saved search that a type 7 search runs again. */
	public void setSavedSearchName(String name) {
		savedSearchName = name;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	/**
	 * Appends page "page" of a search into "into": type 16 searches near the current location,
	 * other types by the advanced search parameters.
	 */
	public void search(int type, int page, PlaceResults into, int perPage) {
		StringBuilder url = new StringBuilder("Search.action?type=").append(type)
				.append("&page=").append(page).append("&perPage=").append(perPage);
		Location loc = currentLocation;
		if (type == 16 && loc != null) {
			url.append("&latitude=").append(loc.getLatitude()).append("&longitude=").append(loc.getLongitude());
		} else if (type == 7) {
			url.append("&session=").append(accountSession).append("&savedSearch=").append(URLEncoder.encode(savedSearchName));
		} else {
			appendSearchParams(url);
		}
		into.addPage(type, get(url.toString()));
	}

	/** Saves the current search under the account by name; the server's message. */
	public String saveSearch(String name) {
		StringBuilder url = new StringBuilder("SaveSearch.action?session=").append(accountSession)
				.append("&name=").append(URLEncoder.encode(name));
		appendSearchParams(url);
		return message(get(url.toString()));
	}

	private void appendSearchParams(StringBuilder url) {
		if (application != null) {
			url.append("&application=").append(application);
		}
		for (Map.Entry<String, String> e : advancedSearchParams.entrySet()) {
			url.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue()));
		}
	}

	/** The account's saved listings and searches, or null when the server can't be read. */
	public Response getSavedSearchListNew() {
		return get("SavedList.action?session=" + accountSession);
	}

	/** Saves a listing under the account by name, or updates the saved one; the server's message. */
	public String saveListing(String id, String name, boolean notify) {
		return message(get("SaveListing.action?session=" + accountSession + "&id=" + URLEncoder.encode(id)
				+ "&name=" + URLEncoder.encode(name) + "&notify=" + notify));
	}

	/** Deletes the saved listing of that name; the server's message. */
	public String deleteListing(String name, String appType) {
		return message(get("DeleteListing.action?session=" + accountSession + "&name=" + URLEncoder.encode(name)
				+ "&application=" + appType));
	}

	/** Deletes the saved search of that name; the server's message. */
	public String deleteSearch(String name, String appType) {
		return message(get("DeleteSearch.action?session=" + accountSession + "&name=" + URLEncoder.encode(name)
				+ "&application=" + appType));
	}

	private static String message(Response r) {
		return (r != null) ? r.getMessage() : "The server can't be reached.";
	}

	/** The countries, provinces and cities to search in (getRefineSettings). */
	public Response getAdvancedSettingsWithCountryList(String country) {
		return get("AdvancedSettings.action" + ((country != null) ? "?country=" + URLEncoder.encode(country) : ""));
	}

	/** An asynchronous GET; the callback comes on the UI thread. */
	public <T> void doAQGet(Activity act, StringBuilder url, Class<T> type, AjaxCallback<T> callback) {
		new AQuery(act).ajax(url.toString(), type, callback);
	}

	/** A place's full record. */
	public Response getPlace(String id) {
		return get("Property.action?id=" + URLEncoder.encode(id));
	}
}
