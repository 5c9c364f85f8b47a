package com.lorranix.android.search;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Runs doSearch on a worker thread, then doneLoading on the UI thread. Mode 1 shows a progress
 * dialog with the message meanwhile; other modes are silent. go may be called again once a run
 * is over.
 */
public abstract class SearchRunnable {
	private final Activity activity;
	private final int mode;
	private final String message;
	private volatile boolean running;
	private ProgressDialog progress;

	public SearchRunnable(Activity activity, int mode, String message) {
		this(activity, mode, message, false);
	}

	public SearchRunnable(Activity activity, int mode, String message, boolean unused) {
		this.activity = activity;
		this.mode = mode;
		this.message = message;
	}

	protected abstract void doSearch();

	protected abstract void doneLoading();

	public boolean isRunning() {
		return running;
	}

	public void go() {
		running = true;
		if (mode == 1) {
			progress = ProgressDialog.show(activity, null, message, true);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					doSearch();
				} finally {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (progress != null) {
								progress.dismiss();
								progress = null;
							}
							try {
								doneLoading();
							} finally {
								running = false;
							}
						}
					});
				}
			}
		}).start();
	}
}
