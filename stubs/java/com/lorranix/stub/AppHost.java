/*
 * The app's host here: drives the app's screens under Robolectric against the stand-in listing
 * server, as the platform would start them. Used by the start (AppStart) and by the tests.
 */
package com.lorranix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorranix.android.StartActivity;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.util.ProjectUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AppHost {
	private static ListingServer server;
	private static final List<ActivityController<? extends Activity>> resumed = new ArrayList<ActivityController<? extends Activity>>();
	private static final List<ActivityController<? extends Activity>> stopped = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts the stand-in server once and points the app at it. */
	public static ListingServer server() throws Exception {
		if (server == null) {
			server = ListingServer.start();
		}
		DataProvider._baseUrl = server.url();
		return server;
	}

	/** Runs the launcher and opens the screen it asks for. */
	public static Activity launch() throws Exception {
		return launch(ProjectUtil.APP_CONFIG.getValue("HOME_SCREEN_TEMPLATE"));
	}

	/** Runs the launcher with the home screen template set to the given one. */
	public static Activity launch(String template) throws Exception {
		server();
		ProjectUtil.APP_CONFIG.setProperty("HOME_SCREEN_TEMPLATE", template);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return startNext(start);
	}

	/**
	 * Opens the screen that the activity's last startActivity asked for; as on a device, the
	 * screens opened before it pause.
	 */
	public static Activity startNext(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ResolveInfo ri = from.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> type = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
		for (ActivityController<? extends Activity> screen : resumed) {
			stopped.add(screen.pause().stop());
		}
		resumed.clear();
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
		resumed.add(next);
		return next.get();
	}

	/** The top screen has finished: it ends, and the screen below it comes back. */
	public static Activity back() {
		for (ActivityController<? extends Activity> screen : resumed) {
			screen.pause().stop().destroy();
		}
		resumed.clear();
		ActivityController<? extends Activity> below = stopped.remove(stopped.size() - 1);
		resumed.add(below.restart().resume());
		return below.get();
	}

	/**
	 * Ends the screens opened here, as leaving the app does, so that no screen of an earlier test
	 * scrolls its gallery any more.
	 */
	public static void close() {
		List<ActivityController<? extends Activity>> open = new ArrayList<ActivityController<? extends Activity>>(resumed);
		List<ActivityController<? extends Activity>> all = new ArrayList<ActivityController<? extends Activity>>(stopped);
		resumed.clear();
		stopped.clear();
		for (ActivityController<? extends Activity> screen : open) {
			all.add(screen.pause().stop());
		}
		for (ActivityController<? extends Activity> screen : all) {
			screen.destroy();
		}
	}

	/** Hands a location fix to the device. */
	public static void locate(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	/** Lets a second of frames pass, drawing each, so that animations (a drawer's slide) end. */
	public static void settle(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 50; i++) {
			step();
			decor.draw(new Canvas(frame));
		}
	}

	/**
	 * Moves the clock 20 ms on and runs the UI thread's due tasks, at most 200, so that a view
	 * that posts itself again at once (a gallery's fling) moves on with the clock.
	 */
	private static void step() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 200 && !main.isIdle(); i++) {
			main.runOneTask();
		}
	}

	/** The latest dialog, once one that is not a progress dialog shows. */
	public static AlertDialog dialog() throws InterruptedException {
		idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the UI thread's tasks until the condition holds (the worker threads go on meanwhile). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
