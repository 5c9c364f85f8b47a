/*
 * Shows the results of a search, one page at a time. onCreate reads the search type, page size and
 * starting view from the intent, wires Refine and Save, and runs one SearchRunnable that is reused
 * for every page: each run asks for the page after results.getCurrentPage() and then calls
 * setupResultsList. The scroll listener starts the same runnable when the last row comes into view
 * and more pages remain. results is shared between this screen, the subclass's list and
 * PlaceDetails, which gets it along with the tapped position.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;

/**
 * The results of a search (extra "searchType") with the command bar's Refine and Save; the next
 * page loads when the list is scrolled to its end.
 */
public abstract class SearchResultsListNew extends Activity {
	protected static final String FLURRY_LOG_TAG = "02-Search Results";
	protected BaseAdapter adapter;
	protected PlaceResults results = new PlaceResults();
	protected BrandingInformation brandConfig;
	protected View footerView;
	protected int currentPosition;
	/** 0 the list, 2 the map. */
	protected int CURRENT_VIEW;
	private int searchType;
	private int perPage;
	private SearchRunnable search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results_list);
		// Defaults when the extras are absent: search type 2, 10 listings per page, and view 0,
		// the list.
		searchType = getIntent().getIntExtra("searchType", 2);
		perPage = getIntent().getIntExtra("perPage", 10);
		CURRENT_VIEW = getIntent().getIntExtra("defaultView", 0);
		findViewById(R.id.refine).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRefine();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});
		((ListView) findViewById(R.id.searchList)).setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Pages run from 0 up to lastPage minus 1. With lastPage 3 and currentPage 1, 3 >
				// 2 and page 2 loads; after that 3 > 3 fails and no more are asked for. The
				// placeCount check comes before search is read, so it is only used once a first
				// page has arrived, and isRunning keeps one page request at a time.
				if (first + visible >= total && results.placeCount() > 0
						&& results.getLastPage() > results.getCurrentPage() + 1 && !search.isRunning()) {
					// Remembers the first visible row at the moment the next page is requested.
					currentPosition = first;
					search.go();
				}
			}
		});
		// results starts with currentPage -1, so the first run asks for page 0.
		search = new SearchRunnable(this, 1, "Searching...") {
			protected void doSearch() {
				SearchProvider.getInstance().search(searchType, results.getCurrentPage() + 1, results, perPage);
			}

			protected void doneLoading() {
				setupResultsList();
			}
		};
		search.go();
	}

	/** Builds the list from results; runs again after each page. */
	protected abstract void setupResultsList();

	/**
	 * A failed search or one without results ends in a message that closes the screen; true then.
	 */
	protected boolean checkErrorConditions() {
		// A total of zero counts as no results even when the request itself succeeded.
		if (results.isError() || results.getTotalPlaces() == 0) {
			// Both the OK button and dismissing the dialog any other way reach onDismiss, so the
			// screen always closes.
			new AlertDialog.Builder(this)
					.setMessage(results.isError() ? "The search failed. Please try again." : "No listings match your search.")
					.setPositiveButton(android.R.string.ok, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					}).show();
			return true;
		}
		return false;
	}

	/** The footer: how many of the results are shown, and their disclaimer and logo. */
	protected void updateFooterView() {
		// A new footer view is inflated on every call; the subclass decides where it is placed.
		footerView = View.inflate(this, R.layout.disclimer_view, null);
		((TextView) footerView.findViewById(R.id.line)).setText(results.placeCount() + " of " + results.getTotalPlaces() + " listings");
		ImageView logo = (ImageView) footerView.findViewById(R.id.brlogo);
		logo.setImageBitmap(results.getDisclaimerLogo());
		logo.setVisibility(results.getDisclaimerLogo() != null ? View.VISIBLE : View.GONE);
		String disclaimer = results.getDisclaimer();
		TextView discText = (TextView) footerView.findViewById(R.id.discText);
		// The disclaimer is HTML and its links are made clickable by the movement method below.
		discText.setText(disclaimer != null ? Html.fromHtml(disclaimer) : "");
		discText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	protected void handleItemSelect(int position) {
		PlaceDetails.show(this, results, position);
	}

	protected void onRefine() {
	}

	/** Asks for a name and saves the search under the logged-in account. */
	protected void onSave() {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Save search as").setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String text = ProjectUtil.textFromEntry(name);
						// An empty name shows an alert and leaves the dialog closed; nothing is
						// sent.
						if (text.length() == 0) {
							ProjectUtil.doAlertDialog("Please enter a name for the search.", SearchResultsListNew.this, null);
							return;
						}
						new SearchRunnable(SearchResultsListNew.this, 1, "Saving...") {
							String message;

							protected void doSearch() {
								message = SearchProvider.getInstance().saveSearch(text);
							}

							protected void doneLoading() {
								// Set after any answer, so the saved list is loaded again when it
								// next restarts.
								ProjectUtil.writePrefBoolParam(SearchResultsListNew.this, "fav_updated_flag", true);
								ProjectUtil.doAlertDialog(message, SearchResultsListNew.this, null);
							}
						}.go();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
