/*
 * Tests the template-5 and template-7 home screens, and in the last two tests templates 4, 5, 7, 8
 * and 9, through AppHost and its stub listing server. open sets which office the server treats as
 * home before launching, so the brand level shown in the headers follows the office id. The tests
 * cover the grid and drawer menus, flyout headers per brand level, header contact buttons, address
 * and international searches, nearby listings and the screens they open, a login without a main
 * menu, and a first search that fails and is tried again.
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
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.stub.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreen5And7Test {
	@After
	public void leave() {
		AppHost.close();
	}


	/**
	 * The office is set on the stub server before launch, so the branding the screen loads while
	 * starting reflects it.
	 */
	private static HomeActivity open(String template, String office) throws Exception {
		AppHost.server().setHomeOffice(office);
		return (HomeActivity) AppHost.launch(template);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * True when the child id inside the layout id is visible. It throws NullPointerException if
	 * either view is missing.
	 */
	private static boolean shown(Activity a, int layout, int id) {
		return a.findViewById(layout).findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void gridAndDrawerMenusOpenTheirScreens() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned off before any launch, so each screen later shows the GPS-disabled dialog
		// checked in the loop.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home5 = open("5", "o1");
		assertTrue(home5 instanceof HomeScreen5);
		View cell = home5.findViewById(R.id.r2c2);
		assertEquals(View.VISIBLE, cell.getVisibility());
		// Grid icons are sized to one fifth of the device width.
		assertEquals(ProjectUtil.DEVICE_WIDTH / 5, cell.findViewById(R.id.menuImage).getLayoutParams().width);
		cell.performClick();
		assertEquals("SavedFavorites", shadowOf(home5).getNextStartedActivityForResult().intent.getAction());

		// The same drawer checks run on both templates. The template-7 screen is opened while the
		// template-5 one is still live.
		for (HomeActivity home : new HomeActivity[] {home5, open("7", "o1")}) {
			ListView menu = (ListView) home.findViewById(R.id.menuList);
			assertEquals(3, menu.getAdapter().getCount());
			View account = menu.getAdapter().getView(1, null, menu);
			assertEquals("Account", text(account, R.id.menuItem));
			menu.performItemClick(account, 1, 0);
			assertEquals("ProAuthenticate", shadowOf(home).getNextStartedActivityForResult().intent.getAction());

			DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
			// Called by reflection because the loop holds both screens only as HomeActivity, which
			// is not shown to declare openMenu.
			home.getClass().getMethod("openMenu", View.class).invoke(home, (View) null);
			AppHost.settle(home);
			assertTrue(drawer.isDrawerOpen(Gravity.START));
			assertEquals("GPS is disabled. Turn it on to see listings near you.", shadowOf(AppHost.dialog()).getMessage().toString());
			home.onBackPressed();
			AppHost.settle(home);
			assertFalse(drawer.isDrawerOpen(Gravity.START));
			assertFalse(home.isFinishing());
		}
	}

	@Test
	public void flyoutHeaderFollowsTheBrandLevel() throws Exception {
		// Office o1 shows the branding header. o3 shows the agent photo header with an agent name.
		// o4 starts with an empty name; its name and header tag are filled in only after a located
		// search returns a listing's agent.
		HomeActivity office = open("5", "o1");
		assertTrue(shown(office, R.id.home_left_drawer_header, R.id.brandingHeaderLayout));
		assertFalse(shown(office, R.id.home_left_drawer_header, R.id.agentPhotoLayout));

		HomeActivity agent = open("7", "o3");
		assertTrue(shown(agent, R.id.home_left_drawer_header, R.id.agentPhotoLayout));
		assertEquals("Jane Miller", text(agent.getWindow().getDecorView(), R.id.agentName));

		HomeActivity lead = open("5", "o4");
		assertTrue(shown(lead, R.id.home_left_drawer_header, R.id.agentPhotoLayout));
		assertEquals("", text(lead.getWindow().getDecorView(), R.id.agentName));
		AppHost.locate(37.7790, -122.4190);
		AppHost.idleUntil(() -> "Maria Lopez".equals(text(lead.getWindow().getDecorView(), R.id.agentName)));
		// The header's tag carries the BrandingInformation it was built from.
		Object tag = lead.findViewById(R.id.home_left_drawer_header).getTag();
		assertEquals("Harbor Realty", ((BrandingInformation) tag).getBrinfoXmlObject().getName());
	}

	@Test
	public void contactFromTheHeader() throws Exception {
		// For an agent brand, the header buttons build tel, mailto and smsto intents from the
		// agent's phone and email, and the text row is visible. Tapping the home header opens a
		// dialog titled with the agent.
		HomeActivity agent = open("5", "o3");
		View header = agent.findViewById(R.id.agentPhotoLayout);
		header.findViewById(R.id.contact).performClick();
		assertEquals("tel:4155550177", shadowOf(agent).getNextStartedActivity().getDataString());
		header.findViewById(R.id.email).performClick();
		assertEquals("mailto:jane@miller.example", shadowOf(agent).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.textLayout).getVisibility());
		header.findViewById(R.id.text).performClick();
		assertEquals("smsto:4155550177", shadowOf(agent).getNextStartedActivity().getDataString());
		agent.findViewById(R.id.homeHeader).performClick();
		assertEquals("Jane Miller, Realtor", shadowOf(AppHost.dialog()).getTitle().toString());

		// For an office brand the text row is hidden. For o4, before any listing loads, the whole
		// contact row is hidden.
		HomeActivity office = open("7", "o1");
		assertEquals(View.GONE, office.findViewById(R.id.brandingHeaderLayout).findViewById(R.id.textLayout).getVisibility());
		HomeActivity lead = open("7", "o4");
		assertEquals(View.GONE, lead.findViewById(R.id.agentPhotoLayout).findViewById(R.id.contactLayout).getVisibility());
	}

	@Test
	public void addressSearchFromTheSearchBar() throws Exception {
		for (String template : new String[] {"5", "7"}) {
			HomeActivity home = open(template, "o1");
			EditText field = (EditText) home.findViewById(R.id.addressField);
			// The search button with an empty field alerts. The IME search action and the Enter
			// key each start SearchResults on their own.
			home.findViewById(R.id.search).performClick();
			assertEquals("Address Please!!.", shadowOf(AppHost.dialog()).getMessage().toString());
			field.setText("Seattle");
			field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			Intent results = shadowOf(home).getNextStartedActivity();
			assertEquals("SearchResults", results.getAction());
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertNotNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void internationalSearchByCountryProvinceAndCity() throws Exception {
		AppHost.server();
		// With INTERNATIONAL_APP true, the country flag is shown and drives a country, province
		// and city choice.
		ProjectUtil.APP_CONFIG.setProperty("INTERNATIONAL_APP", "true");
		HomeActivity home = open("7", "o1");
		View flag = home.findViewById(R.id.countrySelect);
		assertEquals(View.VISIBLE, flag.getVisibility());
		flag.performClick();
		// Choosing country 1 hides the address field and sets the flag image. The next dialog
		// picks province 0, and a city dialog with a filter box follows.
		shadowOf(AppHost.dialog()).clickOnItem(1);
		assertEquals(View.GONE, home.findViewById(R.id.addressField).getVisibility());
		assertNotNull(((ImageView) flag).getDrawable());
		shadowOf(AppHost.dialog()).clickOnItem(0);

		AlertDialog cities = AppHost.dialog();
		ListView list = (ListView) cities.findViewById(R.id.list);
		((EditText) cities.findViewById(R.id.searchBox)).setText("vic");
		// Filtering runs asynchronously, so the test waits for the single match. Picking it stores
		// city, province and country in the static serverInputs map.
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Victoria", HomeActivity.serverInputs.get("city"));
		assertEquals("BC", HomeActivity.serverInputs.get("province"));
		assertEquals("CA", HomeActivity.serverInputs.get("country"));

		home.findViewById(R.id.search).performClick();
		assertEquals("SearchResults", shadowOf(home).getNextStartedActivity().getAction());

		// Choosing country 0 shows the address field again and leaves a single entry in
		// serverInputs.
		flag.performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.addressField).getVisibility());
		assertEquals(1, HomeActivity.serverInputs.size());
	}

	@Test
	public void nearbyListingsAndTheirScreens() throws Exception {
		// showDetails on either template before listings exist must start no activity.
		HomeScreen5 early5 = (HomeScreen5) open("5", "o1");
		early5.showDetails((View) null);
		HomeScreen7 home7 = (HomeScreen7) open("7", "o1");
		home7.showDetails((View) null);
		assertNull(shadowOf(early5).getNextStartedActivity());
		assertNull(shadowOf(home7).getNextStartedActivity());
		AppHost.locate(47.6100, -122.3420);
		// Template-7 cells split the address into street, city-state and zip views.
		Gallery g7 = (Gallery) home7.findViewById(R.id.propGallery);
		AppHost.idleUntil(() -> g7.getVisibility() == View.VISIBLE && g7.getAdapter() != null);
		View first = g7.getAdapter().getView(0, null, g7);
		assertEquals("1521 2nd Ave", text(first, R.id.street));
		assertEquals("Seattle, WA", text(first, R.id.cityState));
		assertEquals("98101", text(first, R.id.zip));

		// A new template-5 screen is launched after the fix and waits for its own gallery.
		HomeActivity home5 = open("5", "o1");
		Gallery g5 = (Gallery) home5.findViewById(R.id.propGallery);
		AppHost.idleUntil(() -> g5.getVisibility() == View.VISIBLE && g5.getAdapter() != null);
		assertEquals("$780,000", text(g5.getAdapter().getView(0, null, g5), R.id.price));
		g5.setSelection(1);
		// The map and list buttons both open CombinedResultScreen, with defaultView 2 and 0; the
		// map intent also carries the selected position 1.
		home5.findViewById(R.id.showInMap).performClick();
		Intent map = shadowOf(home5).getNextStartedActivity();
		assertEquals("CombinedResultScreen", map.getAction());
		assertEquals(2, map.getIntExtra("defaultView", -1));
		assertEquals(1, map.getIntExtra("position", -1));
		home5.findViewById(R.id.showInList).performClick();
		assertEquals(0, shadowOf(home5).getNextStartedActivity().getIntExtra("defaultView", -1));

		assertEquals(10, g5.getAdapter().getCount());
		// Clicking a cell opens details only after async preparation, hence the poll.
		g5.performItemClick(g5.getAdapter().getView(0, null, g5), 0, 0);
		AppHost.idleUntil(() -> shadowOf(home5).peekNextStartedActivity() != null);
		assertEquals("ResultDetail", shadowOf(home5).getNextStartedActivity().getAction());
	}

	@Test
	public void homeScreensStartWithoutAMainMenu() throws Exception {
		String data = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/listings.xml")), "UTF-8");
		java.io.File bare = java.io.File.createTempFile("listings", ".xml");
		// Copies the stub listings with the mainMenu element removed. With (?s) and a greedy .*,
		// the match runs from the first opening tag to the last closing tag. A second
		// ListingServer serves the result.
		java.nio.file.Files.write(bare.toPath(), data.replaceAll("(?s)<mainMenu>.*</mainMenu>", "").getBytes("UTF-8"));
		com.lorranix.stub.ListingServer menuless = new com.lorranix.stub.ListingServer(bare);
		try {
			for (String template : new String[] {"4", "5", "7", "8", "9"}) {
				// Each template goes through the normal StartActivity flow against the menuless
				// server. The menu list must then hold only its header and footer views.
				DataProvider._baseUrl = menuless.url();
				ProjectUtil.APP_CONFIG.setProperty("HOME_SCREEN_TEMPLATE", template);
				HomeActivity home = (HomeActivity) AppHost.startNext(Robolectric.buildActivity(StartActivity.class).setup().get());
				ListView menu = (ListView) home.findViewById(R.id.menuList);
				assertEquals(menu.getHeaderViewsCount() + menu.getFooterViewsCount(), menu.getCount());
			}
		} finally {
			// Stops the extra server even when an assertion fails.
			menuless.stop();
		}
	}

	@Test
	public void failedFirstSearchIsTriedAgain() throws Exception {
		// Creating a server and stopping it at once leaves a URL that refuses connections.
		com.lorranix.stub.ListingServer down = new com.lorranix.stub.ListingServer(new java.io.File("stubs/listings.xml"));
		down.stop();
		for (String template : new String[] {"4", "5", "7", "8", "9"}) {
			HomeActivity home = open(template, "o1");
			String up = DataProvider._baseUrl;
			// Points the base URL at the dead server, then pauses and resumes so the screen
			// searches and fails. After the search thread stops, the good URL is restored, and a
			// second pause and resume must fill the results.
			DataProvider._baseUrl = down.url();
			AppHost.locate(37.7790, -122.4190);
			home.onPause();
			home.onResume();
			AppHost.idleUntil(() -> !((com.lorranix.android.search.SearchRunnable) field(home, "searchThread")).isRunning());
			DataProvider._baseUrl = up;
			home.onPause();
			home.onResume();
			AppHost.idleUntil(() -> field(home, "results") != null && ((PlaceResults) field(home, "results")).placeCount() > 0);
		}
	}

	/** The screen's own field of that name, which each home screen declares. */
	private static Object field(HomeActivity home, String name) {
		try {
			// getDeclaredField looks only at the concrete class, not its superclasses. Any
			// reflection failure, such as an inaccessible field, fails the test with an
			// AssertionError.
			return home.getClass().getDeclaredField(name).get(home);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
