package com.lorranix.android;

import android.app.Activity;
import android.os.Bundle;

import com.lorranix.android.util.ProjectUtil;

/**
 * The launcher: opens the home screen of the configured template.
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectUtil.goHome(this);
		finish();
	}
}
