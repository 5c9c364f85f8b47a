/*
 * Drives the favorites screens under Robolectric: saving a search result, listing, opening,
 * editing and deleting saved listings, and asking for login when there is no session. Each test
 * starts logged out, because start clears DataProvider._jsessionid. login() registers a fresh
 * account through the SearchProvider singleton, and later screens then treat the user as signed
 * in. Search results reach the save screen through the DataDictionary key named in the intent.
 */
package com.lorranix.android.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.stub.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/**
	 * Runs after every test, even a failed one, so screens started through AppHost do not carry
	 * over into the next test.
	 */
	@After
	public void leave() {
		AppHost.close();
	}

	private SearchProvider server;

	@Before
	public void start() throws Exception {
		AppHost.server();
		server = SearchProvider.getInstance();
		// An empty session id counts as logged out, and the logged-out halves of the tests below
		// depend on it.
		DataProvider._jsessionid = "";
		// Cleared here so the later check that a save sets this preference cannot pass on a value
		// left by an earlier test.
		ProjectUtil.writePrefBoolParam(org.robolectric.RuntimeEnvironment.getApplication(), "fav_updated_flag", false);
	}

	private void login() {
		// The nanoTime suffix gives each call its own user name. The server is started once and
		// kept across tests, and it refuses a repeated name as already taken.
		server.register("fav" + System.nanoTime(), "pw", "f@example.com");
	}

	private static void ok(AlertDialog d) {
		// Presses the positive button, then runs the main looper until idle. This makes sure work
		// the click posts, such as finishing the screen, is done before the next assertion.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the save screen on a nearby listing the way the details screen hands it over. */
	private BHHSSavePropertyActivity openSave(int position) {
		PlaceResults results = new PlaceResults();
		Location here = new Location("gps");
		here.setLatitude(37.8090);
		here.setLongitude(-122.2640);
		server.setCurrentLocation(here);
		server.search(16, 0, results, 10);
		// The chacheParam extra carries the key searchresults and searchpos carries the index, so
		// the screen reads its listing from this entry.
		DataDictionary.getInstance().putData("searchresults", results);
		return Robolectric.buildActivity(BHHSSavePropertyActivity.class, new Intent("SaveProperty")
				.putExtra("chacheParam", "searchresults").putExtra("searchpos", position)).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void saveAListingUnderTheAccount() throws Exception {
		BHHSSavePropertyActivity loggedOut = openSave(1);
		// Without a session, the save screen asks for login through startActivityForResult with
		// the ProAuthenticate action.
		assertEquals("ProAuthenticate", shadowOf(loggedOut).getNextStartedActivityForResult().intent.getAction());

		login();
		BHHSSavePropertyActivity save = openSave(1);
		// The price text has three trailing spaces, the name field starts as the listing's
		// address, and the alert toggle starts on.
		assertEquals("$725,000   ", text(save.getWindow().getDecorView(), R.id.price));
		assertEquals("410 Grand Ave Oakland, CA 94610", text(save.getWindow().getDecorView(), R.id.saveName));
		assertTrue(((ToggleButton) save.findViewById(R.id.notification_on_off)).isChecked());
		assertEquals(View.VISIBLE, save.findViewById(R.id.notificationLayout).getVisibility());

		((EditText) save.findViewById(R.id.saveName)).setText("");
		save.findViewById(R.id.saveButton).performClick();
		// An empty name is refused with a dialog instead of being saved.
		assertEquals("Please enter a name.", shadowOf(AppHost.dialog()).getMessage().toString());

		((EditText) save.findViewById(R.id.saveName)).setText("Near the lake");
		save.findViewById(R.id.saveButton).performClick();
		AlertDialog done = AppHost.dialog();
		assertEquals("Listing saved.", shadowOf(done).getMessage().toString());
		ok(done);
		// Confirming the success dialog finishes the save screen and leaves fav_updated_flag set.
		assertTrue(save.isFinishing());
		assertTrue(ProjectUtil.readPrefBoolParam(save, "fav_updated_flag"));
		// Index 0 is this listing because login() made a new account with nothing saved before it.
		SavedProperty stored = server.getSavedSearchListNew().getSaveddata().getPropertiesList().get(0);
		assertEquals("Near the lake", stored.getName());
		assertTrue(stored.getNotificationSettings().isActive());
	}

	@Test
	public void savedListShowsEditsAndDeletes() throws Exception {
		login();
		// Saved straight on the server in this order, so adapter rows 0 and 1 match them.
		server.saveListing("sf1", "View home", false);
		server.saveListing("oak4", "Sold one", true);
		Activity home = AppHost.launch();
		ListView menu = (ListView) home.findViewById(com.lorranix.android.lib.R.id.menuList);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		BHHSSavedFavoritesV2 list = (BHHSSavedFavoritesV2) AppHost.startNext(home);
		ListView lv = (ListView) list.findViewById(R.id.favList);
		// The adapter is set only once the saved list has loaded, so the test waits before
		// counting rows.
		AppHost.idleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("View home", text(first, R.id.userNotes));
		assertEquals("$1,250,000", text(first, R.id.price));
		View sold = lv.getAdapter().getView(1, null, lv);
		assertEquals("SOLD", text(sold, R.id.indicatorText));
		ImageView thumbnail = (ImageView) sold.findViewById(R.id.ResultThumbnail);
		AppHost.idleUntil(() -> thumbnail.getDrawable() != null);
		// Rebinding the sold row to a property parsed from XML with only an id must leave a
		// bitmap-less drawable, so the earlier listing's image is not kept.
		list.populateSavedProperty(sold, new Persister().read(SavedProperty.class,
				"<savedProperty name=\"Lot\" applicationType=\"FOR_SALE\"><property id=\"lot1\"/></savedProperty>"));
		assertNull(((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		// The old view now shows Lot, so a fresh view for row 1 is taken from the adapter.
		sold = lv.getAdapter().getView(1, null, lv);

		lv.performItemClick(first, 0, 0);
		AppHost.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("ResultDetail", detail.getAction());
		// Before details open, the list stores results under searchresults whose first place is
		// already filled in, with needsData false.
		PlaceResults one = (PlaceResults) DataDictionary.getInstance().getData("searchresults");
		assertEquals("1200 Lombard St", one.getPlace(0).getStreet());
		assertFalse(one.getPlace(0).needsData());

		sold.findViewById(R.id.editSaved).performClick();
		BHHSEditSavePropertyActivity edit = (BHHSEditSavePropertyActivity) AppHost.startNext(list);
		assertEquals("SOLD", text(edit.getWindow().getDecorView(), R.id.indicatorText));
		assertEquals("Sold one", text(edit.getWindow().getDecorView(), R.id.saveName));
		assertTrue(((ToggleButton) edit.findViewById(R.id.notification_on_off)).isChecked());
		((EditText) edit.findViewById(R.id.saveName)).setText("Piedmont");
		((ToggleButton) edit.findViewById(R.id.notification_on_off)).setChecked(false);
		edit.findViewById(R.id.saveButton).performClick();
		AlertDialog updated = AppHost.dialog();
		assertEquals("Listing updated.", shadowOf(updated).getMessage().toString());
		// Checked before dismissal: the server already holds the turned-off alert when the
		// confirmation shows.
		assertFalse(server.getSavedSearchListNew().getSaveddata().getPropertiesList().get(1).getNotificationSettings().isActive());
		ok(updated);

		// Ending the edit screen brings back the list, which reloads; the wait ends once row 1
		// shows the new name.
		AppHost.back();
		AppHost.idleUntil(() -> "Piedmont".equals(text(lv.getAdapter().getView(1, null, lv), R.id.userNotes)));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.deleteSaved).performClick();
		AlertDialog deleted = AppHost.dialog();
		assertEquals("\"Piedmont\" was deleted.", shadowOf(deleted).getMessage().toString());
		ok(deleted);
		AppHost.idleUntil(() -> lv.getAdapter().getCount() == 1);
	}

	@Test
	public void loginFromTheListThenLoadsIt() throws Exception {
		BHHSSavedFavoritesV2 list = Robolectric.buildActivity(BHHSSavedFavoritesV2.class, new Intent("SavedFavorites")).setup().get();
		// Opened with no session, the list starts login for a result; handing back RESULT_OK after
		// registering makes it load.
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("ProAuthenticate", login.intent.getAction());
		login();
		shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, null);
		// The new account has nothing saved, so the empty text shows.
		AppHost.idleUntil(() -> list.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);

		// Built while the session from login() is still set, so it stays open to the end.
		BHHSSavedFavoritesV2 cancelled = Robolectric.buildActivity(BHHSSavedFavoritesV2.class, new Intent("SavedFavorites")).setup().get();
		DataProvider._jsessionid = "";
		BHHSSavedFavoritesV2 again = Robolectric.buildActivity(BHHSSavedFavoritesV2.class, new Intent("SavedFavorites")).setup().get();
		// A cancelled login finishes a list that was opened logged out.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(again.isFinishing());
		assertFalse(cancelled.isFinishing());
	}
}
