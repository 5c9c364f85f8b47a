/*
 * Exercises the search results list, a building's units list and the screens they open, starting
 * each test logged out from the launched home screen. search() types an address, calls the home
 * screen's search handler and opens the screen it asks for. It then waits until the list's adapter
 * is set or a non-progress dialog shows. Rows are read through the adapter and dialogs through
 * Robolectric shadows. The cases cover one page, sold and empty searches, a second page, refine,
 * saving a search, the call button, and trimming the image cache when the root results screen
 * ends.
 */
package com.lorranix.android.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.lorranix.android.HomeScreen4;
import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.stub.AppHost;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
	@After
	public void leave() {
		AppHost.close();
	}

	private HomeScreen4 home;

	@Before
	public void start() throws Exception {
		DataProvider._jsessionid = "";
		home = (HomeScreen4) AppHost.launch();
	}

	/** Types the text on the home screen and searches, as the user does. */
	private BHHSSearchResultsList search(String text) throws Exception {
		((EditText) home.findViewById(com.lorranix.android.lib.R.id.addressField)).setText(text);
		// onSearch is the search button's handler, called here with a null view.
		home.onSearch(null);
		BHHSSearchResultsList list = (BHHSSearchResultsList) AppHost.startNext(home);
		// Returns on either outcome: a search with no matches gives back a list without an
		// adapter, and the caller checks alert().
		AppHost.idleUntil(() -> list.adapter != null || alert() != null);
		return list;
	}

	/** The message of the latest dialog that is not a progress dialog, or null. */
	private static String alert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the loading spinner is filtered out to keep it
		// from hiding the awaited message.
		return (d == null || d instanceof android.app.ProgressDialog) ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static View row(Activity a, int id, int position) {
		ListView lv = (ListView) a.findViewById(id);
		// A fresh row from getView with no recycled view, so rows can be read without laying out
		// the list.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View row, int id) {
		View v = row.findViewById(id);
		// Hidden views give null, so an equality check on the text also checks that the view
		// shows.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void addressSearchListsEachResult() throws Exception {
		BHHSSearchResultsList list = search("San Francisco");
		assertEquals(5, list.adapter.getCount());
		View sf1 = row(list, R.id.searchList, 0);
		// The price carries three trailing spaces and the bed and bath text carries one.
		assertEquals("$1,250,000   ", text(sf1, R.id.price));
		assertEquals("1200 Lombard St\nSan Francisco, CA 94109", text(sf1, R.id.address));
		assertEquals("3 bd 2 ba ", text(sf1, R.id.bedBath));
		assertEquals("Active", text(sf1, R.id.status));
		assertEquals("Harbor Realty", text(sf1, R.id.ResultLister));
		assertEquals("New Listing", text(sf1, R.id.indicatorText));
		View building = row(list, R.id.searchList, 2);
		// Row 2 stands for several listings in one building, so it shows a count text and the logo
		// view.
		assertEquals("3 Listings ", text(building, R.id.multiUnitText));
		assertEquals(View.VISIBLE, building.findViewById(R.id.ResultBRLogo).getVisibility());
		View reduced = row(list, R.id.searchList, 3);
		CustomTextView previous = (CustomTextView) reduced.findViewById(R.id.priceReduced);
		assertEquals("$1,550,000 ", text(reduced, R.id.priceReduced));
		// The previous-price view is drawn once into a 100 by 20 bitmap before its paint is
		// checked for strike-through.
		previous.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
		assertTrue(previous.getPaint().isStrikeThruText());
		assertEquals("Pending", text(reduced, R.id.status));

		// The footer reads loaded of total listings, and its disclaimer links are clickable
		// through LinkMovementMethod.
		assertEquals("5 of 5 listings", text(list.footerView, R.id.line));
		assertTrue(text(list.footerView, R.id.discText).contains("Regional MLS"));
		assertTrue(((TextView) list.footerView.findViewById(R.id.discText)).getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(Color.BLACK, ((ColorDrawable) list.findViewById(R.id.commandBar).getBackground()).getColor());
	}

	@Test
	public void soldSearchAndTheEmptyAndPagedCases() throws Exception {
		// SearchProvider is a singleton, so earlier parameters are cleared before a sold search on
		// San Francisco is set.
		SearchProvider.getInstance().clearAdvancedSearchParams();
		SearchProvider.getInstance().setApplication("SOLD");
		SearchProvider.getInstance().setAdvancedSearchParams("address", "San Francisco");
		// Built directly with searchType 2, the screen runs the search set up on SearchProvider.
		BHHSSearchResultsList sold = Robolectric.buildActivity(BHHSSearchResultsList.class,
				new Intent("SearchResults").putExtra("searchType", 2)).setup().get();
		AppHost.idleUntil(() -> sold.adapter != null);
		assertEquals("SOLD", text(row(sold, R.id.searchList, 0), R.id.indicatorText));

		BHHSSearchResultsList none = search("Atlantis");
		// An address with no matches shows this message, and dismissing it ends the results
		// screen.
		assertEquals("No listings match your search.", alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AppHost.idleUntil(() -> none.isFinishing());

		BHHSSearchResultsList all = search("a");
		// The first load stops at 10 of the 13 matches for a.
		assertEquals(10, all.adapter.getCount());
		ListView lv = (ListView) all.findViewById(R.id.searchList);
		// Selecting the last loaded row and drawing frames reaches the list's end, which loads the
		// remaining 3.
		lv.setSelection(9);
		AppHost.settle(all);
		AppHost.idleUntil(() -> all.adapter.getCount() == 13);
		// Loading more must not add a second footer, and the footer then reads 13 of 13.
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals("13 of 13 listings", text(all.footerView, R.id.line));
		assertTrue(all.currentPosition > 0);
	}

	@Test
	public void selectingAResultOpensItsDetails() throws Exception {
		BHHSSearchResultsList list = search("San Francisco");
		ListView lv = (ListView) list.findViewById(R.id.searchList);
		// An ordinary row opens details with its position as searchpos, while the building row at
		// 2 opens the units list.
		lv.performItemClick(row(list, R.id.searchList, 1), 1, 0);
		AppHost.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("ResultDetail", detail.getAction());
		assertEquals(1, detail.getIntExtra("searchpos", -1));

		lv.performItemClick(row(list, R.id.searchList, 2), 2, 0);
		AppHost.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("AdvancedUIPropertyList", shadowOf(list).getNextStartedActivity().getAction());
	}

	@Test
	public void refineOpensAdvancedSearchOnTop() throws Exception {
		BHHSSearchResultsList list = search("Oakland");
		list.findViewById(R.id.refine).performClick();
		Intent refine = shadowOf(list).getNextStartedActivity();
		assertEquals("AdvancedSearch", refine.getAction());
		assertEquals(2, refine.getIntExtra("searchType", 0));
		assertEquals(0, refine.getIntExtra("defaultView", -1));
		assertTrue(refine.getCategories().contains(list.getPackageName()));
		assertTrue(refine.getCategories().contains("0"));
		// With FLAG_ACTIVITY_CLEAR_TOP, an advanced search screen already in the task comes
		// forward and the screens above it close.
		assertTrue((refine.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void saveNeedsLoginThenANameAndStoresTheSearch() throws Exception {
		BHHSSearchResultsList list = search("Oakland");
		list.findViewById(R.id.save).performClick();
		// Saving while logged out opens login with a plain startActivity, not one for a result.
		assertEquals("ProAuthenticate", shadowOf(list).getNextStartedActivity().getAction());

		SearchProvider.getInstance().register("saver", "pw", "s@example.com");
		list.findViewById(R.id.save).performClick();
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the name dialog with nothing typed answers with a message asking for a name.
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> "Please enter a name for the search.".equals(alert()));

		list.findViewById(R.id.save).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("East Bay");
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> "Search \"East Bay\" saved.".equals(alert()));
	}

	@Test
	public void propertyListShowsTheUnitsDisclaimerAndCall() throws Exception {
		AppHost.locate(37.7812, -122.3898);
		// The location fix makes the home screen load nearby listings into its gallery, which
		// shows once they arrive.
		AppHost.idleUntil(() -> home.findViewById(com.lorranix.android.lib.R.id.propGallery).getVisibility() == View.VISIBLE);
		((android.widget.Gallery) home.findViewById(com.lorranix.android.lib.R.id.propGallery)).setSelection(0);
		home.showDetails(null);
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		BHHSPropertyList units = (BHHSPropertyList) AppHost.startNext(home);
		// The adapter counts the footer as one more row, so 4 rows mean 3 units, with the footer
		// at position 3.
		assertEquals(3, ((ListView) units.findViewById(R.id.ResultList)).getAdapter().getCount() - 1);
		assertEquals("Unit 201", text(row(units, R.id.ResultList, 0), R.id.multiUnitText));
		ListView lv = (ListView) units.findViewById(R.id.ResultList);
		View footer = lv.getAdapter().getView(3, null, lv);
		assertTrue(text(footer, R.id.discText).contains("88 King Sales"));
		assertTrue(((TextView) footer.findViewById(R.id.discText)).getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.brlogo).getVisibility());

		units.findViewById(R.id.TopBarCall).performClick();
		// The call button starts an intent whose data is a tel: URI.
		assertEquals("tel:4155550100", shadowOf(units).getNextStartedActivity().getDataString());
		lv.performItemClick(row(units, R.id.ResultList, 1), 1, 0);
		Intent detail = shadowOf(units).getNextStartedActivity();
		assertEquals("ResultDetail", detail.getAction());
		assertEquals(1, detail.getIntExtra("searchpos", -1));

		BHHSPropertyList empty = Robolectric.buildActivity(BHHSPropertyList.class, new Intent("AdvancedUIPropertyList")).setup().get();
		// With no listings handed over, the units screen shows proplist_error, and dismissing it
		// finishes the screen.
		assertEquals(empty.getString(R.string.proplist_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AppHost.idleUntil(() -> empty.isFinishing());
	}

	@Test
	public void destroyingTheRootResultsScreenTrimsTheImageCache() throws Exception {
		BHHSSearchResultsList list = search("Oakland");
		File cache = AQUtility.getCacheDir(list);
		for (int i = 0; i < 2; i++) {
			RandomAccessFile f = new RandomAccessFile(new File(cache, "img" + i), "rw");
			// Two files of 2,000,000 bytes each, 4,000,000 bytes in all, are put in the AQuery
			// cache directory.
			f.setLength(2000000);
			f.close();
		}
		// Marked as task root, the list is destroyed by AppHost.close, and the test waits until
		// fewer than 2 cache files remain.
		shadowOf(list).setIsTaskRoot(true);
		AppHost.close();
		AppHost.idleUntil(() -> cache.listFiles().length < 2);
	}
}
