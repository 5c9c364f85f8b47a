/*
 * Tests the template-8 and template-9 home screens, which show listings in ViewPagers. Each test
 * starts logged out with office o1 as home. Tests use the shared SearchProvider to register, save
 * listings and save searches directly on the server, then drive the screen: pager pages and
 * swipes, the menus, the closest, saved-listings and saved-searches tabs with their open, edit and
 * delete actions, and the international country flow.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.stub.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreen8And9Test {
	/**
	 * The shared provider acts on the stub server the way the app would, outside any screen.
	 */
	private final SearchProvider server = SearchProvider.getInstance();

	@Before
	public void loggedOut() throws Exception {
		AppHost.server().setHomeOffice("o1");
		// Clearing the session id makes each test start logged out; tests that need an account
		// register first.
		DataProvider._jsessionid = "";
	}

	@After
	public void leave() {
		AppHost.close();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The pager's page at position, made as the pager makes it. */
	private static View page(ViewPager pager, int position) {
		// instantiateItem adds the page to the pager and returns it; the cast assumes the
		// adapter's items are Views.
		return (View) pager.getAdapter().instantiateItem(pager, position);
	}

	private static ViewPager loaded(Activity home, int container) throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(container).findViewById(R.id.propGallery);
		// Polls until the pager inside the container is visible and has at least one page.
		AppHost.idleUntil(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		return pager;
	}

	@Test
	public void homeScreen8PagerOfNearestListings() throws Exception {
		HomeScreen8 home = (HomeScreen8) AppHost.launch("8");
		AppHost.locate(37.7790, -122.4190);
		ViewPager pager = loaded(home, R.id.propGalleryLayout);
		View first = page(pager, 0);
		assertEquals("455 Hayes St", text(first, R.id.street));
		assertEquals("San Francisco, CA", text(first, R.id.cityState));
		assertEquals("$899,000", text(first, R.id.price));
		assertNotNull(home.scroll);
		// A left swipe: down at 0.8 of the width, five moves 10 ms apart to 0.68, 0.56, 0.44, 0.32
		// and 0.2, then up at 0.2. That user drag must clear scroll.
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.8f - 0.12f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		assertNull(home.scroll);
		first.performClick();
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("ResultDetail", shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void homeScreen8MenusFlyOutAndSearchIcon() throws Exception {
		HomeScreen8 home = (HomeScreen8) AppHost.launch("8");
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.menuItems);
		// Template 8 lays out six menu views inline; child 1 opens favorites for a result.
		assertEquals(6, menu.getChildCount());
		menu.getChildAt(1).performClick();
		assertEquals("SavedFavorites", shadowOf(home).getNextStartedActivityForResult().intent.getAction());

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		home.openMenu(null);
		AppHost.settle(home);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		ListView flyout = (ListView) home.findViewById(R.id.menuList);
		assertEquals("Favorites", text(flyout.getAdapter().getView(0, null, flyout), R.id.menuItem));
		// The branding header's contact button in the flyout dials the home office.
		home.findViewById(R.id.brandingHeaderLayout).findViewById(R.id.contact).performClick();
		assertEquals("tel:4155550142", shadowOf(home).getNextStartedActivity().getDataString());
		home.onBackPressed();
		AppHost.settle(home);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFalse(home.isFinishing());

		// A stored address parameter makes the search icon open AdvancedSearch, with the package
		// name and "0" among its categories. The follow-up search into a fresh PlaceResults must
		// report 0 total places.
		server.setAdvancedSearchParams("address", "Oakland");
		home.findViewById(R.id.searchIcon).performClick();
		Intent advanced = shadowOf(home).getNextStartedActivity();
		assertEquals("AdvancedSearch", advanced.getAction());
		assertTrue(advanced.getCategories().contains(home.getPackageName()));
		assertTrue(advanced.getCategories().contains("0"));
		PlaceResults retained = new PlaceResults();
		server.search(2, 0, retained, 10);
		assertEquals(0, retained.getTotalPlaces());
	}

	@Test
	public void homeScreen9TabsAndClosestCards() throws Exception {
		HomeScreen9 home = (HomeScreen9) AppHost.launch("9");
		TabHost tabs = (TabHost) home.findViewById(R.id.listingDisplayTabs);
		// Template 9 opens on the closest tab.
		assertEquals("closest", tabs.getCurrentTabTag());
		AppHost.locate(37.7637, -122.4824);
		ViewPager pager = loaded(home, R.id.closest);
		View card = page(pager, 0);
		assertEquals("2301 Irving St", text(card, R.id.street));
		assertEquals("4", text(card, R.id.beds));
		// With the fix on the listing itself, the first card reads a distance of 0.0 mi and shows
		// the price-percentage row and the listing's status.
		assertEquals("0.0 mi", text(card, R.id.distance));
		assertEquals(View.VISIBLE, card.findViewById(R.id.pricePercentageLayout).getVisibility());
		assertEquals("Pending", text(card, R.id.propertyStatus));
		// Switching tabs clears scroll.
		tabs.setCurrentTab(1);
		assertNull(home.scroll);
	}

	@Test
	public void homeScreen9SavedTabNeedsLogin() throws Exception {
		HomeScreen9 home = (HomeScreen9) AppHost.launch("9");
		TabHost tabs = (TabHost) home.findViewById(R.id.listingDisplayTabs);
		tabs.setCurrentTab(1);
		// Opening the saved tab while logged out asks for a login. Declining leaves the
		// empty-state background image on the saved tab.
		AlertDialog ask = AppHost.dialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		View saved = home.findViewById(R.id.savedProperties);
		AppHost.idleUntil(() -> saved.findViewById(R.id.background_image_view).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) saved.findViewById(R.id.background_image_view)).getDrawable());

		// Asking again and accepting starts the login screen. There the register link switches to
		// sign-up, and signup registers the account before the screen finishes.
		home.getSaveListings(null);
		AppHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity login = AppHost.startNext(home);
		((EditText) login.findViewById(com.lorranix.android.bhh.lib.R.id.regUserName)).setText("tabuser");
		((EditText) login.findViewById(com.lorranix.android.bhh.lib.R.id.regPassword)).setText("pw");
		((EditText) login.findViewById(com.lorranix.android.bhh.lib.R.id.regEmail)).setText("t@example.com");
		login.findViewById(com.lorranix.android.bhh.lib.R.id.registerLink).performClick();
		login.findViewById(com.lorranix.android.bhh.lib.R.id.signup).performClick();
		AppHost.idleUntil(login::isFinishing);
		// The listing is saved after registration, so the saved tab shows its note when the user
		// returns.
		server.saveListing("sf2", "Hayes", false);
		assertTrue(AppHost.back() == home);
		ViewPager pager = loaded(home, R.id.savedProperties);
		assertEquals("Hayes", text(page(pager, 0), R.id.userNotes));
	}

	@Test
	public void homeScreen9SavedPropertiesOpenEditAndDelete() throws Exception {
		// nanoTime makes the user name unique, so it avoids accounts that earlier tests or runs
		// registered.
		server.register("nine" + System.nanoTime(), "pw", "n@example.com");
		HomeScreen9 home = (HomeScreen9) AppHost.launch("9");
		TabHost tabs = (TabHost) home.findViewById(R.id.listingDisplayTabs);
		tabs.setCurrentTab(1);
		View saved = home.findViewById(R.id.savedProperties);
		AppHost.idleUntil(() -> saved.findViewById(R.id.background_image_view).getVisibility() == View.VISIBLE);

		server.saveListing("oak2", "College Ave", true);
		server.saveListing("sf1", "Lombard", false);
		// Listings saved behind the screen's back are flagged through fav_updated_flag. A resume
		// and pause cycle must reset the flag to false.
		ProjectUtil.writePrefBoolParam(home, "fav_updated_flag", true);
		home.onResume();
		home.onPause();
		assertFalse(ProjectUtil.readPrefBoolParam(home, "fav_updated_flag"));
		home.getSaveListings(null);
		// The first page is the listing saved first, with its broker logo and courtesy row shown.
		ViewPager pager = loaded(home, R.id.savedProperties);
		View college = page(pager, 0);
		assertEquals("College Ave", text(college, R.id.userNotes));
		assertEquals(View.VISIBLE, college.findViewById(R.id.ResultBRLogo).getVisibility());
		assertEquals(View.VISIBLE, college.findViewById(R.id.courtesyLayout).getVisibility());

		// Clicking a saved card stores its listing as place 0 under "searchresults" and opens
		// ResultDetail once that is ready.
		college.performClick();
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("ResultDetail", shadowOf(home).getNextStartedActivity().getAction());
		assertEquals("5800 College Ave", ((PlaceResults) DataDictionary.getInstance().getData("searchresults")).getPlace(0).getStreet());

		// Edit stores the SavedProperty under "saveprop" and opens EditSaveProperty.
		college.findViewById(R.id.editSaved).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals("EditSaveProperty", edit.getAction());
		assertEquals("College Ave", ((SavedProperty) DataDictionary.getInstance().getData("saveprop")).getName());

		((ViewGroup) college).getChildAt(4).performClick();
		AlertDialog deleted = AppHost.dialog();
		// The confirmation names the deleted note; accepting it reloads the pager down to one
		// page.
		assertEquals("\"College Ave\" was deleted.", shadowOf(deleted).getMessage().toString());
		deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> pager.getAdapter().getCount() == 1);
	}

	@Test
	public void homeScreen9SavedSearchesRunEditAndDelete() throws Exception {
		server.register("searcher" + System.nanoTime(), "pw", "s@example.com");
		// A for-sale address search is saved before launch, so the saved-searches tab shows one
		// card with its name, filters and a 3-listing summary.
		server.clearAdvancedSearchParams();
		server.setApplication("FOR_SALE");
		server.setAdvancedSearchParams("address", "Oakland");
		server.saveSearch("Oakland homes");
		HomeScreen9 home = (HomeScreen9) AppHost.launch("9");
		((TabHost) home.findViewById(R.id.listingDisplayTabs)).setCurrentTab(2);
		ViewPager pager = loaded(home, R.id.savedSearches);
		View card = page(pager, 0);
		assertEquals("Oakland homes", text(card, R.id.searchName));
		assertEquals("address=Oakland", text(card, R.id.searchFilters));
		assertEquals("3 listings", text(card, R.id.searchSummary));

		// Edit opens EditSaveSearch and passes "savesearch" as the DataDictionary key.
		card.findViewById(R.id.editSaved).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals("EditSaveSearch", edit.getAction());
		assertEquals("savesearch", edit.getStringExtra("chacheParam"));

		// Clicking the card reruns the search. The results list has its 3 listings plus one extra
		// adapter row.
		card.performClick();
		com.lorranix.android.results.BHHSSearchResultsList results =
				(com.lorranix.android.results.BHHSSearchResultsList) AppHost.startNext(home);
		AppHost.idleUntil(() -> ((ListView) results.findViewById(com.lorranix.android.bhh.lib.R.id.searchList)).getAdapter() != null);
		assertEquals(3 + 1, ((ListView) results.findViewById(com.lorranix.android.bhh.lib.R.id.searchList)).getAdapter().getCount());
		// Saving from the results asks for a name in a dialog whose view is an EditText, then
		// confirms the save.
		results.findViewById(com.lorranix.android.bhh.lib.R.id.save).performClick();
		AlertDialog ask = AppHost.dialog();
		((EditText) shadowOf(ask).getView()).setText("Seattle homes");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Search \"Seattle homes\" saved.", shadowOf(AppHost.dialog()).getMessage().toString());
		AppHost.back();
		// Leaving the tab and coming back reloads the saved searches, now two.
		TabHost tabs = (TabHost) home.findViewById(R.id.listingDisplayTabs);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(2);
		AppHost.idleUntil(() -> pager.getAdapter().getCount() == 2);

		((ViewGroup) card).getChildAt(6).performClick();
		AlertDialog deleted = AppHost.dialog();
		assertEquals("\"Oakland homes\" was deleted.", shadowOf(deleted).getMessage().toString());
		deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> pager.getAdapter().getCount() == 1);
	}

	@Test
	public void homeScreen9GridFlyOutBrokerBarAndCountries() throws Exception {
		// With INTERNATIONAL_APP true on template 9, grid cell r1c3 opens the login screen for a
		// result, and the broker bar opens the home brand's dialog.
		ProjectUtil.APP_CONFIG.setProperty("INTERNATIONAL_APP", "true");
		HomeScreen9 home = (HomeScreen9) AppHost.launch("9");
		home.findViewById(R.id.r1c3).performClick();
		assertEquals("ProAuthenticate", shadowOf(home).getNextStartedActivityForResult().intent.getAction());
		home.findViewById(R.id.broker_bar_ref).performClick();
		assertEquals("Harbor Realty", shadowOf(AppHost.dialog()).getTitle().toString());

		home.openMenu(null);
		AppHost.settle(home);
		home.onBackPressed();
		AppHost.settle(home);
		assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

		// Country 1 and province 0, then city row 1. The choice is stored in serverInputs and the
		// address field is hidden.
		home.findViewById(R.id.countrySelect).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(1);
		shadowOf(AppHost.dialog()).clickOnItem(0);
		AlertDialog cities = AppHost.dialog();
		ListView list = (ListView) cities.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("Vancouver", HomeActivity.serverInputs.get("city"));
		assertEquals(View.GONE, home.findViewById(R.id.addressField).getVisibility());
		// The search then runs on those inputs, and the first result row shows a two-line address
		// in the chosen city.
		home.findViewById(R.id.search).performClick();
		com.lorranix.android.results.BHHSSearchResultsList results =
				(com.lorranix.android.results.BHHSSearchResultsList) AppHost.startNext(home);
		AppHost.idleUntil(() -> ((ListView) results.findViewById(com.lorranix.android.bhh.lib.R.id.searchList)).getAdapter() != null);
		assertEquals("1050 Burrard St\nVancouver, BC V6Z 2S3", text(((ListView) results.findViewById(com.lorranix.android.bhh.lib.R.id.searchList))
				.getAdapter().getView(0, null, null), com.lorranix.android.bhh.lib.R.id.address));
	}
}
