/*
 * Builds and runs a branded home screen with four parts: a navigation drawer whose menu and header
 * follow the brand configuration, a six-cell grid of menu icons, an address search field, and an
 * auto-scrolling gallery of nearby places. continueBuildingUI sets the shared AQuery and
 * _brandConfig, then setupScreen colors the views and calls addHeaderBar, showMenuItems,
 * setupAddressField and setupClosestProperties in that order. The results field is filled by
 * getNextPage's SearchRunnable and read by onResume, by the gallery click path through
 * handleItemSelect and showDetails, and by showInList and showInMap, which hand it to later
 * screens through DataDictionary. A Timer steps the gallery along until a touch, onPause or
 * showDetails stops it. A country, province and city chooser writes the chosen filters into
 * serverInputs, using dialogs and a spinner whose tag records the next step.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.SAListingsAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.SearchableAdapter;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.Country;
import com.lorranix.android.xml.CountryList;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.ProvienceState;
import com.lorranix.android.xml.ProvinceStateList;
import com.lorranix.android.xml.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Fields such as _brandConfig, _server, curentLocation, gpsManager, refineSettings, serverInputs,
 * countryCode, provinceParam, resources, resultsPerPage and TAG are not declared here and come
 * from HomeActivity or its ancestors, as do the continueBuildingUI, addHeaderBar and onGPSUpdate
 * hooks overridden below.
 */
public class HomeScreen5 extends HomeActivity {
	
	/**
	 * Nearby places loaded by getNextPage. Null means no page has loaded yet, and onResume and
	 * onGPSUpdate both use that to start a load.
	 */
	PlaceResults results = null;
	/**
	 * Created once by getNextPage and then reused, so a later call only restarts it when it is not
	 * already running.
	 */
	SearchRunnable searchThread = null;
	/**
	 * Auto-scroll timer. It is non-null only while scrolling is scheduled, which stops setupScroll
	 * from starting a second timer.
	 */
	Timer scroll = null;
	/**
	 * Current gallery adapter, rebuilt over results in onResume and after each load.
	 */
	SAListingsAdapter ga = null;
	/**
	 * Shared click handler for the drawer list. It must exist before buildListMenu attaches it,
	 * which is why showMenuItems creates it first.
	 */
	MenuAction actionListener = null;
	

	/**
	 * Activity-level AQuery that drawer list rows recycle for each convertView instead of creating
	 * a new one per row.
	 */
	AQuery listAQ;

	int textColor;
	int backgroundColor;

	/**
	 * Drawer holding the menu list. openMenu, closeMenu and onBackPressed act on it, and each
	 * checks for null first.
	 */
	private DrawerLayout					mDrawerLayout;

	
	
	/**
	 * Order matters here: drawer rows use listAQ and every coloring step reads _brandConfig, so
	 * both are set before setupScreen builds anything.
	 */
	@Override
	protected void continueBuildingUI() {
	
		listAQ = new AQuery(this);
		_brandConfig = SearchProvider.getHomeBrand();
		setupScreen();
	}
	
	/**
	 * The screen background is BackgroundColor2 and the divider color is TextColor2, each passed
	 * through ProjectUtil.adjustAlpha. Light or dark drawable variants are picked with
	 * isDarkColor. The four calls at the end must come after setContentView, since each looks up
	 * views in this layout.
	 */
	public void setupScreen() {
		setContentView(R.layout.home_layout_5);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
        	// This flag belongs to one listener instance. The GPS-disabled prompt appears on the
        	// first drawer opening while GPS is off, and not again until setupScreen installs a
        	// new listener.
        	boolean showGPSAlert = true;
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                
                if(showGPSAlert && !ProjectUtil.isGPSEnabled(HomeScreen5.this)){
                	ProjectUtil.showGPSDisabledAlertToUser(HomeScreen5.this);
                	showGPSAlert = false;
                }
            }

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
        });
        // A light header gets the dark drawer indicator so the indicator stays visible; a dark
        // header keeps the layout's default image.
        if(_brandConfig != null && !ProjectUtil.isDarkColor(_brandConfig.getHeaderColor())){
        	((ImageView)findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_dark);
        	
        }
     	
     	int screenBgColor = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor2(), 34f);
     	int lineColor = ProjectUtil.adjustAlpha(_brandConfig.getTextColor2(), 17f);
     	   
     	
     	findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
    	findViewById(R.id.search).setBackgroundColor(_brandConfig.getButtonsColor());
    	findViewById(R.id.homeHeaderLayout).setBackgroundColor(_brandConfig.getHeaderColor());
    	findViewById(R.id.searchBarLayout_ref).setBackgroundColor(_brandConfig.getHeaderColor());
    	// The show buttons sit on the screen background, so a dark background takes the plain
    	// drawables and a light one the _dark variants.
    	if(ProjectUtil.isDarkColor(screenBgColor)){
    		findViewById(R.id.showInList).setBackgroundResource(R.drawable.home_dyn_show_in_list);
    		findViewById(R.id.showInMap).setBackgroundResource(R.drawable.home_dyn_show_in_map);
    	} else{
    		findViewById(R.id.showInList).setBackgroundResource(R.drawable.home_dyn_show_in_list_dark);
    		findViewById(R.id.showInMap).setBackgroundResource(R.drawable.home_dyn_show_in_map_dark);
    	}
    	
    	findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);
    	findViewById(R.id.line1).setBackgroundColor(lineColor);
    	findViewById(R.id.line2).setBackgroundColor(lineColor);
    	findViewById(R.id.line3).setBackgroundColor(lineColor);
    	findViewById(R.id.line4).setBackgroundColor(lineColor);
    	findViewById(R.id.line5).setBackgroundColor(lineColor);
    	findViewById(R.id.line6).setBackgroundColor(lineColor);
    	findViewById(R.id.line7).setBackgroundColor(lineColor);
    	findViewById(R.id.line8).setBackgroundColor(lineColor);
    	findViewById(R.id.bottomLine).setBackgroundColor(lineColor);
    	
    	// Three of the lines are sized to a fifth of the device width; with DEVICE_WIDTH 1080 that
    	// is 216 px.
    	findViewById(R.id.line2).getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/5;
    	 findViewById(R.id.line4).getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/5;
    	 findViewById(R.id.line6).getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/5;
     	 addHeaderBar();
		 showMenuItems();
		 setupAddressField();
         setupClosestProperties();

	}

    /**
     * Both show buttons start hidden. onResume or the load's doneLoading makes them visible once
     * places exist.
     */
    private void setupClosestProperties() {
        ((TextView) findViewById(R.id.closestPropertyLabel)).setTextColor(_brandConfig.getTextColor());
        findViewById(R.id.showInMap).setVisibility(View.GONE);
        findViewById(R.id.showInList).setVisibility(View.GONE);
        findViewById(R.id.showInMap).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The gallery's selected position picks the place to open. -1 covers both a
                // missing gallery and AdapterView's no-selection value, and then the click does
                // nothing.
                Gallery g = (Gallery)findViewById(R.id.propGallery);
                int currentPos;
                if (g != null) {
                    currentPos = g.getSelectedItemPosition();
                } else {
                    currentPos = -1;
                }
                if (currentPos != -1) {
                    showInMap(currentPos);
                }
            }
        });
        findViewById(R.id.showInList).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Gallery g = (Gallery)findViewById(R.id.propGallery);
                int currentPos;
                if (g != null) {
                    currentPos = g.getSelectedItemPosition();
                } else {
                    currentPos = -1;
                }
                if (currentPos != -1) {
                    showInList(currentPos);
                }
            }
        });
    }

	/**
	 * Styles the search bar for the header color and wires the keyboard search. The country flag
	 * is shown only when the app config value INTERNATIONAL_APP is true.
	 */
	private void setupAddressField() {
		Button search = (Button) findViewById(R.id.search);

		EditText textInput = (EditText) findViewById(R.id.addressField);
		// White box on a dark header and black box on a light one, for contrast.
		if(ProjectUtil.isDarkColor(_brandConfig.getHeaderColor())){
			findViewById(R.id.searchBarLayout).setBackgroundResource(R.drawable.white_box);
		} else{
			findViewById(R.id.searchBarLayout).setBackgroundResource(R.drawable.black_box);
		}

		search.setBackgroundColor(_brandConfig.getButtonsColor());
		search.setTextColor(_brandConfig.getButtonsTextColor());

		textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions the event is null, hence the null check before reading the key
                // code. Either the Enter key or the search action runs onSearch(null).
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_SEARCH) {
                     
                        onSearch(null);
                }
                // Returning false leaves the editor's default handling in place after the search
                // starts.
                return false;
            }
        });


        // Boolean.parseBoolean gives false for a null value or for anything other than "true" in
        // any letter case, which hides the flag.
        boolean isInternational = Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));
        View internationalFlag = findViewById(R.id.countrySelect);
        if(isInternational){
        	internationalFlag.setVisibility(View.VISIBLE);
        }else{
        	internationalFlag.setVisibility(View.GONE);
        }
    }
    


	/**
	 * Handles three cases. With no results yet it starts a load. With an empty result it shows the
	 * placeholder. Otherwise it rebuilds the gallery adapter over the existing results, restores
	 * the earlier selection and restarts auto-scroll, which onPause had stopped.
	 */
	@Override
	public void onResume() {
		super.onResume();

		
		Gallery g = (Gallery)findViewById(R.id.propGallery);
		if (results == null) {
			getNextPage();
		} else if (results.getTotalPlaces() < 1) {
			findViewById(R.id.propGalleryLayout).setBackgroundResource(R.drawable.home_listings_placeholder);
			findViewById(R.id.progressBar).setVisibility(View.GONE);
		} else if (g != null) {
			findViewById(R.id.showInMap).setVisibility(View.VISIBLE);
                findViewById(R.id.showInList).setVisibility(View.VISIBLE);
			// Read before the new adapter is set, so the same position can be restored afterwards.
			int currentpos = g.getSelectedItemPosition();
			
			// Reuses the shared row layout but forces the thumbnail height from a dimension and
			// hides the open-house and courtesy rows for the gallery.
			ga = new SAListingsAdapter(results, _brandConfig, this, R.layout.home_location_item_v2){

				@Override
				protected void populateLayout(int position, View convertView, AQuery aq) {
				
					super.populateLayout(position, convertView, aq);
					View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
				 	  View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
				
				 	convertView.findViewById(R.id.ResultThumbnail).getLayoutParams().height = 
							(int) HomeScreen5.this.getResources().getDimension(R.dimen.home_search_list_thumb_height);
					
					openHouseLayout.setVisibility(View.GONE);
					courtesyLayout.setVisibility(View.GONE);
				}
			};
			g.setAdapter(ga);
			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					handleItemSelect(position);
				}
			});
			g.invalidate();
			g.setSelection(currentpos);
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
			g.setVisibility(View.VISIBLE);

			// The first step comes 5 s after resume. setupScroll does nothing if a timer already
			// exists.
			setupScroll(5000);

			// Any touch cancels auto-scroll until the next resume or load. Returning false lets
			// the gallery still handle the gesture.
			g.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					stopScroll();
					return false;
				}
			});
		}
	}
	
	/**
	 * Back closes an open drawer first, and leaves the activity only when the drawer is already
	 * shut.
	 */
	@Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * The login response carries the menu. Items in segment "1" fill the grid and items in segment
	 * "2" fill the drawer list. A missing level anywhere along the chain gives null lists.
	 */
	private void showMenuItems() {
		List<MenuItem> listSegmentMenuItems = null;

		Response loginResponse = _server.getLoginServerResp();
		MainMenu mainMenu = (loginResponse != null) ? loginResponse.getMainMenu() : null;
		Menu menu = (mainMenu != null) ? mainMenu.getMenu() : null;
		List<MenuItem> segmentOneMenuItems = (menu != null) ? menu.getMenuItemsBySegment("1") : null;
		if (menu != null) {
			listSegmentMenuItems = menu.getMenuItemsBySegment("2");
		}
		actionListener = new MenuAction();
		buildListMenu(listSegmentMenuItems);
		buildHomeScreenMenuItems(segmentOneMenuItems);
	}

	/**
	 * A null list leaves every cell empty. Only the first six items are used, in order, filling
	 * row 1 and then row 2.
	 */
	private void buildHomeScreenMenuItems(List<MenuItem> menuItems) {

		View r1c1 = findViewById(R.id.r1c1);
		View r1c2 = findViewById(R.id.r1c2);
		View r1c3 = findViewById(R.id.r1c3);

		View r2c1 = findViewById(R.id.r2c1);
		View r2c2 = findViewById(R.id.r2c2);
		View r2c3 = findViewById(R.id.r2c3);
		// tableRow2 is given full width and a height of getPixels(1).
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ProjectUtil.getPixels(1));
	    
	   findViewById(R.id.tableRow2).setLayoutParams(layoutParams);
	   
	  
	   
		int i = 0;
		int size = (menuItems != null) ? menuItems.size() : 0;

		// Each take advances i only while items remain. With four items, m1 to m4 are set and m5
		// and m6 stay null, so r2c2 and r2c3 end up invisible.
		MenuItem m1 = (i < size) ? menuItems.get(i++) : null;
		MenuItem m2 = (i < size) ? menuItems.get(i++) : null;
		MenuItem m3 = (i < size) ? menuItems.get(i++) : null;
		MenuItem m4 = (i < size) ? menuItems.get(i++) : null;
		MenuItem m5 = (i < size) ? menuItems.get(i++) : null;
		MenuItem m6 = (i < size) ? menuItems.get(i++) : null;

		populateMenuItem(r1c1, m1);
		populateMenuItem(r1c2, m2);
		populateMenuItem(r1c3, m3);
		populateMenuItem(r2c1, m4);
		populateMenuItem(r2c2, m5);
		populateMenuItem(r2c3, m6);
	}

	/**
	 * A cell is shown only when it has data and an icon URL; otherwise it becomes INVISIBLE, which
	 * keeps its space in the row, unlike GONE.
	 */
	private void populateMenuItem(View menuUI, final MenuItem menuData) {
		if (menuData != null) {
			menuUI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String menuLabel = menuData.getName();
					FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items", menuLabel);
        			CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
					onClickActionWithoutLog(menuData, menuLabel);
				}
			});
			AQuery aq = new AQuery(menuUI);
			// Icons are square at a fifth of the device width, and the same size is requested from
			// the server.
			int imageSize = ProjectUtil.DEVICE_WIDTH/5;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().width = imageSize;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().height = imageSize;
			IconImage image = menuData.getIcon();
			String url = (image != null) ? image.getImageURL() : null;
			if (url != null) {
			    // With a width of 1080, the URL gains &height=216&width=216&t= followed by the
			    // icon's last-modified value, so a changed icon gets a new URL.
			    url += "&height=" + imageSize + "&width=" + imageSize + "&t=" + image.getLastModifed();
			}
			
			Log.i("Image Download", "" + url);
			if (url != null) {
				// AQuery shows the progress view during the download, and the two true flags turn
				// on its memory and file caches.
				aq.id(R.id.menuImage).progress(R.id.progressBarLayout).image(url, true, true);
				menuUI.setVisibility(View.VISIBLE);
			} else {
				menuUI.setVisibility(View.INVISIBLE);
			}
		} else {
			menuUI.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills the drawer list and attaches actionListener. It then adds the branding image as a
	 * non-selectable footer and finally fills the drawer header.
	 */
	private void buildListMenu(List<MenuItem> menuItems) {
		ListView lv = (ListView) findViewById(R.id.menuList);
		lv.setAdapter(new MenuAdapter(menuItems, this, R.layout.home_menu_list_item) {

			@Override
			protected View populateView(int position, View convertView, ViewGroup parent) {
				// listAQ.recycle rebinds the shared AQuery to this row, so its id() lookups stay
				// within convertView.
				final AQuery aq = listAQ.recycle(convertView);
				final MenuItem item = (MenuItem) getItem(position);

				TextView menuLabel = (TextView) convertView.findViewById(R.id.menuItem);
				final ImageView iv = (ImageView) convertView.findViewById(R.id.menuIcon);
				View progressLayout = convertView.findViewById(R.id.progressLayout);
				menuLabel.setText(item.getName());
				menuLabel.setTextColor(_brandConfig.getTextColor2());
                final Image bimg = (item != null) ? item.getImage() : null;
				// The item is stored as the row tag, and MenuAction reads it back on click.
				convertView.setTag(item);

				// The icon stays hidden until the download callback shows it. Rows without an
				// image drop both the icon and its progress view.
				iv.setVisibility(View.INVISIBLE);
				if (bimg != null) {
					iv.getLayoutParams().width = HomeScreen5.this.getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_width) ;
					iv.getLayoutParams().height = HomeScreen5.this.getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_height) ;

					// The last-modified stamp is appended so a changed image gets a fresh URL.
					String url = bimg.getImageURLWithHeightAndWidth() + "&timeStamp=" + bimg.getLastModifed();
					Log.i("URL", url);
                    // no_photo is the fallback image. The override calls super.callback so AQuery
                    // sets the bitmap, then reveals the icon and hides the progress layout.
                    aq.id(R.id.menuIcon).progress(R.id.progressBarLayout).image(url, true, true, 0,
                            R.drawable.no_photo, new BitmapAjaxCallback() {
                                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                    super.callback(url, iv, bm, status);
                                    iv.setVisibility(View.VISIBLE);
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });
				} else {
					progressLayout.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}

				// Pressed rows take the header color. StateListDrawable uses the first state set
				// that matches.
				StateListDrawable stateDrawable = new StateListDrawable();
				stateDrawable.addState( new int[] { android.R.attr.stateNotNeeded }, new ColorDrawable(0xeeeeee ));
				stateDrawable.addState( new int[] { android.R.attr.state_pressed }, new ColorDrawable(_brandConfig.getHeaderColor()));
				convertView.setBackgroundDrawable(stateDrawable);

				return convertView;
			}
		});

		lv.setOnItemClickListener(actionListener);
		lv.setBackgroundColor(_brandConfig.getBackgroundColor2());

		// The footer image size comes from the flyout header dimensions; it is both requested from
		// the server and set on the view.
		int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
		int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
		View footer = View.inflate(this, R.layout.header_bar_no_back, null);
		footer.setBackgroundColor(_brandConfig.getHeaderColor());

		BrandingInfo brinfo = (_brandConfig != null) ? _brandConfig.getBrinfoXmlObject() : null;
		Image masterImage = (brinfo != null) ? brinfo.getMasterImage() : null;
		String masterImageUrl = (masterImage != null) ? masterImage.getImageURL() + "&width=" + width
				+ "&height=" + height : "";

		if (masterImageUrl != null) {
			Log.i("Image Download", masterImageUrl);
			new AQuery(footer).id(R.id.headerimage).image(masterImageUrl, true, true);
		}
		footer.findViewById(R.id.headerimage).getLayoutParams().width = width;
		footer.findViewById(R.id.headerimage).getLayoutParams().height = height;
		// The false flag makes the footer unselectable, so it sends no item clicks to MenuAction,
		// which expects a MenuItem tag.
		lv.addFooterView(footer, null, false);
		updateFlyoutHeader();
	}
	
	
	
	/**
	 * Fills the drawer header according to brand level. Level 4 shows the agent's name and photo
	 * from contact info. Level 1 asks the server for lead info at the current location and
	 * finishes in processGetLeadInfoResponse. Any other level shows the branding image. Both
	 * layouts start hidden so only the chosen one appears, and then the contact, email and text
	 * buttons of that layout are styled and shown or hidden.
	 */
	private void updateFlyoutHeader() {
		
		int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
		int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
		BrandingInfo brinfo = (_brandConfig != null) ? _brandConfig.getBrinfoXmlObject() : null;
		ContactInfo contactInfo = _brandConfig.getContactInfo();

		Image masterImage = (brinfo != null) ? brinfo.getMasterImage() : null;
		// The empty-string fallback is what AQuery receives when there is no master image.
		String url = (masterImage != null) ? masterImage.getImageURL() + "&width=" + width
				+ "&height=" + height : "";
		
		final View v = findViewById(R.id.home_left_drawer_header);
		v.setBackgroundColor(_brandConfig.getHeaderColor());
		TextView agentNameTV = (TextView) v.findViewById(R.id.agentName);
		ImageView agentPhoto = (ImageView) v.findViewById(R.id.agentPhoto);
		
		
		findViewById(R.id.agentPhotoLayout).setVisibility(View.GONE);
		findViewById(R.id.brandingHeaderLayout).setVisibility(View.GONE);
		
		 
 		if(ProjectUtil.isDarkColor(_brandConfig.getHeaderColor())){
 			((ImageView)findViewById(R.id.menu_close)).setImageResource(R.drawable.close_draw_indicator);
 		} else{
 			((ImageView)findViewById(R.id.menu_close)).setImageResource(R.drawable.close_draw_indicator_dark);
 		}
		
		View displayView = null;

		
		if (_brandConfig.getBrandLevel() == 4) {
			displayView = findViewById(R.id.agentPhotoLayout);
			displayView.setVisibility(View.VISIBLE);

			if (contactInfo != null) {
				agentNameTV.setText(contactInfo.getName());

				String photoURL = (contactInfo.getAgentPhoto() != null) ? contactInfo.getAgentPhoto().getImageURL()
						: null;

				// The photo is requested at getPixels(180) on each side and laid out at
				// getPixels(90).
				if (photoURL != null && photoURL.length() > 0) {

					photoURL += "&height=" + ProjectUtil.getPixels(180) + "&width=" + ProjectUtil.getPixels(180);
					Log.i("Image Download", photoURL);
					new AQuery(v).id(R.id.agentPhoto).image(photoURL, true, true);
					v.findViewById(R.id.agentPhoto).getLayoutParams().width = ProjectUtil.getPixels(90);
					v.findViewById(R.id.agentPhoto).getLayoutParams().height = ProjectUtil.getPixels(90);

				} else {
					new AQuery(v).id(R.id.agentPhoto).image(R.drawable.no_agent_photo);
				}

			} else {

				// Without contact info, the branding name stands in for the agent name and the
				// default photo is shown.
				agentNameTV.setText(brinfo.getName());
				new AQuery(v).id(R.id.agentPhoto).image(R.drawable.no_agent_photo);
			}
		}else if (_brandConfig.getBrandLevel() == 1) {
				displayView = findViewById(R.id.agentPhotoLayout);
				displayView.setVisibility(View.VISIBLE);
				
				// Blanked so that nothing from an earlier header shows while the lead request is
				// pending.
				agentPhoto.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				agentNameTV.setText("");
				// Lead info needs a position. Without one, headerIncomplete is set, and
				// onGPSUpdate calls this method again once a fix arrives.
				if(curentLocation != null){
					StringBuilder sb = new StringBuilder(DataProvider._baseUrl);
		     		sb.append("GetLeadInfo.action?outputType=LESS").append("&guid=").append(ProjectUtil.getGuid(this)).append("&sigapp=")
		     		  .append(ProjectUtil.getSignatureAppId(this))
		     		  .append("&origin=MAIN&showJSON=false")
		     		  .append("&latitude=").append(curentLocation.getLatitude())
		     		  .append("&longitude=").append(curentLocation.getLongitude());
		     		// The callback passes the header view v along, so the parsed lead branding is
		     		// stored on it as a tag, where onContact finds it.
		     		AjaxCallback<String> cb = new AjaxCallback<String>() {
		     			@Override
		     			public void callback(String url, String xml, AjaxStatus status) {
		     				processGetLeadInfoResponse(xml, status, v);
		     			};
		     		};
		     		_server.doAQGet(this, sb, String.class, cb);
				}else{
	        		headerIncomplete = true;
				}
		}else {
			displayView = findViewById(R.id.brandingHeaderLayout);
			displayView.setVisibility(View.VISIBLE);
			new AQuery(this).id(R.id.headerImage).image(url, true, true);
		}

		// displayView is whichever header layout was made visible, so these buttons are the ones
		// inside it.
		Button contactBtn = (Button) displayView.findViewById(R.id.contact);
		Button emailBtn = (Button) displayView.findViewById(R.id.email);
		Button textBtn = (Button) displayView.findViewById(R.id.text);

		contactBtn.setTextColor(_brandConfig.getHeaderTextColor());
		emailBtn.setTextColor(_brandConfig.getHeaderTextColor());
		textBtn.setTextColor(_brandConfig.getHeaderTextColor());
		agentNameTV.setTextColor(_brandConfig.getHeaderTextColor());
		
		if(ProjectUtil.isDarkColor(_brandConfig.getHeaderColor())){
			displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.white_box);	
			displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.white_box);	
			displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.white_box);		
		} else{
			displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.black_box);	
			displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.black_box);	
			displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.black_box);			
		}
		
		// The phone comes from contact info and falls back to the brand number. The call row
		// appears for any non-empty result.
		ContactInfo ci = (_brandConfig != null) ? _brandConfig.getContactInfo() : null;
		String phone = (ci != null) ? ci.getPhone() : null;
		if (phone == null) {
			phone = _brandConfig.getBrandNumber();
		}

		if (phone != null && phone.length() > 0) {
			displayView.findViewById(R.id.contactLayout).setVisibility(View.VISIBLE);
		} else {
			displayView.findViewById(R.id.contactLayout).setVisibility(View.GONE);
		}

		// The text row needs all three conditions: brand level 4, AGENT_CONTACT_SMS set to true in
		// any letter case, and a non-empty phone.
		if (_brandConfig.getBrandLevel() == 4
				&& "true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("AGENT_CONTACT_SMS"))
				&& (phone != null && phone.length() > 0)) {
			displayView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
		} else {
			displayView.findViewById(R.id.textLayout).setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * The lead's branding is kept apart from _brandConfig, so parsing a lead response never
	 * changes the screen's own branding. The result is kept only as the header view's tag.
	 */
	private void processGetLeadInfoResponse(String xml, AjaxStatus status, View view){
		// displayView must be set on every path, because the code after the try reads it. Both try
		// branches set it, and so does the catch.
		View displayView = null;
		int height, width;
		String phone = null;
		BrandingInformation leadBrandConfig = null;
		try {
            Serializer serializer = new Persister();
            // Simple XML's Persister parses the raw response. A body that cannot be parsed throws
            // and lands in the catch.
            Response searchResponse = serializer.read(Response.class, xml);
            BrandingInfo brinfo = searchResponse.getBrinfo();
             leadBrandConfig= new BrandingInformation(brinfo); 
             ContactInfo cinfo = leadBrandConfig.getContactInfo();
             phone = (cinfo != null) ? cinfo.getPhone() : null;
             String email = (cinfo != null) ? cinfo.getEmail() : null;
             
             view.setBackgroundColor(leadBrandConfig.getHeaderColor());
             
             // Only a phone longer than 9 characters replaces the lead's brand phone: a
             // 10-character number qualifies and a 9-character one does not. The phone variable
             // keeps the parsed value either way and still drives the contact row below.
             if (phone != null && phone.length() > 9){
                 leadBrandConfig.setBrandPhone(phone);
             }
             if(email != null && email.length() > 0){
            	 leadBrandConfig.setEmail(email);
             }
             String name = (cinfo != null) ? cinfo.getName() : null;
             if(name != null && name.length() > 0){
            	 leadBrandConfig.setBrandName(name);
		         TextView agentNameTV = (TextView) view.findViewById(R.id.agentName);
		         agentNameTV.setText(name);
		         agentNameTV.setTextColor(leadBrandConfig.getTextColor2());
             }
			
			findViewById(R.id.agentPhotoLayout).setVisibility(View.GONE);
			findViewById(R.id.brandingHeaderLayout).setVisibility(View.GONE);
            
			if(ProjectUtil.isDarkColor(leadBrandConfig.getHeaderColor())){
	 			((ImageView)findViewById(R.id.menu_close)).setImageResource(R.drawable.close_draw_indicator );
	 		} else{
	 			((ImageView)findViewById(R.id.menu_close)).setImageResource(R.drawable.close_draw_indicator_dark );
	 		}
			
       			if (leadBrandConfig.getBrandLevel() == 4) {
       				displayView = findViewById(R.id.agentPhotoLayout);
       				displayView.setVisibility(View.VISIBLE);
				
       				// With no agent photo entry, the image is left as it was; a photo entry
       				// without a URL shows the app icon.
       				Image iconImage = (cinfo != null) ? cinfo.getAgentPhoto() : null;
       				if (iconImage != null) {
	       				String imageUrl = iconImage.getImageURL();
	       				if (imageUrl != null) {
				   			imageUrl += "&height=" + ProjectUtil.getPixels(180) + "&width=" + ProjectUtil.getPixels(180);
				   			Log.i("Image Download", imageUrl);
				   			new AQuery(view).id(R.id.agentPhoto).image(imageUrl, true, true);
	       				} else {
			   				new AQuery(view).id(R.id.agentPhoto).image(R.drawable.icon);
	       				}
       				}
       			} else {
       				displayView = findViewById(R.id.brandingHeaderLayout);
       				displayView.setVisibility(View.VISIBLE);

       				height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
       				width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
       				String url;
       				Image headerImage = (brinfo != null) ? brinfo.getMasterImage() : null;
       				String headerURL = (headerImage != null) ? headerImage.getImageURL() : null;
       				// The header image is requested at double the dimensions; with a 300 px width,
       				// the URL asks for 600.
       				url = (headerURL != null) ? headerURL + "&width="
       					+ (width * 2) + "&height=" + (height * 2) : null;
       				// If the parsed branding has no master image, the lead config's branding is
       				// tried next, and the last fallback is an empty URL.
       				if (url == null) {
           			BrandingInfo bi = (leadBrandConfig != null) ?
           							  leadBrandConfig.getBrinfoXmlObject() : null;
           			Image masterImage = (bi != null) ? bi.getMasterImage() : null;
           			url = (masterImage != null) ? masterImage.getImageURL() + "&width="
           							+ (width * 2) + "&height=" + (height * 2) : "";
       				}
		
       				new AQuery(this).id(R.id.headerImage).image(url, true, true);
       			}
       		} catch (Exception e) {
       			// Any failure lands here, including one after leadBrandConfig was built. The
       			// bitmap from getHeaderImage is set directly instead of being downloaded.
       			Log.i(TAG, e.toString());
       			// fall back to the screen's branding when the response could not be parsed
       			if (leadBrandConfig == null) {
       				leadBrandConfig = _brandConfig;
       			}
       			findViewById(R.id.agentPhotoLayout).setVisibility(View.GONE);
       			displayView = findViewById(R.id.brandingHeaderLayout);
       			displayView.setVisibility(View.VISIBLE);
       			height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
       			width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
       			ImageView iv = (ImageView) displayView.findViewById(R.id.headerImage);
       			iv.getLayoutParams().width = width;
       			iv.getLayoutParams().height = height;
       			iv.setImageBitmap(leadBrandConfig.getHeaderImage());
	    	}

	        Button contactBtn = (Button) displayView.findViewById(R.id.contact);
	        Button emailBtn = (Button) displayView.findViewById(R.id.email);
	        Button textBtn = (Button) displayView.findViewById(R.id.text);

	        contactBtn.setTextColor(leadBrandConfig.getTextColor2());
	        emailBtn.setTextColor(leadBrandConfig.getTextColor2());
	        textBtn.setTextColor(leadBrandConfig.getTextColor2());
	        
	        // The boxes sit on the header colour, so their contrast follows it, as in
	        // updateFlyoutHeader.
	        if(ProjectUtil.isDarkColor(leadBrandConfig.getHeaderColor())){
				displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.white_box);	
				displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.white_box);	
				displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.white_box);		
			} else{
				displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.black_box);	
				displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.black_box);	
				displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.black_box);			
			}

	        // When parsing failed, phone is still null, so the brand number of whichever config is
	        // in use decides.
	        if (phone == null) {
	            phone = leadBrandConfig.getBrandNumber();
	        }
	        if (phone != null && phone.length() > 0) {
	        	displayView.findViewById(R.id.contactLayout).setVisibility(View.VISIBLE);
	        } else {
	        	displayView.findViewById(R.id.contactLayout).setVisibility(View.GONE);
	        }
	        if (leadBrandConfig.getBrandLevel() == 4
	                && "true".equalsIgnoreCase(
	                        ProjectUtil.APP_CONFIG.getValue("AGENT_CONTACT_SMS"))
	                && (phone != null && phone.length() > 0)) {
	        	displayView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
	        } else {
	        	displayView.findViewById(R.id.textLayout).setVisibility(View.GONE);
	        }
	       	// The view is home_left_drawer_header, as passed by updateFlyoutHeader; onContact
	       	// reads this tag from it.
	       	view.setTag(leadBrandConfig);
	}


	
	/**
	 * Shared click handler for the header's buttons, dispatched by view id. Any other id, or a
	 * null view (id -1), opens the general contact dialog. It prefers the lead branding stored as
	 * the drawer header's tag and otherwise uses the screen's branding.
	 */
	public void onContact(View v){
		int id = (v != null) ? v.getId() : -1;
		Object tag = findViewById(R.id.home_left_drawer_header).getTag();
		BrandingInformation brandConfig;
		if (tag != null && tag instanceof BrandingInformation) {
			brandConfig = (BrandingInformation)tag;
		} else {
			brandConfig = _brandConfig;
		}
		
		ContactInfo cinfo = (brandConfig != null) ? brandConfig.getContactInfo() : null;
		String contactNumber = (cinfo != null) ? cinfo.getPhone() : null;
		// The phone falls back to the brand number, matching the visibility rule in
		// updateFlyoutHeader.
		if (contactNumber == null) {
			contactNumber = brandConfig.getBrandNumber();
		}
	
		if (id == R.id.contact) {
			ProjectUtil.doPhoneCall(contactNumber, null, this, brandConfig, "F");
			
		} else if (id == R.id.email) {
			ProjectUtil.emailRealtor(this, null, "etype=I",brandConfig.getEmail(),
					"0", brandConfig, "F");
		} else if (id == R.id.text) {
			ProjectUtil.textRealtor(this, "etype=I",null, brandConfig, "F");
		} else {
			ProjectUtil.displayContactDialog(this, brandConfig, null, "etype=I", "F");
		}
	}

	/**
	 * initialdelay is the delay in ms before the first step, and later steps come every 3000 ms.
	 * setupScroll(5000) moves the gallery at 5 s, 8 s, 11 s and so on. TimerTask runs on the
	 * Timer's thread, so the gallery is touched only through runOnUiThread.
	 */
	private void setupScroll(int initialdelay) {

		// Each tick posts to the UI thread, because views may only be changed there.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				HomeScreen5.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Gallery g = (Gallery) findViewById(R.id.propGallery);
						int pos = g.getSelectedItemPosition();
						// At or past the last place, the selection jumps to 0 before the right
						// step. With no results the bound is -1, so every tick resets to 0.
						if (pos >= ((results != null) ? results.placeCount() : 0) - 1) {
							g.setSelection(0);
						}
						// Simulates a D-pad right press, so the Gallery moves by one item through
						// its own key handling.
						g.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
				});

			}
		};

		// A new Timer is made for each start, because a cancelled java.util.Timer cannot take new
		// tasks. The fixed rate keeps 3000 ms between task starts.
		if (scroll == null) {
			scroll = new Timer();
			scroll.scheduleAtFixedRate(timerTask, initialdelay, 3000);
		}

	}
	
	/**
	 * Cancelling and nulling together let the next setupScroll start a fresh timer.
	 */
	private void stopScroll() {
		if (scroll != null) {
			scroll.cancel();
			scroll = null;
		}
	}
	
	/**
	 * Its signature fits a View click handler; it closes any open drawer.
	 */
	public void closeMenu(View v) {
		if(mDrawerLayout != null){
			mDrawerLayout.closeDrawers();
		}
	}
	
	/**
	 * Opens the currently selected gallery place. Auto-scroll is stopped first, so the selection
	 * cannot move before it is read.
	 */
	public void showDetails(View v) {
		stopScroll();
		Gallery gal = (Gallery) findViewById(R.id.propGallery);
		handleItemSelect(gal.getSelectedItemPosition());
	}
	
	/**
	 * Opens the left drawer. onBackPressed checks Gravity.START, which is the left edge in
	 * left-to-right layouts.
	 */
	public void openMenu(View v) {
		if(mDrawerLayout != null){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
	

	
	/**
	 * Places flagged by needsData are filled by p.forwardFill inside a SearchRunnable, with
	 * showDetails in doneLoading; complete places open straight away, and a null place does
	 * nothing.
	 */
	protected void handleItemSelect(int position) {

		// Nothing before the first page. Callers pass gallery positions, which are not negative once
		// a selection exists.
		if (results != null && position < results.getTotalPlaces()) {
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:" + ((p != null) ? p.getAddress() : null));
			if (p != null && p.needsData()) {
				SearchRunnable sr = new SearchRunnable(HomeScreen5.this, 1,
						"Retrieving information...", false) {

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

	/**
	 * The next screen reads its data back from DataDictionary using the key passed as chacheParam.
	 * Properties open ResultDetail with the whole result set and searchpos as the index. Other
	 * places open AdvancedUIPropertyList with just that place.
	 */
	public void showDetails(int position, AbstractPlace p) {
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");
		if (p instanceof Property) {
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);

		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}

	}

	/**
	 * A click on the header opens the contact dialog with the screen's branding, passing "M" where
	 * onContact passes "F".
	 */
	@Override
	protected void addHeaderBar() {

		ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
		
		setHeaderImage(hdr);
		hdr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ProjectUtil.displayContactDialog(HomeScreen5.this, _brandConfig, null, "etype=I", "M");
				
			}
		});
		
	}

	/**
	 * Uses the master image and falls back to the plain branding image. With neither, the URL is
	 * null. login_header is given to AQuery as the fallback image.
	 */
	protected void setHeaderImage(ViewGroup hdr) {
		if (hdr != null && _brandConfig != null) {
			AQuery headerAQ = new AQuery(this);
			BrandingInfo brinfo = _brandConfig.getBrinfoXmlObject();
			BrandInfoImage masterImage = (brinfo != null) ? brinfo.getMasterImage() : null;
			if (masterImage == null && brinfo != null) {
				masterImage = brinfo.getImage();
			}
			String url;
			url = (masterImage != null) ? masterImage.getImageURLWithHeightAndWidth() + "&timestamp=" + masterImage.getLastModifed()
					: null;
			Log.i("URL", "" + url);
			headerAQ.id(R.id.headerimage).image(url, true, true, 0, R.drawable.login_header);
		}
	}
	
	/**
	 * searchThread is built once. Its doSearch loads into the shared results, and its doneLoading
	 * shows either the empty state or the gallery. go is called only when the thread is not
	 * already running, so repeated calls from onResume and onGPSUpdate do not overlap.
	 */
	private void getNextPage() {
		if (searchThread == null) {
			searchThread = new SearchRunnable(this, 2, "", false) {

				@Override
				protected void doneLoading() {
					// An error or zero places hides the show buttons and the progress bar, and
					// leaves the gallery invisible.
					if (results == null || results.isError() || results.getTotalPlaces() < 1) {
                    	findViewById(R.id.showInMap).setVisibility(View.GONE);
                    	findViewById(R.id.showInList).setVisibility(View.GONE);
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
					} else {
						Gallery gal = (Gallery)findViewById(R.id.propGallery);
						int currentPos = gal.getSelectedItemPosition();
						findViewById(R.id.showInMap).setVisibility(View.VISIBLE);
                        findViewById(R.id.showInList).setVisibility(View.VISIBLE);
						ga = new SAListingsAdapter(results, _brandConfig, HomeScreen5.this, 
								R.layout.home_location_item_v2) {
							@Override
							protected void populateLayout(int position, View convertView, AQuery aq) {
								super.populateLayout(position, convertView, aq);
								
								View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
							 	  View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
							
							 	 convertView.findViewById(R.id.ResultThumbnail).getLayoutParams().height = 
										(int) HomeScreen5.this.getResources().getDimension(R.dimen.home_search_list_thumb_height);
								openHouseLayout.setVisibility(View.GONE);
								courtesyLayout.setVisibility(View.GONE);
							}
						};
						gal.setAdapter(ga);
						gal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								handleItemSelect(position);
							}
						});
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						gal.setVisibility(View.VISIBLE);
						findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
						// Position 0 needs no restore; a positive position is carried across the
						// adapter swap.
						if (currentPos > 0) {
							gal.setSelection(currentPos);
						}
						setupScroll(5000);
						gal.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								stopScroll();
								return false;
							}
						});
					}
				}
				@Override
				protected void doSearch() {
					// Falls back to the best last known location when no fix has arrived yet.
					if (curentLocation == null && gpsManager != null) {
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen5.this);
					}
					// Without any location nothing is searched and results stays as it was;
					// onGPSUpdate tries again on the next fix while results is still null.
					if (curentLocation != null) {
						// The first call starts at page 0 with a new PlaceResults. Later calls
						// pass the same results object and ask for the page after
						// results.getCurrentPage().
						int page = 0;
						if (results == null) {
							results = new PlaceResults();
						} else {
							page = results.getCurrentPage() + 1;
						}
						_server.search(16, page, results, resultsPerPage);
						// A failed first page leaves no results, so the next resume tries again.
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
     * Opens CombinedResultScreen at initialPos, with the full results stored under searchresults.
     * CLEAR_TOP removes any activities above an existing instance of that screen.
     */
    protected void showInList(int initialPos) {
        
        if (results != null) {
            // With null results nothing opens; the place read here is only logged.
            AbstractPlace p = results.getPlace(initialPos);
            CrashReporter.logCrashLyticsLog("Map : Selected Listing:" + ((p != null) ? p.getAddress() : null));

            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> extras = new HashMap<String, Object>();
            // This value and 2 in showInMap are the only difference between the two methods.
            extras.put("defaultView", 0);
            extras.put("searchtype", 0);
            extras.put("position", initialPos);
            extras.put("chacheParam", "searchresults");
            Intent nextAction = ProjectUtil.getIntentForFilterString(this, "CombinedResultScreen", extras);
            nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextAction);
        }
    }
    
    protected void showInMap(int initialPos) {
        
        if (results != null) {
            AbstractPlace p = results.getPlace(initialPos);
            CrashReporter.logCrashLyticsLog("Map : Selected Listing:" + ((p != null) ? p.getAddress() : null));

            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("defaultView", 2);
            extras.put("searchtype", 0);
            extras.put("position", initialPos);
            extras.put("chacheParam", "searchresults");
            Intent nextAction = ProjectUtil.getIntentForFilterString(this, "CombinedResultScreen", extras);
            nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextAction);
        }
    }

	
	
	/**
	 * Stops auto-scroll so the timer does not keep posting to a hidden screen; onResume starts it
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopScroll();
	}
	
	/**
	 * Set when a brand level 1 header could not be filled for lack of a location.
	 */
	private boolean headerIncomplete = false;
	
	/**
	 * Each fix retries the first load while results is still null, and fills a pending drawer
	 * header once.
	 */
	@Override
	public void  onGPSUpdate(Location location){
		super.onGPSUpdate(location);
		if(results == null){
			getNextPage();
		}
		
		if(headerIncomplete){
			updateFlyoutHeader();
			headerIncomplete = false;
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * The spinner's tag records the next step. A ProvinceStateList reopens the province dialog, a
	 * list reopens the city dialog, and no tag starts the country chooser. Only ACTION_DOWN with a
	 * known tag is consumed; other actions and unknown tags return false.
	 */
	public class SpinnerClicked implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event){
			boolean consumed = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Object tag = v.getTag();
				if(tag instanceof ProvinceStateList){
					showProvinceList((ProvinceStateList)tag);
				} else if(tag instanceof List){
					callCityList((List<String>)tag);
				}else if(tag == null){
					onCountryClick(null);
				}else{
					consumed = false;
					Log.i(TAG, "Un expected Data " + tag);
				}
			}else{
				consumed = false;
			}
			
			return consumed;
        }
	}
	
	public void onCountryClick(View v){
		
		// The country list is fetched from the server only while refineSettings is null. After
		// that the cached settings are reused and later clicks just show the dialog.
		SearchRunnable sr = new SearchRunnable(this, 1, "Loading Countries...", false) {

			@Override
			protected void doneLoading() {
				setupCountrySelection();
			}

			@Override
			protected void doSearch() {
				if(refineSettings == null){
					refineSettings = _server.getAdvancedSettingsWithCountryList(null).getRefineSettings();
				}
				
			}

		};
		sr.go();
		
	}
	
	protected void setupCountrySelection() {
	
		// Assigned here because displayCountrySelection reads resources for the flag padding.
		resources = getResources();
		if (refineSettings != null) {
				CountryList countryListObject = refineSettings.getCountryList();
				List<Country> countryList = (countryListObject != null) ? countryListObject.getCountryList() : null;
				if (countryList != null) {

					findViewById(R.id.citySpinner).setOnTouchListener(new SpinnerClicked());
					((Spinner) findViewById(R.id.citySpinner))
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									
									// The spinner's shown item is its first child; its text is
									// turned black on each selection.
									TextView selectedText = (TextView) parent.getChildAt(0);
								    if (selectedText != null) {
								    	selectedText.setTextColor(Color.BLACK);
								    }
								}

							});
					displayCountrySelection(("Select " + refineSettings.getCountryList().getLabel()), countryList);

				}
			}
	
	}
	
	/**
	 * A null list clears the spinner. Otherwise a non-cancelable dialog lists the provinces by
	 * name.
	 */
	protected void showProvinceList(ProvinceStateList provinceStateList) {

		if (provinceStateList == null) {
			((Spinner) findViewById(R.id.citySpinner)).setAdapter(null);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
					setCancelable(false);
			builder.setTitle("Select " + provinceStateList.getLabel());

			final Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					citySpinner.setEnabled(true);
					// Cancel puts a single placeholder into the spinner and re-enables it.
					List<String> placeholderItems = new ArrayList<String>();
					placeholderItems.add("Select Province");
					SearchableAdapter searchAdapter = new SearchableAdapter(
							HomeScreen5.this, placeholderItems);
					citySpinner.setAdapter(searchAdapter);

				}
			});

			final List<ProvienceState> data = provinceStateList
					.getProvienceList();
			ArrayAdapter<ProvienceState> adapter = new ArrayAdapter<ProvienceState>(this,
					android.R.layout.select_dialog_item, android.R.id.text1, data) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v.findViewById(android.R.id.text1);
					tv.setText(data.get(position).getName());
					return v;
				}

			};
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The province code goes into serverInputs under the list's own parameter
					// name, and then that province's cities are offered.
					serverInputs.put(provinceStateList.getName(), data.get(
							which).getCode());
					dialog.dismiss();
					callCityList(data.get(which).getCityList());
				}

			});
			AlertDialog alert = builder.create();
			alert.show();

		}

	}
	
	/**
	 * Builds a searchable city dialog in which the list and citySpinner share one adapter. A null
	 * list does nothing.
	 */
	protected void callCityList(List<String> cityList) {
		if (cityList != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
					setCancelable(false);
			final View v = View.inflate(this, R.layout.city_list_dialague, null);
			ListView lv = (ListView) v.findViewById(R.id.list);
			v.findViewById(R.id.list).setBackgroundColor(_brandConfig.getBackgroundColor());
			((TextView)v.findViewById(R.id.searchBox)).setHintTextColor(_brandConfig.getHeaderColor());
			v.findViewById(R.id.titleLayout).setBackgroundColor(0xFF9E9E9E);
			((TextView) v.findViewById(R.id.title)).setTextColor(_brandConfig.getHeaderTextColor());
			((TextView) v.findViewById(R.id.title)).setTypeface(null, Typeface.BOLD);
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setBackgroundColor(Color.WHITE);
			ArrayList<String> items = new ArrayList<String>(cityList);
			// A copy gets the placeholder at index 0, so the input list is left unchanged and city
			// k sits at position k+1.
			items.add(0, "Select City");
			final SearchableAdapter adapter = new SearchableAdapter(this, items);
			EditText searchBox = (EditText) v.findViewById(R.id.searchBox);
			searchBox.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// The filter text is upper-cased before filtering.
					adapter.getFilter().filter(s.toString().toUpperCase());

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			searchBox.setSingleLine();
			searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

			final Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					citySpinner.setEnabled(true);
				}
			});

			citySpinner.setAdapter(adapter);
			// The tag lets SpinnerClicked reopen this dialog on a later touch.
			citySpinner.setTag(cityList);

			lv.setAdapter(adapter);

			builder.setView(v);
			final AlertDialog alert = builder.create();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					alert.dismiss();

					// Because the spinner uses the same adapter as the list, the tapped position
					// selects the same row. Picking the placeholder removes the city filter; any
					// other row sets it.
					citySpinner.setSelection(which);
					String selectedCity = citySpinner.getSelectedItem().toString();
					if (!"Select City".equals(selectedCity)) {
						serverInputs.put("city", citySpinner.getSelectedItem().toString());
					} else {
						serverInputs.remove("city");
					}
				}
			});
			alert.show();
			// Clearing these flags lets the search box take focus and input, and the soft keyboard
			// is then asked to show.
			alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alert.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}
	
	/**
	 * Shows the country dialog, with each row giving the name and a flag from the app assets. A
	 * choice resets serverInputs to that country and picks the next input step.
	 */
	public void displayCountrySelection(String title, final List<Country> data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).
				setCancelable(false);
		builder.setTitle(title);

		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", null);
		ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this,
				android.R.layout.select_dialog_item, android.R.id.text1, data) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(data.get(position).getName());
				
				// The flag file is the lower-cased country code plus .png under assets/flags, so
				// code FR gives flags/fr.png. A missing file simply shows no flag.
				String flagFile = data.get(position).getCode() + ".png";
				Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
			    if(bmp != null){
			    	
					Drawable d = new BitmapDrawable(getResources(), bmp);
					d.setBounds(0, 0, ProjectUtil.getPixels(60), ProjectUtil.getPixels(60));
				 
					tv.setCompoundDrawables(d, null, null, null);
			    }
			    // This is 25 dp rounded to pixels; at density 2.0 it is (int)50.5 = 50.
			    int drawablePadding = (int) ((25 * resources.getDisplayMetrics().density) + 0.5f);
			    tv.setCompoundDrawablePadding(drawablePadding);
			    
				return v;
			}

		};

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The chosen code is sent under the country list's own parameter name; the filters
				// of an earlier country are dropped first.
				countryCode = data.get(which).getCode();
				serverInputs.clear();
				serverInputs.put(refineSettings.getCountryList().getName(), countryCode);
				
				ImageView iv = (ImageView)findViewById(R.id.countrySelect);
				   String flagFile = data.get(which).getCode()  + ".png";
				   Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
				   
				   if(bmp != null){
					   bmp = Bitmap.createScaledBitmap(bmp, 
							  ProjectUtil.getPixels(60),  ProjectUtil.getPixels(60)	   
							   , true);
						iv.setImageBitmap(bmp);
				   }
				
				dialog.dismiss();
				// US or no code keeps the free-text address field. Other countries hide the field
				// and use the spinner, starting with the province dialog when provinces exist,
				// else the city dialog, and showing neither when both are absent.
				if (countryCode == null || "US".equals(countryCode)) {
					TextView tv  = (TextView)findViewById(R.id.addressField);
					tv.setText("");
					tv.setVisibility(View.VISIBLE);
					findViewById(R.id.citySpinner).setVisibility(View.GONE);
					findViewById(R.id.voiceReco).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.search).setVisibility(View.VISIBLE);
					findViewById(R.id.voiceReco).setVisibility(View.GONE);
					
					findViewById(R.id.addressField).setVisibility(View.GONE);
					ProvinceStateList provinceState = data.get(which).getProvinceStateList();
					List<String> cities = data.get(which).getCityList();

					if (provinceState != null && provinceState.getProvienceList().size() > 0) {
						
						provinceParam = provinceState.getName();
						showProvinceList(provinceState);
						View spinner = findViewById(R.id.citySpinner);
						spinner.setVisibility(View.VISIBLE);
						// The tag records the pending step for SpinnerClicked.
						spinner.setTag(data.get(which).getProvinceStateList());
					} else if (cities != null && cities.size() > 0) {
						callCityList(cities);
						View spinner = findViewById(R.id.citySpinner);
						spinner.setVisibility(View.VISIBLE);
						spinner.setTag(cities);
					} 
				}
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Returns null when the asset cannot be opened or decoded, and callers then skip the flag.
     */
    private Bitmap getBitmapFromAsset(String assetName) {
        AssetManager assetManager = getAssets();
        Bitmap bitmap = null;
        try {
        InputStream inputStream = assetManager.open("flags/" + assetName);
        bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return bitmap;
    }
	
	/**
	 * Handles a drawer list click: it reads the MenuItem tag set in populateView, logs under the
	 * hamburger menu event, and runs the same action as a grid cell.
	 */
	class MenuAction implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuItem menuData = (MenuItem) view.getTag();
			String menuLabel = menuData.getName();
			FlurryLogger.logFlurryEvent("01-Hamburger Menu", "Menu Items", menuLabel);
			CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
			onClickActionWithoutLog(menuData, menuLabel);
		}
	}

}
