package com.lorranix.android.data;

import android.util.Log;

import com.lorranix.android.xml.Response;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.net.URL;

/**
 * The connection to the listing server: its base URL (ending in "/"), the session, and the XML
 * GET that every call makes.
 */
public class DataProvider {
	public static String _baseUrl;
	public static final String SECURE_LOGIN_SESSION_ID = "SECURE_LOGIN";
	/** Never null; equals SECURE_LOGIN_SESSION_ID once an account has logged in. */
	public static String _jsessionid = "";

	/**
	 * Reads the server's answer to _baseUrl + path, or null when the server can't be read.
	 */
	protected static Response get(String path) {
		try {
			InputStream in = new URL(_baseUrl + path).openStream();
			try {
				return new Persister().read(Response.class, in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("DataProvider", "Request failed: " + path, e);
			return null;
		}
	}
}
