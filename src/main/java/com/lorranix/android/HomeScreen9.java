/*
 * Builds a branded home screen with a six-cell menu grid, a flyout menu, a search bar and three
 * tabs that page through nearby listings, saved properties and saved searches. continueBuildingUI
 * prepares the AQuery helper and brand, then setupScreen inflates the layout and wires the
 * observers, grid and tabs. onResume and onGPSUpdate start the nearby search through getNextPage,
 * whose results feed HomeListingAdapter and a Timer that advances the pager on its own. The two
 * saved tabs share one cached server response, savedFavResponse, which is fetched through a single
 * SearchRunnable slot and dropped after a delete or when the fav_updated_flag preference is set.
 * Selections reach other screens by putting an object in DataDictionary and passing its key as the
 * chacheParam extra.
 */
package com.lorranix.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.addons.FlyOutObserver;
import com.lorranix.android.addons.InternationalSearchBarObserver;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Courtesy;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.NotificationSettings;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.PropertyDetail;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements InternationalSearchBarObserver.PerformSearch and passes itself to that observer in
 * initBehaviours, alongside _server and serverInputs.
 */
public class HomeScreen9 extends HomeActivity implements InternationalSearchBarObserver.PerformSearch {
	/**
	 * Adapter for the closest-properties pager. updateListings replaces it with a new
	 * HomeListingAdapter on every call, and the scroll task reads its page count.
	 */
	protected PagerAdapter closestPropertyAdapter;
	/**
	 * AQuery bound to this activity. The adapters rebind it to each inflated page with recycle
	 * rather than building a new AQuery per page.
	 */
	AQuery listAQ;
	/**
	 * Nearby search results. Null means no usable first page yet, which makes onResume and
	 * onGPSUpdate call getNextPage again.
	 */
	PlaceResults results = null;
	/**
	 * Cached saved-data response that holds both the saved properties and the saved searches. Null
	 * forces the next saved-tab load to fetch again.
	 */
	Response savedFavResponse = null;
	/**
	 * Runner reused for every nearby-search request. getNextPage builds it once and starts it only
	 * when it is not already running.
	 */
	SearchRunnable searchThread = null;
	/**
	 * Auto-scroll timer. It is non-null only while scrolling is active, so setupScroll and
	 * stopScroll use it as the on/off flag.
	 */
	Timer scroll = null;
	private ViewPager closestPropertyViewPager = null;
	FlyOutObserver flyOutObserver = null;
	InternationalSearchBarObserver searchBarObserver = null;
	/**
	 * Tab id to refresh after the login screen returns. The login dialog's OK button sets it,
	 * onResume reads it, and a saved-tab load clears it.
	 */
	private String tabtoUpdate = null;
	/**
	 * Single loader slot shared by both saved tabs. Its doneLoading sets it back to null so the
	 * next request builds a fresh runner.
	 */
	SearchRunnable savePropThread = null;
	/**
	 * Page click for the closest properties. It stops auto-scroll so the pager stays put while the
	 * details screen opens.
	 */
	View.OnClickListener onclickCloseProperties = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopScroll();
			showDetails(v);
		}
	};
	
	//click of current swipped item
	View.OnClickListener onclickSavedProperties = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the pager's current page rather than the clicked view's tag, so the page that
			// opens is the one on screen.
			View searchView = findViewById(R.id.savedProperties);
			ViewPager favListingViewPager = (ViewPager) searchView.findViewById(R.id.propGallery);
			 int curentIndex = favListingViewPager.getCurrentItem();
			HomeFavListAdapter adapter = (HomeFavListAdapter) favListingViewPager.getAdapter();
			
			SavedProperty property = adapter.getItem(curentIndex);
			handlePropertySelection(property);  
		}
	};
	View.OnClickListener onclickSavedSearches = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same lookup as the saved-properties click, made against the saved-searches tab
			// container.
			View searchView = findViewById(R.id.savedSearches);
			ViewPager favListingViewPager = (ViewPager) searchView.findViewById(R.id.propGallery);
			int curentIndex = favListingViewPager.getCurrentItem();
			HomeFavSearchAdapter adapter = (HomeFavSearchAdapter) favListingViewPager.getAdapter();
			SavedSearch search = adapter.getItem(curentIndex);
			
			handleSearchSelection(search);
			
		}
	};
	/**
	 * Sets listAQ and _brandConfig before setupScreen, because setupScreen and the adapters read
	 * both.
	 */
	@Override
	protected void continueBuildingUI() {		
		listAQ = new AQuery(this);
		_brandConfig = SearchProvider.getHomeBrand();
		setupScreen();
	}

	/**
	 * Both observers take _server. setupScreen calls this after setContentView and before the
	 * observers are first used.
	 */
	private void initBehaviours() {
		flyOutObserver = new FlyOutObserver(this, _server,curentLocation);
		searchBarObserver = new InternationalSearchBarObserver(this, _server,
				serverInputs,this);
	}

	/**
	 * Order matters here. setContentView must run before any findViewById, and initBehaviours must
	 * run before flyOutObserver and searchBarObserver are used further down.
	 */
	public void setupScreen() 
	{
		setContentView(R.layout.home_layout_9);
		// Both background areas get the brand background color after ProjectUtil.adjustAlpha is
		// applied with 34.0f.
		int screenBgColor = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor(), 34.0f);

		findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
		findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);

		addHeaderBar();

		View brokerbar = findViewById(R.id.broker_bar_ref);
		ProjectUtil.setupC21BrandLevel(brokerbar, this,
				SearchProvider.getHomeBrand(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the broker bar opens the contact dialog for this activity's
						// brand, using fixed parameters.
						ProjectUtil.displayContactDialog(HomeScreen9.this, HomeScreen9.this._brandConfig, null, "etype=I", "M");
						
					}
				});

		initBehaviours();
		// The menus come from the login response. When the response or its main menu is missing,
		// both lists stay null and buildHomeScreenMenuItems hides all six grid cells.
		Response loginResponse = _server.getLoginServerResp();
		Menu mainMenu = null;

		if (loginResponse != null && loginResponse.getMainMenu() != null) {
			mainMenu = loginResponse.getMainMenu().getMenu();
		}

		// System menu item list
		List<MenuItem> sysMenuItems = null;
		if (mainMenu != null) {
			sysMenuItems = mainMenu.getMenuItemsBySegment("2");
		}
		// Home screen menu item list
		List<MenuItem> mainMenuGridItemList = null;
		if (mainMenu != null) {
			mainMenuGridItemList = mainMenu.getMenuItemsBySegment("1");
		}
		flyOutObserver.buildMenuItems(sysMenuItems);
		flyOutObserver.updateFlyoutHeader();
		searchBarObserver.setupAddressField();
		buildHomeScreenMenuItems(mainMenuGridItemList);
		setupTabs();
	
	}
	/**
	 * The tab ids closest, savedProp and savedSearch are the exact strings that
	 * checkAndUpdateTabContent and updateTab compare against. Renaming one here stops that tab
	 * from loading.
	 */
	private void setupTabs()
	{
		
		TabHost tabHost = (TabHost)findViewById(R.id.listingDisplayTabs);
		tabHost.setup();
		TabHost.TabSpec spec = tabHost.newTabSpec("closest");
		spec.setContent(R.id.closest);
	
		spec.setIndicator(getTabTitleView("Closest Properties"));
		tabHost.addTab(spec);
	
		spec = tabHost.newTabSpec("savedProp");
		spec.setContent(R.id.savedProperties);
		spec.setIndicator(getTabTitleView("Saved Properties"));
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("savedSearch");
		spec.setContent(R.id.savedSearches);
		spec.setIndicator(getTabTitleView("Saved Searches"));
		tabHost.addTab(spec);
		// On every tab switch the carousel timer stops, the headers are repainted, and a saved tab
		// is either loaded or gated behind login.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				stopScroll();
				updateTabHeaderColors(tabHost);
				checkAndUpdateTabContent(tabId);
				
			}
		});
		tabHost.setCurrentTab(0);
		
		// Called directly so the first tab is painted as selected even if setCurrentTab(0) raises
		// no change event.
		updateTabHeaderColors(tabHost);
		
		
	}
	/**
	 * Only the two saved tabs are handled here; the closest tab gets its data from onResume and
	 * getNextPage. A session id equal to SECURE_LOGIN_SESSION_ID counts as logged in, and the tab
	 * loads at once. Otherwise a dialog offers login or a placeholder.
	 */
	private void checkAndUpdateTabContent(final String tabId)
	{
		if ("savedProp".equalsIgnoreCase(tabId) || "savedSearch".equalsIgnoreCase(tabId))
		{
			
			ProjectUtil.isSaveFavSecured(SearchProvider.getInstance().getLoginServerResp());
			// login is always required for favorites
			boolean isSecured = true;
			
			if (DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID) ||   !isSecured)
			{
				updateTab(tabId);
			}
			else
			{
				// OK opens the ProAuthenticate screen and records the tab id, so onResume can load
				// that tab once the session is secure.
				android.content.DialogInterface.OnClickListener ok = new android.content.DialogInterface.OnClickListener() {

	      			@Override
	      			public void onClick(DialogInterface dialog, int which) {
	      				dialog.cancel();
	      				ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "ProAuthenticate", null, false);
	      				tabtoUpdate = tabId;
	      			}
	      		};
	      		
	      		// Cancel leaves the tab unloaded. The spinner is hidden, the gallery is made
	      		// invisible but keeps its space, and a login-required placeholder image is shown
	      		// in its place.
	      		android.content.DialogInterface.OnClickListener cancel = new android.content.DialogInterface.OnClickListener() {

	      			@Override
	      			public void onClick(DialogInterface dialog, int which) {
	      				dialog.cancel();
	      				View view = null;
	      				int imageId = 0;
	      				if ("savedProp".equalsIgnoreCase(tabId))
	      				{
	      					view = findViewById(R.id.savedProperties);
	      					imageId = R.drawable.home_nosave_listings_login;
	      				}
	      				else if ("savedSearch".equalsIgnoreCase(tabId))
	      				{
	      					view = findViewById(R.id.savedSearches);
	      					imageId = R.drawable.home_nosave_searches_login;
	      				}
	      				
	      				view.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
	      				view.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
	      				ImageView iv = (ImageView)view.findViewById(R.id.background_image_view);
	      				iv.setVisibility(View.VISIBLE);
      					iv.setImageResource(imageId);
	      				
	      				
	      			}
	      		};
	      		
	      		
	      		ProjectUtil.doAlertDialog("Please login to view your Favorites, Press OK to Login, Cancel to Continue", "Message", this, ok, cancel);
	      		
				
			}
		}
	}
	/**
	 * Dispatches on the tab id. Any other id, including closest, does nothing.
	 */
	private void updateTab( String tabId)
	{
		if ("savedProp".equalsIgnoreCase(tabId))
		{
			getSavedProperties();
		}
		else if ("savedSearch".equalsIgnoreCase(tabId))
		{
			getSavedSearches();
		}
	}
	//Redraw Tabs
	protected void updateTabHeaderColors(TabHost tabHost)
	{
		// Children are counted through getTabWidget but read from the view found by
		// android.R.id.tabs. Both refer to the TabHost's tab strip.
		int count = tabHost.getTabWidget().getChildCount();
		TabWidget tabWidget =  (TabWidget)tabHost.findViewById(android.R.id.tabs);
		for (int i=0;i <count;i++)
		{
				View tabView = tabWidget.getChildAt(i);
				TextView title =(TextView) tabView.findViewById(R.id.title);
				View layout = tabView.findViewById(R.id.titleLayout);
				View colorIndicator = tabView.findViewById(R.id.colorIndicator);
				// The selected tab gets a bold black title on white, with the brand's highlighted
				// color as its indicator strip; Color.parseColor throws if that string is not a
				// valid color. The other tabs get a plain gray look.
				if (i == tabHost.getCurrentTab())
				{
					title.setTypeface(Typeface.DEFAULT_BOLD);
					layout.setBackgroundColor(Color.WHITE);
					title.setTextColor(Color.BLACK);
					colorIndicator.setBackgroundColor(Color.parseColor(_brandConfig.getBrinfoXmlObject().getHighlightedColor()));
				}
				else
				{
					title.setTypeface(Typeface.DEFAULT);
					layout.setBackgroundColor(Color.LTGRAY);
					title.setTextColor(0xFF7F7F7F);
					colorIndicator.setBackgroundColor(Color.LTGRAY);
					
				}
			
		}
	}
	/**
	 * Each header is a separate inflation of home_screen_9_tab_headding. That layout must contain
	 * the title, titleLayout and colorIndicator views that updateTabHeaderColors looks up.
	 */
	private View getTabTitleView(String title)
	{
		View tabHeaddingView = View.inflate(this, R.layout.home_screen_9_tab_headding, null);
		TextView tv = (TextView)tabHeaddingView.findViewById(R.id.title);
		tv.setText(title);
		return 	tabHeaddingView;
		
	}

	/**
	 * Public with a single View parameter, the form Android uses for layout onClick handlers. The
	 * view's tag must hold a MenuItem, or the cast fails.
	 */
	public void handleAction(View view) {
		MenuItem selectedItem = (MenuItem) view.getTag();
		onClickAction(selectedItem);
	}

	/**
	 * The closest tab has three cases. With no results yet the search starts. With zero places the
	 * placeholder shows and the progress bar hides. Otherwise the pager is rebound to the results
	 * already held.
	 */
	@Override
	public void onResume() {
		super.onResume();
		closestPropertyViewPager = (ViewPager) findViewById(R.id.propGallery);
		if (results == null) {
			getNextPage();
		} else if (results.getTotalPlaces() < 1) {
			findViewById(R.id.closest).findViewById(R.id.background_image_view).
			setBackgroundResource(R.drawable.home_listings_placeholder);
			findViewById(R.id.closest).findViewById(R.id.progressBar).setVisibility(View.GONE);
			
		}
		else if (closestPropertyViewPager != null)
		{
			updateListings(results);
		}
		// A set fav_updated_flag drops the cached saved data, so the next saved-tab load fetches
		// it again.
		boolean updateFav = ProjectUtil.readPrefBoolParam(getApplication(), "fav_updated_flag");
		if (updateFav)
		{
			savedFavResponse = null;
		}
		//get the flag for updated tab after login
		if (tabtoUpdate != null && DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID))
		{
			// Second half of the login gate: the tab recorded by the OK button loads here once the
			// session id matches the secure one.
			updateTab(tabtoUpdate);
		}
	
	}

	/**
	 * The flyout observer gets the first chance to handle back. When it returns false, or no
	 * observer exists, the activity handles back as usual.
	 */
	@Override
	public void onBackPressed() {
		if (flyOutObserver!=null)
		{
			if (!flyOutObserver.onBackPressed())
			{
				super.onBackPressed();
			}
		}
		else
		{
		super.onBackPressed();
		}
		
	}

	/**
	 * Fills the six cells row by row, in list order. For a four-item list, r1c1 through r2c1 get
	 * items, while r2c2 and r2c3 get null and are hidden. Items past the sixth are ignored, and a
	 * null list fills no cell.
	 */
	private void buildHomeScreenMenuItems(List<MenuItem> menuItems) {
		// Get references for each menu item object
		findViewById(R.id.gridMenuLayout).setBackgroundColor(_brandConfig.getBackgroundColor2());
		View r1c1 = findViewById(R.id.r1c1);
		View r1c2 = findViewById(R.id.r1c2);
		View r1c3 = findViewById(R.id.r1c3);
		View r2c1 = findViewById(R.id.r2c1);
		View r2c2 = findViewById(R.id.r2c2);
		View r2c3 = findViewById(R.id.r2c3);

		int i = 0;
		MenuItem r1c1Item = null, r1c2Item = null, r1c3Item = null, r2c1Item = null, r2c2Item = null, r2c3Item = null;

		int len = (menuItems != null) ? menuItems.size() : 0;
		if (i < len) {
			r1c1Item = menuItems.get(i++);
		}
		if (i < len) {
			r1c2Item = menuItems.get(i++);
		}
		if (i < len) {
			r1c3Item = menuItems.get(i++);
		}
		if (i < len) {
			r2c1Item = menuItems.get(i++);
		}
		if (i < len) {
			r2c2Item = menuItems.get(i++);
		}
		if (i < len) {
			r2c3Item = menuItems.get(i++);
		}

		populateMenuItem(r1c1, r1c1Item);
		populateMenuItem(r1c2, r1c2Item);
		populateMenuItem(r1c3, r1c3Item);
		populateMenuItem(r2c1, r2c1Item);
		populateMenuItem(r2c2, r2c2Item);
		populateMenuItem(r2c3, r2c3Item);
	}

	/**
	 * A cell is shown only when it has both a MenuItem and an icon URL. Otherwise it is set
	 * INVISIBLE, so it still keeps its space in the grid.
	 */
	private void populateMenuItem(View menuUI, final MenuItem menuData) {
		if (menuData != null) {

			menuUI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs the tap under the item's name to Flurry and to the crash log, then
					// calls onClickActionWithoutLog with the item and that name.
					String menuLabel = menuData.getName();
					FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items",
							menuLabel);
					CrashReporter
							.logCrashLyticsLog("Menu Icon:" + menuLabel
									+ " pressed.");
					onClickActionWithoutLog(menuData, menuLabel);
				}
			});
			AQuery aq = new AQuery(menuUI);

			// Icons are a quarter of the device width. For example, a width of 1080 gives 270 by
			// 270, and the same size is sent to the server as both height and width.
			int imageSize = ProjectUtil.DEVICE_WIDTH / 4;

			View menuImage = menuUI.findViewById(R.id.menuImage);
			menuImage.getLayoutParams().width = imageSize;
			menuImage.getLayoutParams().height = imageSize;

			IconImage image = menuData.getIcon();
			String url = null;
			if (image != null) {
				url = image.getImageURL();
			}
			if (url != null) {
				// The t parameter carries the icon's last-modified value, so a changed value
				// yields a different URL, such as "&height=270&width=270&t=" followed by that
				// value.
				url += "&height=" + imageSize + "&width=" + imageSize + "&t=" + image.getLastModifed();
			}
			Log.i("Image Download", url + "");
			if (url != null) {
				AQuery menuItemAQ = aq.id(R.id.menuImage).progress(
						R.id.progressBarLayout);
				// Loads the icon through AQuery into menuImage while the progressBarLayout view
				// shows progress. Both boolean flags are passed as true.
				menuItemAQ.image(url, true, true);
				menuUI.setVisibility(View.VISIBLE);
			} else {
				menuUI.setVisibility(View.INVISIBLE);
			}
		} else {
			menuUI.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Delegates to the flyout. It does nothing until initBehaviours has created the observer.
	 */
	public void onContact(View v) {
		if (flyOutObserver != null) {
			flyOutObserver.onContact(v);
		}
	}
	/**
	 * java.util.Timer runs its task on its own thread, so the page change is posted with
	 * runOnUiThread. Only one timer exists at a time: a call while scroll is set does nothing, so
	 * repeated updateListings calls do not stack timers.
	 */
	private void setupScroll(int initialdelay)
	{
		CrashReporter.logCrashLyticsLog("Start scrolling images:");
		final TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count = closestPropertyAdapter.getCount();
						int currentItem = closestPropertyViewPager.getCurrentItem();
						// Wraps to the first page after the last. With 5 pages, page 4 goes to 0
						// and page 2 goes to 3.
						if (currentItem +1 >= count)
						{
							currentItem = 0;
						}
						else
						{
							++currentItem;
						}
						closestPropertyViewPager.setCurrentItem(currentItem);
						
					}
					
				});
				
			}
		};
		if ( scroll == null)
		{
			scroll = new Timer();
			// The first step comes after initialdelay milliseconds, then one step every 3000 ms at
			// a fixed rate.
			scroll.scheduleAtFixedRate(task, initialdelay, 3000);
		}
	}
	/**
	 * A cancelled Timer cannot be scheduled again. The field is therefore cleared, and the next
	 * setupScroll builds a new timer.
	 */
	private void stopScroll()
	{
		if( scroll != null)
		{
			scroll.cancel();
			scroll = null;
		}
			
	}

	public void closeMenu(View v) {
		if (flyOutObserver != null) {
			flyOutObserver.closeMenu(v);

		}

	}

	/**
	 * Opens whatever page the pager currently shows, not the clicked view. It does nothing until
	 * onResume or updateListings has found the pager.
	 */
	public void showDetails(View v) {
		if (closestPropertyViewPager != null)
		{
			stopScroll();
			handleItemSelect(closestPropertyViewPager.getCurrentItem());
		}

	}

	public void openMenu(View v) {
		if (flyOutObserver != null) {
			flyOutObserver.openMenu(v);
		}
	}

	/**
	 * Positions at or beyond getTotalPlaces are ignored. A place that reports needsData is filled
	 * by forwardFill inside a SearchRunnable showing a progress message, and then the details
	 * open; any other place opens at once.
	 */
	protected void handleItemSelect(int position) {
		if (position < results.getTotalPlaces()) {
			final AbstractPlace place = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:"
					+ place.getAddress());
			if (place != null && place.needsData()) {
				SearchRunnable runner = new SearchRunnable(HomeScreen9.this, 1, "Retrieving information...") {

					@Override
					protected void doneLoading() {
						showDetails(position, place);
					}

					@Override
					protected void doSearch() {
						place.forwardFill();
					}
				};
				runner.go();
			} else if (place != null) {
				showDetails(position, place);
			}
		}
	}
	
	
	/**
	 * A Property opens ResultDetail with the whole result set and the position, so that screen can
	 * page through them. Any other place opens AdvancedUIPropertyList on its own, under the
	 * locationlist key. The chacheParam extra names the DataDictionary key the next screen reads.
	 */
	public void showDetails(int position, AbstractPlace place)
	{
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window",
				"Selected", "Details");
		if (place instanceof Property) {
			DataDictionary.getInstance().putData("searchresults",
					results);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist",place);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}
	}

	/**
	 * Tapping anywhere on the header goes through onContact to the flyout observer.
	 */
	@Override
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
		hdr.setBackgroundColor(_brandConfig.getHeaderColor());
		setHeaderImage(hdr);
		hdr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeScreen9.this.onContact(v);
			}
		});
	}

	/**
	 * Uses the brand's header bitmap when there is one, and otherwise decodes the bundled
	 * login_header drawable. Nothing changes when the header view or the brand is null.
	 */
	protected void setHeaderImage(ViewGroup hdr) {
		if (hdr != null && _brandConfig != null) {
			Bitmap headerBitmap = _brandConfig.getHeaderImage();
			BitmapDrawable headerDrawable = null;
			if (headerBitmap != null) {
				headerDrawable = new BitmapDrawable(getResources(),
						headerBitmap);
			}

			// Use default logo
			if (headerDrawable == null) {
				headerBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.login_header);
				headerDrawable = new BitmapDrawable(getResources(),
						headerBitmap);
			}
			if (headerDrawable != null) {
				ImageView iv = (ImageView) hdr.findViewById(R.id.headerimage);
				iv.setImageDrawable(headerDrawable);
			}
		}
	}

	/**
	 * The runner is built once and reused. A call made while it is running does nothing, so a
	 * resume and a GPS fix that arrive close together start only one request.
	 */
	private void getNextPage() {
		if (searchThread == null) {
			searchThread = new SearchRunnable(this, 2, "", false) {
				@Override
				protected void doneLoading() {
					// Only a non-error result with at least one place is shown. Anything else
					// hides the progress bar and leaves the gallery invisible.
					if (results != null && !results.isError() && results.getTotalPlaces() > 0) {
						updateListings(results);
					}
					else
					{
						findViewById(R.id.dynamicListingsLayout).findViewById(R.id.progressBar).setVisibility(View.GONE);
						findViewById(R.id.dynamicListingsLayout).findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
					}

				}

				@Override
				protected void doSearch() {
					// Without a fix from onGPSUpdate, the best last known location is tried. With
					// no location at all, nothing is searched and results stays null, so the next
					// onGPSUpdate tries again.
					if (curentLocation == null && gpsManager != null) {
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen9.this);
					}
					if (curentLocation != null) {
						// The first call asks for page 0 into a new PlaceResults. Later calls ask
						// for currentPage + 1 and pass the same object; for example, after page 0
						// the next request is page 1.
						int page = 0;
						if (results == null) {
							results = new PlaceResults();
						} else {
							page = results.getCurrentPage() + 1;
						}
						// nearby search
						_server.search(16,page, results,resultsPerPage);
						// A failed first page leaves no results, so the next fix or resume tries again.
						if (page == 0 && results.isError()) {
							results = null;
						}
					}
				}
			};
		}
		if (searchThread != null && !searchThread.isRunning()) {
			searchThread.go();
		}

	}
	
	
	/**
	 * Builds a fresh adapter over the given results and restores the page the user was on, leaving
	 * a position of 0 alone. Auto-scroll then starts after 5000 ms.
	 */
	private void updateListings(PlaceResults results)
	{
		if (closestPropertyViewPager  == null)
		{
			closestPropertyViewPager = (ViewPager)findViewById(R.id.propGallery);
		}
		int currentPos = closestPropertyViewPager.getCurrentItem();
		closestPropertyAdapter = new HomeListingAdapter(HomeScreen9.this,
				results);
		findViewById(R.id.dynamicListingsLayout).findViewById(R.id.progressBar).setVisibility(View.GONE);
		closestPropertyViewPager.setVisibility(View.VISIBLE);  
		findViewById(R.id.dynamicListingsLayout).findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
		closestPropertyViewPager.setAdapter(closestPropertyAdapter);
		closestPropertyViewPager.invalidate();
		
		if( currentPos > 0 )
		{
			closestPropertyViewPager.setCurrentItem(currentPos);
		}
		setupScroll(5000);
		
		// Any touch on the pager stops auto-scroll. Returning false lets the ViewPager still
		// handle the swipe itself.
		closestPropertyViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopScroll();
				return false;
			}
		});
	}

	/**
	 * Stops the timer so it does not keep stepping the pager while the screen is paused.
	 * updateListings starts it again after a resume that has results.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.stopScroll();

	}

	/**
	 * Pages over the saved properties and inflates each page on demand. A tap on any page opens
	 * the pager's current item through onclickSavedProperties.
	 */
	class HomeFavListAdapter extends BasePageAdapter {
		private LayoutInflater inflater;
		private Activity act;
		private List<SavedProperty> propList;
		public HomeFavListAdapter(Activity act,List<SavedProperty> propList) {
			super();
			this.act = act;
			this.propList = propList;
		}

		@Override
		public int getCount() {
			return (propList != null) ? propList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The inflater is looked up once and kept for later pages.
			if (inflater == null) {
				inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View viewLayout = inflater.inflate(R.layout.location_item_v2_for_saved_list, container, false);
			viewLayout.setOnClickListener(onclickSavedProperties);
			populateSavedProperty(viewLayout, propList.get(position));
			container.addView(viewLayout);
			return viewLayout;
		}
		/**
		 * Returns null when there is no list. An index outside the list throws from List.get.
		 */
		public SavedProperty getItem(int index)
		{
			return (propList != null) ? propList.get(index) : null;
			
		}
		/**
		 * The tag set first is what editSaveListing and deleteListing read from the parent of the
		 * tapped button, so those buttons must be direct children of this page's root. No field is
		 * filled when the saved entry has no property.
		 */
		protected void populateSavedProperty(View convertView, SavedProperty listing) {
			convertView.setTag(listing);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView pricePercentage = (TextView) convertView.findViewById(R.id.pricePercentage);
			View pricePercentageLayout = convertView.findViewById(R.id.pricePercentageLayout);
			TextView street = (TextView) convertView.findViewById(R.id.street);
			TextView cityState = (TextView) convertView.findViewById(R.id.cityState);
			TextView listingId = (TextView) convertView.findViewById(R.id.listingId);
			TextView homeSize = (TextView) convertView.findViewById(R.id.homeSize);
			TextView beds = (TextView) convertView.findViewById(R.id.beds);
			TextView baths = (TextView) convertView.findViewById(R.id.baths);
			TextView lotSize = (TextView) convertView.findViewById(R.id.lotSize);
			TextView userNotes = (TextView) convertView.findViewById(R.id.userNotes);
			View lotSizeLayout = convertView.findViewById(R.id.lotSizeLayout);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			TextView propertyStatus = (TextView) convertView.findViewById(R.id.propertyStatus);
			View distanceLayout = convertView.findViewById(R.id.distanceLayout);

			View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
			TextView openHouseText = (TextView) convertView.findViewById(R.id.openHouseText);
			TextView newListingText = (TextView) convertView.findViewById(R.id.newListingText);

			// Result Lister
			View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
			TextView resultLister = (TextView) convertView.findViewById(R.id.ResultLister);
			ImageView brLogo = (ImageView) convertView.findViewById(R.id.ResultBRLogo);

			// The banners start hidden, and only the indicator loop further down turns them on.
			newListingText.setVisibility(View.GONE);
			openHouseLayout.setVisibility(View.GONE);
			pricePercentageLayout.setVisibility(View.GONE);

			com.lorranix.android.xml.Property xmlProperty = 
					listing.getProp();
			if ( xmlProperty != null )
			{

				userNotes.setText(listing.getName());
				AQuery aq = listAQ.recycle(convertView);
				
				Image listingImage = listing.getImage();
				if ( listingImage != null )
				{
					// The thumbnail is requested at half the device width with quality 0.5. For
					// example, a 1080-pixel screen asks for width 540.
					String url  = listingImage.getImageURL() +"&width=" + 
					ProjectUtil.DEVICE_WIDTH/2 + "&quality=0.5";
					
					Log.i("Image Download",url);	
					aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image( url  ,true,true);
				}
				DisplayAttributes displayAttrs = xmlProperty.getDisplayAttributes();
				// Each display value falls back to null when the property has no display
				// attributes. A null then selects the hidden or placeholder branch below.
				String priceStr = (displayAttrs != null) ? displayAttrs.getDisplayPrice() : null;
				String bedsStr = (displayAttrs != null) ? displayAttrs.getBeds() : null;
				String bathsStr = (displayAttrs != null) ? displayAttrs.getBaths() : null;
				String homeSizeStr = (displayAttrs != null) ? displayAttrs.getSqft() : null;
				String lotSizeStr = (displayAttrs != null) ? displayAttrs.getAcres() : null;
				String listingStatusStr = (displayAttrs != null) ? displayAttrs.getListingstatus() : null;
				
				ListingId listingIdData = (displayAttrs != null) ? displayAttrs.getListingid() : null;
				
				String distStr = xmlProperty.getDistance();
				String streetStr = xmlProperty.getStreet();
				String cityStateStr = xmlProperty.getCity() +", "+ xmlProperty.getState();
				String listingIdStr = null;
				if ( listingIdData != null )
				{
					// Joins the label and value with a space and adds a trailing space, giving
					// "label value ".
					listingIdStr = listingIdData.getLabel() +" "+ listingIdData.getValue() + " ";
				}
				
				if ( streetStr != null )
				{
					street.setText(streetStr);
					street.setVisibility(View.VISIBLE);
				}
				else
				{
					street.setVisibility(View.GONE);
				}
				if ( cityStateStr != null )
				{
					cityState.setText(cityStateStr);
					cityState.setVisibility(View.VISIBLE);
				}
				else
				{
					cityState.setVisibility(View.GONE);
				}
				if ( priceStr != null )
				{
					price.setText(priceStr);
					price.setVisibility(View.VISIBLE);
				}
				else
				{
					price.setVisibility(View.GONE);
				}

				if ( listingIdStr != null)
				{
					listingId.setText(listingIdStr);
					listingId.setVisibility(View.VISIBLE);
				}
				
				else
				{
					listingId.setVisibility(View.GONE);
				}

				// Missing beds, baths and size show "--" instead of being hidden, so those fields
				// keep their place.
				if ( bedsStr != null )
				{
					beds.setText(bedsStr);
				}
				else
				{
					beds.setText("--");
				}
				if ( bathsStr != null )
				{
					baths.setText(bathsStr);
				}
				else
				{
					baths.setText("--");
				}

				if ( homeSizeStr != null )
				{
					homeSize.setText(homeSizeStr);
				}
				else
				{
					homeSize.setText("--");
				}
				if ( lotSizeStr != null )
				{
					// Lot size gets an " ac" suffix, so "0.25" shows as "0.25 ac". Without a value
					// the whole lot-size row is hidden.
					lotSize.setText(lotSizeStr+ " ac" );
					lotSizeLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					lotSizeLayout.setVisibility(View.GONE);
				}

				if ( listingStatusStr != null )
				{
					propertyStatus.setText(listingStatusStr);
					propertyStatus.setVisibility(View.VISIBLE);
				}
				
				if ( distStr != null && distStr.length() >0 )
				{
					distance.setText(distStr);
					distanceLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					distanceLayout.setVisibility(View.GONE);
				}
				distanceLayout.setVisibility(View.GONE);
				Courtesy courtesy = xmlProperty.getCourtesy();
				String listerStr = null;
				if (  courtesy != null )
				{
					// The lister text is "label value". If it trims to empty, the courtesy row is
					// hidden.
					listerStr = courtesy.getLabel() +" "+ courtesy.getValue();
				}
				if ( listerStr != null && listerStr.trim().length() > 0)
				{
					resultLister.setText(listerStr);
					courtesyLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					courtesyLayout.setVisibility(View.GONE);
				}

				// disclaimer logo
				PropertyDetail propertyDetail = xmlProperty.getDetails();
				Disclaimer disclaimer = (propertyDetail != null) ? propertyDetail.getDisclaimer() : null;
				Image logo = (disclaimer != null) ? disclaimer.getLogo() : null;
				boolean logoinSearch = disclaimer != null && disclaimer.isLogoInSearchResult();
				// The disclaimer logo is fetched only when the disclaimer asks for it in search
				// results and has a logo. Its URL gets the suffix from ProjectUtil.getBRLogoSize.
				if (logoinSearch && logo != null   )
				{
					String brUrl = logo.getImageURL() +  ProjectUtil.getBRLogoSize();
					
					Log.i("Image Download",brUrl);	
					aq.id(R.id.ResultBRLogo).image(brUrl, true, true);
					
					brLogo.setVisibility(View.VISIBLE);
					// The logo shows even when there is no lister text.
					courtesyLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					aq.id(R.id.ResultBRLogo).gone();
				}
				// Updates
				Indicators indicators = xmlProperty.getIndicators();
				Collection<Indicator> listIndicators = (indicators != null) ? indicators.getIndicators() : null;
				if (listIndicators != null && listIndicators.size() > 0) {
					// Each indicator turns on its own banner: NL fills the new-listing text, PR
					// fills the price change row, and OH fills the open-house row. Other types are
					// ignored, and a repeated type overwrites the earlier text.
					for (Indicator indicator : listIndicators) {
						String indType = indicator.getType();
						if ("NL".equalsIgnoreCase(indType)) {
							newListingText.setText(indicator.getMessage());
							newListingText.setVisibility(View.VISIBLE);
						} else if ("PR".equalsIgnoreCase(indType)) {
							pricePercentageLayout.setVisibility(View.VISIBLE);
							PriceChange pc = indicator.getPchange();
							// The percentage is shown with a "%" suffix. Direction D picks the
							// price_down arrow, and any other value picks price_up.
							pricePercentage.setText(pc.getPercentChange() + "%");

							ImageView priceChangeIndicatorImage = (ImageView) pricePercentageLayout
									.findViewById(R.id.priceChangeIndicatorImage);
							priceChangeIndicatorImage
									.setImageResource(("D"
											.equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down
											: R.drawable.price_up));
							pricePercentageLayout.invalidate();
						} else if ("OH".equalsIgnoreCase(indType)) {
							openHouseText.setText(indicator.getMessage());
							openHouseLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// The icon shows only when the NOTIFICATIONS_ENABLED config value equals "true" in
				// any case, so a missing value hides it. When shown, it reflects whether the
				// entry's notification settings are active.
				if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED")))
				{
					convertView.findViewById(R.id.editNotification).setVisibility(View.GONE);
				}
				else
				{
					ImageView im = (ImageView) convertView.findViewById(R.id.editNotification);
					NotificationSettings notificationSettings = listing.getNotificationSettings();
					if (notificationSettings != null && notificationSettings.isActive())
					{
						im.setImageResource(R.drawable.notify);
					}
					else
					{
						im.setImageResource(R.drawable.notify_off);
					}
					im.setVisibility(View.VISIBLE);
				
				}
			}
		}

	}
	/**
	 * Runs the same login-gated load as switching to the tab, in the View-parameter form used by
	 * click handlers.
	 */
	public void getSaveListings(View v )
	{
		checkAndUpdateTabContent("savedProp");
	}
	public void getSaveSearches(View v )
	{
		
		checkAndUpdateTabContent("savedSearch");
		
		
	}
	/**
	 * Both saved tabs read the same response, so a fetch starts only when nothing is cached and no
	 * runner exists. With data cached, no runner is built and the else branch renders the data at
	 * once.
	 */
	private synchronized void getSavedProperties() {
		tabtoUpdate = null;
		final View savedPropertiesView = findViewById(R.id.savedProperties);
		if ( savedFavResponse == null && savePropThread == null )
		{
			savePropThread = new SearchRunnable(HomeScreen9.this, 2, "", false) {
	
				@Override
				protected void doneLoading() {
	
						updateFavListings(savedPropertiesView);
						savePropThread = null;	
				}
	
				@Override
				protected void doSearch() {
						// The single response carries the data for both saved tabs, which is why
						// getSavedSearches reads from the same field.
						savedFavResponse = _server.getSavedSearchListNew();
	
				}
			};
		}
		

		if (savePropThread != null && !savePropThread.isRunning()) {
			savePropThread.go();
			// The spinner is shown only when a fetch has actually started.
			savedPropertiesView.findViewById(R.id.progressBarSpinner).setVisibility(View.VISIBLE);	
			
		}
		else
		{
			updateFavListings(savedPropertiesView);
		}
	}

	/**
	 * Mirrors getSavedProperties but renders the search list. It shares the same cache and the
	 * same runner slot.
	 */
	private synchronized void getSavedSearches() {
		tabtoUpdate = null;
		final View savedSearchesView = findViewById(R.id.savedSearches);
		
		if ( savedFavResponse == null && savePropThread == null )
		{
			savePropThread = new SearchRunnable(HomeScreen9.this, 2, "", false) {
	
				@Override
				protected void doneLoading() {
					
						updateFavSearches(savedSearchesView);
						savePropThread = null;
				}
	
				@Override
				protected void doSearch() {
					savedFavResponse = _server.getSavedSearchListNew();
	
				}
			};
		}
		
		if (savePropThread != null && !savePropThread.isRunning()) {
			savePropThread.go();
			savedSearchesView.findViewById(R.id.progressBarSpinner).setVisibility(View.VISIBLE);
		} else {
			updateFavSearches(savedSearchesView);
		}
	}

	/**
	 * A missing or empty list hides the spinner and the gallery and shows the no-saved-listings
	 * image. Otherwise the list overload binds a new adapter.
	 */
	private void updateFavListings(final View view)
	{
		
		SavedData data =(savedFavResponse != null) ? savedFavResponse.getSaveddata() : null;
		List<SavedProperty> propList = (data != null) ? data.getPropertiesList() : null;
		if ( propList != null && propList.size() > 0 )
		{
			updateFavListings(propList);
			
		}
		else
		{
			view.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);	
			view.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView)view.findViewById(R.id.background_image_view);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.home_nosave_listings);
		}
		
	}
	/**
	 * Handles the empty case for searches the same way, with its own placeholder image.
	 */
	private void updateFavSearches(final View view)
	{
		SavedData data = (savedFavResponse != null) ? savedFavResponse.getSaveddata() : null;
		List<SavedSearch> searchList = (data != null) ? data.getSearchList() : null;
		if ( searchList != null && searchList.size() > 0 )
		{
			updateFavSearches(searchList);
			
		}
		else
		{
			view.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);	
			view.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView)view.findViewById(R.id.background_image_view);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.home_nosave_searches);
		}
		
	}
	
	
	/**
	 * Pages over the saved searches. A tap on any page opens the pager's current item through
	 * onclickSavedSearches.
	 */
	class HomeFavSearchAdapter extends BasePageAdapter {
		private LayoutInflater inflater;
		private Activity act;
		private List<SavedSearch> searchList; 
		public HomeFavSearchAdapter(Activity act,List<SavedSearch> searchList) {
			super();
			this.act = act;
			this.searchList = searchList;
		}

		@Override
		public int getCount() {
			return (searchList != null) ? searchList.size() : 0;
		}

		public SavedSearch getItem(int index)
		{
			return (searchList != null) ? searchList.get(index) : null;
			
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (inflater == null) {
				inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View viewLayout = inflater.inflate(	R.layout.home_saved_searches_item, container, false);
			viewLayout.setOnClickListener(onclickSavedSearches);
			populateSavedSearch(viewLayout, searchList.get(position));
			container.addView(viewLayout);
			return viewLayout;
		}
		/**
		 * The tag is read by editSavedSearch and deleteSearch through the parent of the tapped
		 * button. Each text view hides when its value is null, and the title2 label follows the
		 * filters text.
		 */
		public void populateSavedSearch(View adapterView,SavedSearch savedSearch) 
		{
			adapterView.setTag(savedSearch);
			TextView searchName = (TextView) adapterView.findViewById(R.id.searchName);
			TextView searchFilters = (TextView) adapterView.findViewById(R.id.searchFilters);
			TextView searchSummary = (TextView) adapterView.findViewById(R.id.searchSummary);

			String name = savedSearch.getName();
			String summary = savedSearch.getSummary();
			String refines = savedSearch.getSearchInfo();

			if (name != null) {
				searchName.setText(name);
				searchName.setVisibility(View.VISIBLE);
			} else {
				searchName.setVisibility(View.GONE);
			}
			if (summary != null) {
				searchSummary.setText(summary);
				searchSummary.setVisibility(View.VISIBLE);
			} else {
				searchSummary.setVisibility(View.GONE);
			}
			if (refines != null) {
				searchFilters.setText(refines);
				searchFilters.setVisibility(View.VISIBLE);
				adapterView.findViewById(R.id.title2).setVisibility(View.VISIBLE);
			} else {
				searchFilters.setVisibility(View.GONE);
				adapterView.findViewById(R.id.title2).setVisibility(View.GONE);
			}
			
			// Follows the same notification rule as saved properties, using this search's
			// settings.
			if ( !"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED")))
			{
				adapterView.findViewById(R.id.editNotification).setVisibility(View.GONE);
			}
			else
			{
				ImageView im = (ImageView) adapterView.findViewById(R.id.editNotification);
				NotificationSettings notificationSettings = savedSearch.getNotificationSettings();
				if (notificationSettings != null && notificationSettings.isActive())
				{
					im.setImageResource(R.drawable.notify);
				}
				else
				{
					im.setImageResource(R.drawable.notify_off);
				}
				im.setVisibility(View.VISIBLE);
			
			
			
			}

		}
		
	}
		/**
		 * The button's parent must be the page root tagged by populateSavedSearch. An untagged
		 * parent does nothing, and a tag of any other type fails the cast.
		 */
		public void editSavedSearch(View v) {

		if (v != null) {
			View parent = (View) v.getParent();
			Object tag = parent.getTag();
			if (tag != null) {
				SavedSearch search = (SavedSearch) tag;
				editFavSearch(search);
			}
		}

	}

	/**
	 * Sets the server's application to the search's type before EditSaveSearch opens. The search
	 * itself goes through DataDictionary under the savesearch key.
	 */
	private void editFavSearch(final SavedSearch search) {
		_server.setApplication(search.getApplicationType());
		
		DataDictionary.getInstance().putData("savesearch", search);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("chacheParam", "savesearch");
		ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "EditSaveSearch", params,false);

	}

	public void editSaveListing(View v) {

		if (v != null) {
			View parent = (View) v.getParent();
			Object tag = parent.getTag();
			if (tag != null) {
				SavedProperty property = (SavedProperty) tag;
				editFavListing(property);
			}
		}
	}
	/**
	 * Passes the saved property to EditSaveProperty through DataDictionary under the saveprop key.
	 */
	private void editFavListing(SavedProperty property)
	{
		DataDictionary.getInstance().putData("saveprop", property);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("chacheParam", "saveprop");
		ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "EditSaveProperty", params,false);
		
	}

	public void deleteSearch(View v) {
		if (v != null) {
			View parent = (View) v.getParent();
			Object tag = parent.getTag();
			if (tag != null) {
				SavedSearch search = (SavedSearch) tag;
				deleteFavSearch(search);
			}
		}
	}
	/**
	 * Deletes by name and application type, then clears the cached response so the reload below
	 * has to fetch. The server's response text is shown in a dialog, and OK returns the tab to its
	 * loading look before calling getSavedSearches.
	 */
	private void deleteFavSearch(final SavedSearch search) 
	{
		final View savedSearchesView = findViewById(R.id.savedSearches);
		SearchRunnable sr = new SearchRunnable(this,
				1, "Deleting...") {

			String response;

			@Override
			protected void doSearch() {
				response = _server.deleteSearch(search.getName(),
						search.getApplicationType());
				savedFavResponse = null;
			}

			@Override
			protected void doneLoading() {
				ProjectUtil.doAlertDialog(response, HomeScreen9.this,
							new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								savedSearchesView.findViewById(R.id.background_image_view)
												.setVisibility(View.VISIBLE);
								savedSearchesView.findViewById(R.id.propGallery).setVisibility(
												View.INVISIBLE);
								savedSearchesView.findViewById(R.id.progressBarSpinner).setVisibility(
												View.VISIBLE);
								getSavedSearches();
						}
						});
			}
		};
	
		sr.go();
	}	
	/**
	 * Does the same as deleteFavSearch for a saved listing, then reloads the saved-properties tab.
	 */
	private void deleteFavProperty(final SavedProperty property) 
	{
		final View favPropertyView = findViewById(R.id.savedProperties);
		SearchRunnable sr = new SearchRunnable(this,
				1, "Deleting...") {

			String response;

			@Override
			protected void doSearch() {
				response = _server.deleteListing(property.getName(),
						property.getApplicationType());
				savedFavResponse = null;
			}

			@Override
			protected void doneLoading() {
				ProjectUtil.doAlertDialog(response, HomeScreen9.this,
							new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								favPropertyView.findViewById(R.id.background_image_view)
												.setVisibility(View.VISIBLE);
								favPropertyView.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
								favPropertyView.findViewById(R.id.progressBarSpinner).setVisibility(
												View.VISIBLE);
								getSavedProperties();
						}
						});
			}
		};
	
		sr.go();
	}
	/**
	 * Reads the SavedProperty from the parent of the tapped button, where populateSavedProperty
	 * tagged it.
	 */
	public void deleteListing(View v) {
		if (v != null) {
			View parent = (View) v.getParent();
			Object tag = parent.getTag();
			if (tag != null) {
				SavedProperty property = (SavedProperty) tag;
				deleteFavProperty(property);
			}
		}
	}
	/**
	 * Loads the full property by id and wraps it in a one-place PlaceResults. ResultDetail can
	 * then open it at position 0 through the same searchresults key that showDetails uses.
	 */
	protected void handlePropertySelection(final SavedProperty propinfo) {
		final Property pinfo = new Property(false);
		pinfo.setId( propinfo.getProp().getPropId() );
		SearchRunnable sr = new SearchRunnable(HomeScreen9.this,
				1, "Retrieving Property...") {

			// This results shadows the activity's field, so opening a saved property leaves the
			// nearby listings untouched.
			PlaceResults results = null;
			@Override
			protected void doneLoading() {
				// When nothing was built, no screen opens.
				if ( results != null )
				{
					DataDictionary.getInstance().putData(
							"searchresults", results);
					Map<String, Object> extras = new HashMap<String, Object>();
					extras.put("searchpos", 0);
					extras.put("chacheParam",
							"searchresults");
					ProjectUtil.sendIntentWithFilters(HomeScreen9.this,
							"ResultDetail", extras,
							false);
				}
			}
			@Override
			protected void doSearch() 
			{
				
				pinfo.forwardFill();
				results = new PlaceResults();
				results.init(1 , 1, 7, 1);
				results.setTotalProperties(1);
				int images = pinfo.getImageCount();
				// The first image becomes the thumbnail. With no images, the thumbnail is null.
				pinfo.setThumbnail( (images > 0 )?  pinfo.getImageUrl(0) : null);
				results.setBrand(pinfo.getBrand());
				results.addPlace(pinfo);
					
			}
		};
		sr.go();
	}

	/**
	 * Sets the search's application and name on the server, then opens the search results in the
	 * view stored under the default_view_new preference.
	 */
	private void  handleSearchSelection(SavedSearch savedSearch)
	{
		_server.setApplication(savedSearch.getApplicationType());
		_server.setSavedSearchName(savedSearch.getName());		
		
		int defaultView = ProjectUtil.readPrefIntParam(HomeScreen9.this, "default_view_new");
		 
		ProjectUtil.callSearchResults(HomeScreen9.this, 7, defaultView);
	}
	
	/**
	 * Creates a new adapter each time, then shows the gallery and hides both the spinner and the
	 * placeholder.
	 */
	private void updateFavListings(List<SavedProperty> propList)
	{
		final View searchView = findViewById(R.id.savedProperties);
		ViewPager favListingViewPager = (ViewPager) searchView.findViewById(R.id.propGallery);
		PagerAdapter favListingAdapter = new HomeFavListAdapter(this,propList);
		favListingViewPager.setAdapter(favListingAdapter);	
		searchView.findViewById(R.id.propGallery).setVisibility(View.VISIBLE);
		searchView.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
		searchView.findViewById(R.id.background_image_view).setVisibility(View.GONE);
		
	}
	private void updateFavSearches(List<SavedSearch> searchList)
	{
		final View searchView = findViewById(R.id.savedSearches);
		ViewPager favSearchViewPager = (ViewPager) searchView.findViewById(R.id.propGallery);
		PagerAdapter favSearchAdapter = new HomeFavSearchAdapter(this,searchList);
		favSearchViewPager.setAdapter(favSearchAdapter);
		searchView.findViewById(R.id.propGallery).setVisibility(View.VISIBLE);
		searchView.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
		searchView.findViewById(R.id.background_image_view).setVisibility(View.GONE);

	}
	/**
	 * Builds one page per place in results, with the count taken from placeCount. Taps go through
	 * onclickCloseProperties.
	 */
	class HomeListingAdapter extends BasePageAdapter {
		private LayoutInflater inflater;
		private Activity _activity;
		private PlaceResults results;

		public HomeListingAdapter(Activity activity, PlaceResults results) {
			super();
			this._activity = activity;
			this.results = results;
		}

		@Override
		public int getCount() {
			return (results != null) ? results.placeCount() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			{
				// The inflater is fetched again for every page.
				inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View viewLayout = inflater.inflate(R.layout.location_item_v2, container, false);
				viewLayout.setOnClickListener(onclickCloseProperties);
				AbstractPlace place = results.getPlace(position);
				
				AQuery aq = listAQ.recycle(viewLayout);
			
				TextView price = (TextView) viewLayout.findViewById(R.id.price);
				TextView pricePercentage = (TextView) viewLayout.findViewById(R.id.pricePercentage);
				View pricePercentageLayout = viewLayout.findViewById(R.id.pricePercentageLayout);
				TextView street = (TextView) viewLayout.findViewById(R.id.street);
				TextView cityState = (TextView) viewLayout.findViewById(R.id.cityState);
				TextView listingId = (TextView) viewLayout.findViewById(R.id.listingId);
				TextView homeSize = (TextView) viewLayout.findViewById(R.id.homeSize);
				TextView beds = (TextView) viewLayout.findViewById(R.id.beds);
				TextView baths = (TextView) viewLayout.findViewById(R.id.baths);
				TextView lotSize = (TextView) viewLayout.findViewById(R.id.lotSize);
				View lotSizeLayout = viewLayout.findViewById(R.id.lotSizeLayout);
				TextView distance = (TextView) viewLayout.findViewById(R.id.distance);
				TextView propertyStatus = (TextView) viewLayout.findViewById(R.id.propertyStatus);
				View distanceLayout = viewLayout.findViewById(R.id.distanceLayout);

				View openHouseLayout = viewLayout.findViewById(R.id.openHouseLayout);
				TextView openHouseText = (TextView) viewLayout.findViewById(R.id.openHouseText);
				TextView newListingText = (TextView) viewLayout.findViewById(R.id.newListingText);

				// The new-listing banner keeps the red, green and blue of the header background
				// color but uses alpha 112 of 255, so it is partly see-through.
				int bg = _activity.getResources().getColor(R.color.app_header_background);
				int bannerColor = Color.argb(112, Color.red(bg), Color.green(bg), Color.blue(bg));
				newListingText.setBackgroundColor(bannerColor);

				// Result Lister
				View courtesyLayout = viewLayout.findViewById(R.id.courtesyLayout);
				TextView resultLister = (TextView) viewLayout.findViewById(R.id.ResultLister);
				ImageView brLogo = (ImageView) viewLayout.findViewById(R.id.ResultBRLogo);

				newListingText.setVisibility(View.GONE);
				openHouseLayout.setVisibility(View.GONE);
				pricePercentageLayout.setVisibility(View.GONE);

				// Builds the thumbnail URL from the place, at half the device width and quality
				// 0.5.
				String url  = place.getThumbnailUrl() + "&width="+ ProjectUtil.DEVICE_WIDTH/2  + "&quality=0.5";
				
				Log.i("Image Download",url);	
				aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).
				   image( url  ,true,true);
				
				DisplayAttributes displayAttrs = place.getDisplayAttr();
				String priceStr = (displayAttrs != null) ? displayAttrs.getDisplayPrice() : null;
				String bedsStr = (displayAttrs != null) ? displayAttrs.getBeds() : null;
				String bathsStr = (displayAttrs != null) ? displayAttrs.getBaths() : null;
				String homeSizeStr = (displayAttrs != null) ? displayAttrs.getSqft() : null;
				String lotSizeStr = (displayAttrs != null) ? displayAttrs.getAcres() : null;
				String listingStatusStr = (displayAttrs != null) ? displayAttrs.getListingstatus() : null;
				
				ListingId listingIdData = (displayAttrs != null) ? displayAttrs.getListingid() : null;
				
				String distStr = place.getDistance();
				String streetStr = place.getStreet();
				String cityStateStr = place.getCity() +", "+ place.getState();
				String listingIdStr = null;
				if ( listingIdData != null )
				{
					listingIdStr = listingIdData.getLabel() +" "+ listingIdData.getValue() + " ";
				}

				if ( streetStr != null )
				{
					street.setText(streetStr);
					street.setVisibility(View.VISIBLE);
				}
				else
				{
					street.setVisibility(View.GONE);
				}

				if ( cityStateStr != null )
				{
					cityState.setText(cityStateStr);
					cityState.setVisibility(View.VISIBLE);
				}
				else
				{
					cityState.setVisibility(View.GONE);
				}

				if ( priceStr != null )
				{
					price.setText(priceStr);
					price.setVisibility(View.VISIBLE);
				}
				else
				{
					price.setVisibility(View.GONE);
				}	

				if ( listingIdStr != null)
				{
					listingId.setText(listingIdStr);
					listingId.setVisibility(View.VISIBLE);
				}
				else
				{
					// Without a listing id, the field shows the place's own place count as units,
					// so 3 gives "3 Units". A count of zero hides the field.
					int  unit = (place != null) ? place.getTotalPlaces() : 0;
					if (unit > 0 )
					{
						listingId.setText(unit+" Units");
						listingId.setVisibility(View.VISIBLE);
					}
					else
					{
						listingId.setVisibility(View.GONE);
					}
				}
				if ( bedsStr != null )
				{
					beds.setText(bedsStr);
				}
				else
				{
					beds.setText("--");
				}

				if ( bathsStr != null )
				{
					baths.setText(bathsStr);
				}
				else
				{
					baths.setText("--");
				}

				if ( homeSizeStr != null )
				{
					homeSize.setText(homeSizeStr);
				}
				else
				{
					homeSize.setText("--");
				}

				if ( lotSizeStr != null )
				{
					lotSize.setText(lotSizeStr+ " ac" );
					lotSizeLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					lotSizeLayout.setVisibility(View.GONE);
				}

				if ( listingStatusStr != null )
				{
					propertyStatus.setText(listingStatusStr);
					propertyStatus.setVisibility(View.VISIBLE);
				}
				else
				{
					propertyStatus.setVisibility(View.GONE);
				}

				if ( distStr != null && distStr.length() >0 )
				{
					distance.setText(distStr);
					distanceLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					distanceLayout.setVisibility(View.GONE);
				}

				// When there is no lister text, the text is cleared as well as hidden.
				String listerStr = place.getLister();
				if (listerStr != null && listerStr.length() > 0) {
					resultLister.setText(listerStr);
					courtesyLayout.setVisibility(View.VISIBLE);
				} else {
					resultLister.setText("");
					courtesyLayout.setVisibility(View.GONE);
				}
				// The disclaimer logo is already a bitmap on the place, so it is set directly
				// instead of downloaded.
				if ( place.isShowDisclimerInSearch() && place.getDisclaimerLogo() != null )
				{
					brLogo.setImageBitmap(place.getDisclaimerLogo());
					brLogo.setVisibility(View.VISIBLE);
					courtesyLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					brLogo.setVisibility(View.GONE);
				}


				// Updates
				Indicators indicators =	place.getShortIndicators();
				Collection<Indicator> listIndicators = (indicators != null) ? indicators.getIndicators() : null;
				if (listIndicators != null && listIndicators.size() > 0) {
					// Handles indicators the same way as saved properties, using the place's short
					// indicators.
					for (Indicator indicator : listIndicators) {
						String indType = indicator.getType();
						if ("NL".equalsIgnoreCase(indType)) {
							newListingText.setText(indicator.getMessage());
							newListingText.setVisibility(View.VISIBLE);
						} else if ("PR".equalsIgnoreCase(indType)) {
							pricePercentageLayout.setVisibility(View.VISIBLE);
							PriceChange pc = indicator.getPchange();
							pricePercentage.setText(pc.getPercentChange() + "%");

							ImageView priceChangeIndicatorImage = (ImageView) pricePercentageLayout
									.findViewById(R.id.priceChangeIndicatorImage);
							priceChangeIndicatorImage
									.setImageResource(("D"
											.equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down
											: R.drawable.price_up));
							pricePercentageLayout.invalidate();
						} else if ("OH".equalsIgnoreCase(indType)) {
							openHouseText.setText(indicator.getMessage());
							openHouseLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				container.addView(viewLayout);
				return viewLayout;
			}

		}
	}

	/**
	 * Keeps the flyout's location current. While no results exist, it retries the nearby search
	 * now that a location may be available.
	 */
	@Override
	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);
		if (flyOutObserver!=null)
		{
			flyOutObserver.setCurrentLocation(location);
		}
		if (results == null)
		{
			getNextPage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	
	
	/**
	 * instantiateItem returns the inflated view itself as the page key, so isViewFromObject is an
	 * identity check, and destroyItem removes that view.
	 */
	abstract class BasePageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
