/*
 * Builds a branded home screen with a header bar, a fly-out side menu, a grid of menu icons taken
 * from the login response, and an auto-scrolling pager of nearby place listings.
 * continueBuildingUI sets the brand configuration and then calls setupScreen, which inflates the
 * layout and creates the fly-out observer that later methods depend on. Listings come from a
 * background SearchRunnable in getNextPage, started on resume or on a GPS update while no results
 * exist. Its doneLoading fills the pager through updateListings, which also starts a Timer that
 * moves one page every 3000 ms. The shared results field drives header branding, the wedge image,
 * the pager and the detail screen opened when a listing is tapped.
 */
package com.lorranix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorranix.android.addons.FlyOutObserver;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreen8 extends HomeActivity {
	/**
	 * Replaced on every updateListings call; the scroll task reads its count to know where to
	 * wrap.
	 */
	protected PagerAdapter adapter;

	AQuery listAQ;
	int backgroundColor;
	int textColor;
	/**
	 * Stays null until a first page loads without error. While it is null, onResume and
	 * onGPSUpdate start a search; once set, later searches add the next page to it.
	 */
	PlaceResults results = null;
	/**
	 * Created once and reused; getNextPage only calls go when it is not running, so a request that
	 * overlaps a running search is dropped.
	 */
	SearchRunnable searchThread = null;
	/**
	 * Non-null only while auto-scroll runs; setupScroll checks it so two timers never run at once.
	 */
	Timer scroll = null;
	private RefineSettings cities = null;
	private Spinner citySpinner;
	private ViewPager viewPager = null;
	FlyOutObserver flyOutObserver = null;

	@Override
	protected void continueBuildingUI() {
		listAQ = new AQuery(this);
		// Must be set before setupScreen, which reads its background colour straight away.
		_brandConfig = SearchProvider.getHomeBrand();
		setupScreen();
	}

	private void initBehaviours() {
		flyOutObserver = new FlyOutObserver(this, _server, curentLocation);
	}

	public void setupScreen() {
		setContentView(R.layout.home_layout_8);
		// The same tinted colour is applied to both the main area and the left drawer.
		int screenBgColor = ProjectUtil.adjustAlpha(
				_brandConfig.getBackgroundColor(), 34);
		findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
		findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);
		addHeaderBar();
		// Must come before flyOutObserver.buildMenuItems below. The observer takes curentLocation
		// as it stands now, and onGPSUpdate keeps it current later.
		initBehaviours();

		Response loginResponse = _server.getLoginServerResp();
		// A missing login response or main menu gives null lists: the fly-out receives null and
		// the grid is left empty.
		Menu mainMenu = loginResponse != null && loginResponse.getMainMenu() != null ? loginResponse.getMainMenu()
				.getMenu() : null;
		// segment "2" holds the side (fly-out) menu, segment "1" the home grid
		List<MenuItem> sideMenuItemList = mainMenu != null ? mainMenu
				.getMenuItemsBySegment("2") : null;
		List<MenuItem> mainMenuGridItemList = mainMenu != null ? mainMenu
				.getMenuItemsBySegment("1") : null;
		flyOutObserver.buildMenuItems(sideMenuItemList);
		buildHomeScreenMenuItems(mainMenuGridItemList);
	}

	private void initAngleResources() {
		// The brand returned with the search results takes priority over the home brand.
		BrandingInformation brinfo = results != null ? results.getBrand()
				: null;
		if (brinfo == null)
			brinfo = _brandConfig;

		AQuery aq = new AQuery(this);
		// Example: with device width 1080 and header height 300, the URL ends
		// "&width=1080&height=30", because (int)(300 * .1) is 30.
		StringBuilder url = new StringBuilder(DataProvider._baseUrl);
		url.append("Wedge?b=").append(brinfo.getBrandCode());
		url.append("&width=").append(ProjectUtil.DEVICE_WIDTH);
		url.append("&height=").append(
				(int) (ProjectUtil.getHeaderHeight() * .1));// 1/10th height

		aq.id(R.id.topAngleImage).image(url.toString(), true, true);
		Log.i("URL", url.toString());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Looked up on each resume. The nested branch starts a search when nothing is loaded yet,
		// shows the placeholder when there are zero places, and otherwise rebuilds the pager,
		// which restarts the timer that onPause stopped.
		viewPager = (ViewPager) findViewById(R.id.propGallery);
		if (results == null) {
			getNextPage();
		} else {
			if (results.getTotalPlaces() < 1) {
				findViewById(R.id.background_image_view).setBackgroundResource(
						R.drawable.home_listings_placeholder);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
			} else if (viewPager != null) {
				updateListings(results);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The fly-out observer handles back first; the activity acts only when it returns false.
		if (flyOutObserver.onBackPressed() == false)
			super.onBackPressed();
	}

	private void buildHomeScreenMenuItems(List<MenuItem> menuItems) {

		ViewGroup hsv = (ViewGroup) findViewById(R.id.menuItems);
		findViewById(R.id.menuItemsLayout).setBackgroundColor(Color.WHITE);
		// Clearing first means that rebuilding the grid does not duplicate icons.
		hsv.removeAllViews();
		// No grid menu in the login response leaves the grid empty.
		if (menuItems == null)
			return;

		for (final MenuItem item : menuItems) {
			View menuUI = View.inflate(this, R.layout.home_menu_item_v2, null);
			menuUI.findViewById(R.id.lineSeparator).setBackgroundColor(
					0x22000000);
			populateMenuItem(menuUI, item);
			hsv.addView(menuUI);
		}
	}

	private void populateMenuItem(View menuUI, final MenuItem menuData) {

		if (menuData != null) {
			menuUI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String menuLabel = menuData.getName();
					FlurryLogger.logFlurryEvent("01-Grid Menu",
							"Menu Items", menuLabel);
					CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel
							+ " pressed.");
					onClickActionWithoutLog(menuData, menuLabel);
				}
			});
			AQuery aq = new AQuery(menuUI);
			// Example: on a 1080 px wide device each icon is a 270 px square, and the same size is
			// sent in the image URL.
			int imageSize = ProjectUtil.DEVICE_WIDTH / 4;

			menuUI.findViewById(R.id.menuImage).getLayoutParams().width = imageSize;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().height = imageSize;

			String url = null;
			IconImage image = menuData.getIcon();
			if (image != null) {
				url = image.getImageURL();
			}

			// Adding the last-modified value to the URL gives a changed icon a different URL, so
			// the cached old image is not reused.
			if (url != null) {
				url = url + "&height=" + imageSize + "&width=" + imageSize
						+ "&t=" + image.getLastModifed();
			}
			Log.i("Image Download", "" + url);

			// Items without an icon URL become INVISIBLE, so they still take up their place in the
			// grid.
			if (url != null) {
				aq.id(R.id.menuImage).progress(R.id.progressBarLayout)
						.image(url, true, true);

				menuUI.setVisibility(View.VISIBLE);
			} else {

				menuUI.setVisibility(View.INVISIBLE);
			}
		} else {

			menuUI.setVisibility(View.INVISIBLE);
		}
	}

	public void onContact(View v) {
		if (flyOutObserver != null)
			flyOutObserver.onContact(v);
	}

	/**
	 * A new task is built on every call but is scheduled only when no timer exists. The first tick
	 * comes after initialdelay, then one every 3000 ms. Each tick is posted to the UI thread
	 * because the ViewPager must be changed there.
	 */
	private void setupScroll(int initialdelay) {
		CrashReporter.logCrashLyticsLog("Start scrolling images:");
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// advance one page, wrapping around to the first
						int count = adapter.getCount();
						int currentItem = viewPager.getCurrentItem();
						// Example: with 5 pages, item 4 goes to 0 and item 2 goes to 3.
						viewPager
								.setCurrentItem(currentItem + 1 >= count ? 0
										: currentItem + 1);
					}
				});
			}
		};
		if (scroll == null) {
			scroll = new Timer();
			scroll.scheduleAtFixedRate(tt, initialdelay, 3000);
		}
	}

	private void stopScroll() {
		if (scroll != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared to let
			// setupScroll create a new one.
			scroll.cancel();
			scroll = null;
		}
	}

	public void closeMenu(View v) {
		if (flyOutObserver != null)
			flyOutObserver.closeMenu(v);
	}

	public void showDetails(View v) {

		if (viewPager != null) {
			// Stopping first keeps the timer from changing the page while the current item is
			// being opened.
			stopScroll();
			handleItemSelect(viewPager.getCurrentItem());
		}
	}

	public void openMenu(View v) {

		if (flyOutObserver != null)
			flyOutObserver.openMenu(v);

	}

	protected void handleItemSelect(int position) {
		// The bound is getTotalPlaces rather than placeCount. A null place is skipped without any
		// action.
		if (position < results.getTotalPlaces()) {
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:"
					+ (p != null ? p.getAddress() : null));

			// Places that still need data are filled by forwardFill in the background, and the
			// details open in doneLoading once it finishes.
			if (p != null && p.needsData()) {
				SearchRunnable sr = new SearchRunnable(this,
						1, "Retrieving information...") {
					@Override
					protected void doneLoading() {
						showDetails(position, p);
					}

					@Override
					protected void doSearch() {
						p.forwardFill();
					}
				};
				sr.go();
			} else if (p != null) {
				showDetails(position, p);
			}
		}
	}

	public void showDetails(int position, AbstractPlace p) {
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window",
				"Selected", "Details");
		
		if (p instanceof Property) {
			// Data is handed over through DataDictionary, and the key is sent as the "chacheParam"
			// extra. A Property opens ResultDetail with the whole result set; any other place
			// opens AdvancedUIPropertyList with just that place.
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String,Object> extras = new HashMap<String,Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String,Object> extras = new HashMap<String,Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}
	}

	@Override
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
		setHeaderImage(hdr);

		hdr.findViewById(R.id.searchIcon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The category list holds the package name plus the template setting,
						// which is "0" when the config gives no value.
						AdvancedSearch.cleanRetainedValues();
						List<String> categoryList = new ArrayList<String>();
						categoryList.add(HomeScreen8.this.getPackageName());
						String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
						if (value == null)
							value = "0";
						categoryList.add(value);
						ProjectUtil.sendIntentWithFiltersAndCategory(
								HomeScreen8.this, "AdvancedSearch", null, null,
								categoryList, false);
						
					}
				});

		// A tap anywhere else on the header goes to onContact.
		hdr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeScreen8.this.onContact(v);
			}
		});
	}

	protected void setHeaderImage(ViewGroup hdr) {
		if (hdr != null) {
			BrandingInformation brandConfig = results != null ? results
					.getBrand() : null;
			if (brandConfig == null) {
				brandConfig = _brandConfig;
			}
			if (brandConfig != null) {
				hdr.setBackgroundColor(brandConfig.getHeaderColor());
				// A header colour that is not dark gets the dark icons, and a dark one gets the
				// light icons.
				if(ProjectUtil.isDarkColor(brandConfig.getHeaderColor())== false){
					((ImageView)findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_dark);
					((ImageView)findViewById(R.id.searchIcon)).setImageResource(R.drawable.search_mirror);
				} else {
					((ImageView)findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_light);
					((ImageView)findViewById(R.id.searchIcon)).setImageResource(R.drawable.search_mirror_white);
				}
				
				AQuery headerAQ = new AQuery(hdr);
				Bitmap bmp = brandConfig.getHeaderImage();

				// The master image is preferred over the plain image, and an in-memory bitmap
				// takes priority over either URL.
				BrandingInfo brinfo = brandConfig.getBrinfoXmlObject();
				BrandInfoImage brImage = brinfo != null ? brinfo
						.getMasterImage() : null;
				if (brImage == null && brinfo != null) {
					brImage = brinfo.getImage();
				}
				if (bmp != null) {
					headerAQ.id(R.id.headerimage).image(bmp);
				} else {
					String url = null;
					if (brImage != null) {
						url = brImage.getImageURLWithHeightAndWidth();
						url = url + "&timestamp=" + brImage.getLastModifed();
					}
					if (url != null) {
						Log.i("URL", url);
						// login_header is shown if the download fails.
						headerAQ.id(R.id.headerimage).image(url, true,
								true, 0, R.drawable.login_header);

					}
				}

			}
		}
	}

	private void getNextPage() {
		if (searchThread == null) {
			searchThread = new SearchRunnable(this,
					2, "", false) {

				@Override
				protected void doneLoading() {

					// Runs after each search: it refreshes the fly-out header and the wedge image,
					// then either fills the pager or hides it when there is an error or no places.
					if (flyOutObserver != null)
						flyOutObserver.updateFlyoutHeader();

					initAngleResources();
					if (results != null && results.isError() == false
							&& results.getTotalPlaces() > 0) {
						updateListings(results);
					} else {
						findViewById(R.id.progressBar).setVisibility(
								View.GONE);
						findViewById(R.id.propGallery).setVisibility(
								View.INVISIBLE);
					}

				}

				@Override
				protected void doSearch() {
					// With no location, no search runs and results stays null, so the next GPS
					// update calls getNextPage again.
					if (curentLocation == null && gpsManager != null) {
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen8.this);
					}
					// The first search asks for page 0; later ones ask for the current page plus
					// one, into the same results object.
					int page = 0;

					if (curentLocation != null) {
						if (results == null) {
							results = new PlaceResults();
						} else {
							page = results.getCurrentPage() + 1;
						}
						_server.search(16, page,
								results, resultsPerPage);
						// A failed first page leaves no results, so the next fix or resume tries again.
						if (page == 0 && results.isError())
							results = null;
					}

				}
			};
		}
		if (searchThread != null && !searchThread.isRunning()) {
			searchThread.go();
		}

	}

	private void updateListings(PlaceResults results) {

		if (viewPager == null)
			viewPager = (ViewPager) findViewById(R.id.propGallery);
		// The current position is kept so that rebuilding the adapter does not jump back to the
		// first page.
		int currentPos = viewPager.getCurrentItem();
		adapter = new HomeListingAdapter(this, results);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.propGalleryLayout).setBackgroundResource(
				android.R.color.transparent);
		viewPager.setAdapter(adapter);
		viewPager.invalidate();

		if (currentPos > 0) {
			viewPager.setCurrentItem(currentPos);
		}
		// Runs again so the header picks up the brand that came with the results.
		addHeaderBar();
		setupScroll(5000);
		// Any touch stops the timer. Auto-scroll starts again only when updateListings runs next.
		// The listener returns true only for ACTION_DOWN.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;

				stopScroll();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					consumed = true;
				}
				return consumed;
			}
		});
	}

	/**
	 * Shows one page per place. It keeps its own reference to the result set it was built with.
	 */
	class HomeListingAdapter extends PagerAdapter {
		private Activity _activity;
		private LayoutInflater inflater;
		private PlaceResults results;

		// constructor
		public HomeListingAdapter(Activity activity, PlaceResults results) {
			this._activity = activity;
			this.results = results;
		}

		@Override
		public int getCount() {
			return results != null ? results.placeCount() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the inflated view itself, which is why identity is enough here
			// and why destroyItem can remove it directly.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.home_location_item_v4,
					container, false);
			final AbstractPlace ap = results.getPlace(position);
			// Example: on a 1080 px device the thumbnail URL gets "&width=540&quality=0.5"
			// appended.
			String baseURL = ap.getThumbnailUrl() + "&width="
					+ ProjectUtil.DEVICE_WIDTH / 2 + "&quality=0.5";
			// Reuses the activity-level AQuery on this view instead of creating a new one for
			// every page.
			AQuery aq = listAQ.recycle(viewLayout);
			Log.i("Image Download", baseURL);

			TextView street = (TextView) viewLayout.findViewById(R.id.street);
			TextView cityState = (TextView) viewLayout
					.findViewById(R.id.cityState);
			TextView price = (TextView) viewLayout.findViewById(R.id.price);
			street.setText(ap.getStreet());
			cityState.setText(ap.getCity() + ", " + ap.getState());
			price.setText(ap.getPrice());
			aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout)
					.image(baseURL, true, true, 0, 0, new BitmapAjaxCallback() {

						@Override
						public void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							// The bitmap is set only when the download returns HTTP 200.
							if (status.getCode() == 200) {
								iv.setImageBitmap(bm);
							}
						}
					});
			container.addView(viewLayout);

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer while the screen is not visible; onResume restarts it through
		// updateListings.
		stopScroll();
	}

	@Override
	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);
		// The fly-out always gets the new location, but a search starts only while no results are
		// loaded.
		if (flyOutObserver != null)
			flyOutObserver.setCurrentLocation(location);
		if (results == null)
			getNextPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
