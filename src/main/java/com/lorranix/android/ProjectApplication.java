package com.lorranix.android;

import android.app.Application;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.util.AppConfig;
import com.lorranix.android.util.ProjectUtil;

import java.io.IOException;

/**
 * Loads the app's settings once at start, so every screen finds them however it was opened.
 */
public class ProjectApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ProjectUtil.APP_CONFIG = new AppConfig(this);
		} catch (IOException e) {
			throw new IllegalStateException("app_config.properties is missing", e);
		}
		DataProvider._baseUrl = ProjectUtil.APP_CONFIG.getValue("SERVER_URL");
	}
}
