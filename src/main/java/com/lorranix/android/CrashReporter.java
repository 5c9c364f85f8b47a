package com.lorranix.android;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, which is not rebuilt: breadcrumbs go to the log only.
 */
public class CrashReporter {
	public static void logCrashLyticsLog(String message) {
		Log.i("CrashReporter", message);
	}
}
