/*
 * Drives the template-4 home screen under Robolectric through the AppHost stub. Each test launches
 * a fresh screen and checks one area: the drawer menu, the nearby-listings gallery and its paging,
 * address and voice search, contact dialogs, or the detail screens it opens. AppHost.locate fakes
 * a device location, and AppHost.idleUntil polls until the screen's background loads have finished
 * before the test asserts on their results.
 */
package com.lorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.Address;
import com.lorranix.stub.AppHost;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreen4Test {
	/**
	 * Pairs with the launch in start: the host is closed after every test, whatever the test's
	 * outcome.
	 */
	@After
	public void leave() {
		AppHost.close();
	}

	private HomeScreen4 home;

	@Before
	public void start() throws Exception {
		Activity a = AppHost.launch();
		// Fails at once if the configured home template does not produce a HomeScreen4, before any
		// test touches its fields.
		assertTrue(a instanceof HomeScreen4);
		home = (HomeScreen4) a;
	}

	/**
	 * Fakes a location fix, then waits for the gallery to become visible, which the tests take as
	 * the sign that nearby results have loaded.
	 */
	private void loadNearby() throws Exception {
		AppHost.locate(37.7790, -122.4190);
		AppHost.idleUntil(() -> home.findViewById(R.id.propGallery).getVisibility() == View.VISIBLE);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsHeaderAndDrawerMenu() throws Exception {
		ListView menu = (ListView) home.findViewById(R.id.menuList);
		// The stub's login menu yields two drawer rows; row 0 is favorites.
		assertEquals(2, menu.getAdapter().getCount());
		View row = menu.getAdapter().getView(0, null, menu);
		assertEquals("My Favorites", text(row, R.id.menuItem));
		// The header image arrives asynchronously, so the test polls for a drawable instead of
		// checking it once.
		AppHost.idleUntil(() -> ((ImageView) home.findViewById(R.id.homeHeader).findViewById(R.id.headerimage)).getDrawable() != null);
	}

	@Test
	public void drawerItemOpensItsScreenAndBackClosesDrawerFirst() throws Exception {
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		home.openMenu(null);
		AppHost.settle(home);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		// Back with the drawer open must close the drawer and must not finish the activity.
		home.onBackPressed();
		AppHost.settle(home);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFalse(home.isFinishing());

		ListView menu = (ListView) home.findViewById(R.id.menuList);
		View row = menu.getAdapter().getView(1, null, menu);
		menu.performItemClick(row, 1, 0);
		// Row 1 starts the login screen for a result, so the test reads it from the for-result
		// queue and not the plain started-activity queue.
		Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("ProAuthenticate", next.getAction());
	}

	@Test
	public void nearbyListingsFillTheGalleryAndPage() throws Exception {
		loadNearby();
		Gallery g = (Gallery) home.findViewById(R.id.propGallery);
		// The stub serves 14 nearby listings. Bed/bath text keeps a trailing space, and the count
		// label is 1-based, so cell 0 reads "1  of  14 ".
		assertEquals(14, g.getAdapter().getCount());
		View first = g.getAdapter().getView(0, null, g);
		assertEquals("$899,000", text(first, R.id.price));
		assertEquals("455 Hayes St\nSan Francisco, CA 94102", text(first, R.id.address));
		assertEquals("2 bd 1 ba ", text(first, R.id.bedBath));
		assertEquals("Bay Brokers", text(first, R.id.brText));
		assertEquals("Open Sun 1-4  ", text(first, R.id.indicatorText));
		assertEquals("1  of  14 ", text(first, R.id.count));
		// scroll is set once listings show and is cleared when a touch-down reaches the gallery.
		assertNotNull(home.scroll);
		g.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNull(home.scroll);

		// Building the adapter view for cell 9 makes the screen fetch the next page. The test
		// waits for the results to hold 14 places, then expects page index 1 (pages are 0-based)
		// and scroll set again.
		g.getAdapter().getView(9, null, g);
		AppHost.idleUntil(() -> home.results.placeCount() == 14);
		assertEquals(1, home.results.getCurrentPage());
		assertNotNull(home.scroll);

		// Pausing the screen also clears scroll.
		home.onPause();
		assertNull(home.scroll);
	}

	@Test
	public void addressSearchOpensResultsAndEmptyTextAlerts() throws Exception {
		EditText field = (EditText) home.findViewById(R.id.addressField);
		// An empty address field raises an alert and starts no activity.
		home.onSearch(null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Address Please!!.", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());

		// The text "debug" shows a dialog titled Debug instead of starting a search.
		field.setText("debug");
		home.onSearch(null);
		assertEquals("Debug", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Any other text starts SearchResults with searchType 2.
		field.setText("Oakland");
		home.onSearch(null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("SearchResults", next.getAction());
		assertEquals(2, next.getIntExtra("searchType", 0));
	}

	@Test
	public void contactUsesHomeBrandInDrawerAndListingBrandOtherwise() throws Exception {
		// With the drawer open, the contact dialog uses the home brand. After listings load with
		// the drawer closed, it uses the selected listing's brand, and its first item dials that
		// listing's phone.
		home.openMenu(null);
		AppHost.settle(home);
		home.onContact(null);
		assertEquals("Harbor Realty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		home.closeMenu(null);
		AppHost.settle(home);

		AppHost.locate(47.6100, -122.3420);
		AppHost.idleUntil(() -> home.findViewById(R.id.propGallery).getVisibility() == View.VISIBLE);
		home.onContact(null);
		AppHost.idleUntil(() -> "Cascade Homes".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2065550188", dial.getDataString());
	}

	@Test
	public void detailsOpenListingOrBuildingScreen() throws Exception {
		// This is called before any listing has loaded. Together with handleItemSelect(11) below,
		// it must start nothing, which the single null check covers for both calls.
		home.showDetails(null);
		loadNearby();
		home.handleItemSelect(11);
		assertNull(shadowOf(home).getNextStartedActivity());
		Gallery g = (Gallery) home.findViewById(R.id.propGallery);
		g.setSelection(0);
		home.showDetails(null);
		// Details open only after the screen has prepared the results, so the test polls. The
		// results are stored in DataDictionary under the key that is passed on as chacheParam.
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals("ResultDetail", detail.getAction());
		assertEquals(0, detail.getIntExtra("searchpos", -1));
		assertEquals("searchresults", detail.getStringExtra("chacheParam"));
		assertTrue(DataDictionary.getInstance().getData("searchresults") instanceof PlaceResults);

		// Finds the first place that has places of its own (a building). Selecting it opens a list
		// screen that reads its 3 units from DataDictionary under "locationlist".
		int building = -1;
		for (int i = 0; i < home.results.placeCount(); i++) {
			if (home.results.getPlace(i).getTotalPlaces() > 0) {
				building = i;
				break;
			}
		}
		home.handleItemSelect(building);
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals("AdvancedUIPropertyList", list.getAction());
		assertEquals("locationlist", list.getStringExtra("chacheParam"));
		assertEquals(3, ((com.lorranix.android.model.AbstractPlace) DataDictionary.getInstance().getData("locationlist")).placeCount());
	}

	@Test
	public void voiceResultFillsTheSearchBox() throws Exception {
		// Voice input is started for a result with request code 0. A RESULT_OK reply that carries
		// an Address under RETPARAM puts that address's text into the search field.
		home.listenVoice(null);
		org.robolectric.shadows.ShadowActivity.IntentForResult voice = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.lorranix.android.util.VoiceRecognitionActivity", voice.intent.getComponent().getClassName());
		assertEquals(0, voice.requestCode);
		shadowOf(home).receiveResult(voice.intent, Activity.RESULT_OK,
				new Intent().putExtra("RETPARAM", new Address("1200 Lombard St, San Francisco")));
		assertEquals("1200 Lombard St, San Francisco", ((EditText) home.findViewById(R.id.addressField)).getText().toString());
	}
}
