/*
 * Opens the login screen from the home screen's menu with no session. It checks sign-in,
 * registration, cancel, and how the form is styled as a floating window. Logged in means
 * DataProvider._jsessionid equals DataProvider.SECURE_LOGIN_SESSION_ID.
 */
package com.lorranix.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.stub.AppHost;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {
	@After
	public void leave() {
		AppHost.close();
	}

	private BHHSAppLogin login;

	/** Opens the login screen the way the app does: the home screen's "Account" menu item. */
	@Before
	public void open() throws Exception {
		// Cleared before launch so the home and login screens start logged out.
		DataProvider._jsessionid = "";
		Activity home = AppHost.launch();
		ListView menu = (ListView) home.findViewById(com.lorranix.android.lib.R.id.menuList);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 0);
		login = (BHHSAppLogin) AppHost.startNext(home);
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private boolean loggedIn() {
		return DataProvider._jsessionid.equals(DataProvider.SECURE_LOGIN_SESSION_ID);
	}

	@Test
	public void loginWithTheRightPasswordOnly() throws Exception {
		SearchProvider.getInstance().register("ann", "secret", "ann@example.com");

		type(R.id.userName, "ann");
		login.findViewById(R.id.login).performClick();
		// With only the user name typed, the empty-field check answers at once with a dialog, so
		// no wait is needed.
		assertEquals("Please fill in every field.", alert());

		type(R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password answers later with a message starting with Invalid, and the screen
		// stays open.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && alert().startsWith("Invalid"));
		assertFalse(login.isFinishing());

		type(R.id.password, "secret");
		login.findViewById(R.id.login).performClick();
		AppHost.idleUntil(() -> login.isFinishing());
		assertTrue(loggedIn());
		// The right password finishes the screen with RESULT_OK and a secure session.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void registerShowsTheRestyledFormAndCreatesTheAccount() throws Exception {
		login.findViewById(R.id.registerLink).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.regForm).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.loginForm).getVisibility());
		// The register link hides the login form and shows the registration form on a translucent
		// black background.
		assertEquals(0x88000000, ((ColorDrawable) login.findViewById(R.id.regForm).getBackground()).getColor());

		type(R.id.regUserName, "bob");
		type(R.id.regPassword, "pw");
		type(R.id.regEmail, "bob@example.com");
		login.findViewById(R.id.signup).performClick();
		AppHost.idleUntil(() -> login.isFinishing());
		assertTrue(loggedIn());

		DataProvider._jsessionid = "";
		BHHSAppLogin again = org.robolectric.Robolectric.buildActivity(BHHSAppLogin.class).setup().get();
		// onRegister is the register link's handler, called directly on a second login screen
		// opened after the session was cleared.
		again.onRegister(null);
		((EditText) again.findViewById(R.id.regUserName)).setText("bob");
		((EditText) again.findViewById(R.id.regPassword)).setText("other");
		((EditText) again.findViewById(R.id.regEmail)).setText("b2@example.com");
		again.findViewById(R.id.signup).performClick();
		// Reusing the name bob is refused as already taken and leaves the user logged out.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && alert().contains("already taken"));
		assertFalse(loggedIn());
	}

	@Test
	public void cancelClosesLoggedOut() {
		login.findViewById(R.id.cancel).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		// Cancel finishes with RESULT_CANCELED and sets no session.
		assertFalse(loggedIn());
	}

	@Test
	public void floatingRestyleOnlyWhileTheAppStateLives() throws Exception {
		assertEquals(0x88000000, ((ColorDrawable) login.findViewById(R.id.loginForm).getBackground()).getColor());
		// The window width is 90 percent of DEVICE_WIDTH cast to int, so a device width of 1080
		// gives 972.
		assertEquals((int) (ProjectUtil.DEVICE_WIDTH * .9), login.getWindow().getAttributes().width);

		DataProvider._baseUrl += "gone/";
		SearchProvider.getInstance().login();
		BHHSAppLogin killed = org.robolectric.Robolectric.buildActivity(BHHSAppLogin.class).setup().get();
		// After the base URL changes and login() runs, isAppKilled reports true, and a login
		// screen opened then draws its form on opaque white.
		assertTrue(ProjectUtil.isAppKilled(killed));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) killed.findViewById(R.id.loginForm).getBackground()).getColor());
	}
}
