/*
 * Logs into the account or registers a new one. Both buttons go through send, which rejects empty
 * fields before calling the server through SearchRunnable. A response without an error sets
 * RESULT_OK and finishes; otherwise an alert shows the server's message, or a fixed text when no
 * response came back. Cancel returns RESULT_CANCELED, so the caller can end itself.
 */
package com.lorranix.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

/**
 * The account login, with a registration form behind the register link. A successful login or
 * registration makes the session secure and ends the screen with RESULT_OK.
 */
public class AppLogin extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login);
	}

	/** Shows the registration form in place of the login form. */
	public void onRegister(View v) {
		// The login inputs and button are hidden and the registration ones shown; there is no way
		// back to the login form short of reopening the screen.
		findViewById(R.id.loginForm).setVisibility(View.GONE);
		findViewById(R.id.login).setVisibility(View.GONE);
		findViewById(R.id.regForm).setVisibility(View.VISIBLE);
		findViewById(R.id.signup).setVisibility(View.VISIBLE);
	}

	public void onLogin(View v) {
		// The email is blank for a login; send only checks it when registering.
		send(false, text(R.id.userName), text(R.id.password), "");
	}

	public void onSignup(View v) {
		send(true, text(R.id.regUserName), text(R.id.regPassword), text(R.id.regEmail));
	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	private String text(int id) {
		return ProjectUtil.textFromEntry((EditText) findViewById(id));
	}

	private void send(final boolean register, final String user, final String password, final String email) {
		// A user name of "ann" with an empty password stops here with the alert, and no request is
		// sent.
		if (user.length() == 0 || password.length() == 0 || (register && email.length() == 0)) {
			ProjectUtil.doAlertDialog("Please fill in every field.", this, null);
			return;
		}
		new SearchRunnable(this, 1, register ? "Registering..." : "Signing in...") {
			Response answer;

			protected void doSearch() {
				answer = register ? SearchProvider.getInstance().register(user, password, email)
						: SearchProvider.getInstance().login(user, password);
			}

			protected void doneLoading() {
				// A null answer means no response arrived, and it gets the fixed message below
				// instead of answer.getMessage().
				if (answer != null && !answer.isError()) {
					setResult(RESULT_OK);
					finish();
				} else {
					ProjectUtil.doAlertDialog((answer != null) ? answer.getMessage() : "The server can't be reached.",
							AppLogin.this, null);
				}
			}
		}.go();
	}
}
