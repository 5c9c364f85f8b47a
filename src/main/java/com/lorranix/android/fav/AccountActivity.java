package com.lorranix.android.fav;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;

/**
 * A screen of the account's saved listings: it needs a login, and its changes mark the
 * favourites as updated ("fav_updated_flag").
 */
public abstract class AccountActivity extends Activity {
	private static final int LOGIN = 2;

	/** True when logged in; otherwise opens the login, and the screen ends unless it succeeds. */
	protected boolean checkLogin() {
		if (DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)) {
			return true;
		}
		startActivityForResult(ProjectUtil.getIntentForFilterString(this, "ProAuthenticate", null), LOGIN);
		return false;
	}

	protected void onLoggedIn() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN) {
			if (resultCode == RESULT_OK) {
				onLoggedIn();
			} else {
				finish();
			}
		}
	}

	/** Shows the server's message; the saved listings have changed. */
	protected void savedChanged(String message, DialogInterface.OnClickListener ok) {
		ProjectUtil.writePrefBoolParam(this, "fav_updated_flag", true);
		ProjectUtil.doAlertDialog(message, this, ok);
	}

	/** Saves the listing under the name in saveName with the notification choice, then closes. */
	protected void saveListing(final String id) {
		final String name = ProjectUtil.textFromEntry((EditText) findViewById(R.id.saveName));
		final boolean notify = ((ToggleButton) findViewById(R.id.notification_on_off)).isChecked();
		if (name.length() == 0) {
			ProjectUtil.doAlertDialog("Please enter a name.", this, null);
			return;
		}
		new SearchRunnable(this, 1, "Saving...") {
			String message;

			protected void doSearch() {
				message = SearchProvider.getInstance().saveListing(id, name, notify);
			}

			protected void doneLoading() {
				savedChanged(message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		}.go();
	}

	public void onCancel(View v) {
		finish();
	}
}
