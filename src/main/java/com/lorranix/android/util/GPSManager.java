package com.lorranix.android.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.lorranix.android.HomeActivity;
import com.lorranix.android.data.SearchProvider;

/**
 * The home screens' location source over Android's LocationManager: the best last-known fix,
 * which the searches then use, and each new fix handed to the screen's onGPSUpdate on the UI
 * thread.
 */
public class GPSManager implements LocationListener {
	private final HomeActivity activity;
	private final LocationManager locationManager;

	public GPSManager(HomeActivity activity) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 60000L, 50f, this, Looper.getMainLooper());
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	/** The most recent last-known fix of any enabled provider, or null. */
	public Location getBestLastKnownLocation(Activity caller) {
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null) {
			SearchProvider.getInstance().setCurrentLocation(best);
		}
		return best;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.onGPSUpdate(location);
	}
}
