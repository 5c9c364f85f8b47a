package com.lorranix.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from assets/app_config.properties.
 */
public class AppConfig extends Properties {
	private static final long serialVersionUID = 1L;

	public AppConfig(Context context) throws IOException {
		InputStream in = context.getAssets().open("app_config.properties");
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/** The setting's value, or null when it is not set. */
	public String getValue(String key) {
		return getProperty(key);
	}
}
