package com.lorranix.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from assets/app_config.properties.
 */
public class AppConfig {
	private final Properties values = new Properties();

	public AppConfig(Context context) throws IOException {
		InputStream in = context.getAssets().open("app_config.properties");
		try {
			values.load(in);
		} finally {
			in.close();
		}
	}

	/** The setting's value, or null when it is not set. */
	public String getValue(String key) {
		return values.getProperty(key);
	}
}
