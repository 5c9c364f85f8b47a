package com.lorranix.android.util;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt: events go to the log only.
 */
public class FlurryLogger {
	public static void logFlurryEvent(String event, String param, String value) {
		Log.i("Flurry", event + ": " + param + "=" + value);
	}
}
