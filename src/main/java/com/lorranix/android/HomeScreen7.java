/*
 * Builds a home screen that searches for places near the device's location and shows them in an
 * auto-advancing gallery. A left drawer holds a menu list and a branding or agent header with
 * call, email and text actions. International builds add dialogs that pick a country, then a
 * province and city. Setup runs continueBuildingUI, then setupScreen, which lays out the header,
 * the drawer menu and the address field; onResume and onGPSUpdate start the search through
 * getNextPage. The results field is shared by the search, the gallery adapters, the scroll timer
 * and the detail screens, and chosen country, province and city values go into
 * HomeActivity.serverInputs.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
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
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Image;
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

public class HomeScreen7 extends HomeActivity {
	int backgroundColor;
	int textColor;

	
	/**
	 * Null until a first search page loads; onResume and onGPSUpdate both read null as "search
	 * still needed", and the search sets it back to null after a failed first page.
	 */
	PlaceResults results = null;
	/**
	 * Built once by getNextPage and reused for later pages, so a call made while it runs does not
	 * start another search.
	 */
	SearchRunnable searchThread = null; 
	/**
	 * Gallery auto-scroll timer; null whenever no timer is scheduled, which setupScroll relies on
	 * to keep at most one.
	 */
	Timer scroll = null;
	private RefineSettings cities = null;
	SAListingsAdapter ga = null;
	/**
	 * Shared click handler for the drawer menu list; it must exist before buildListMenu attaches
	 * it.
	 */
	MenuAction actionListener = null;
	/**
	 * One AQuery that each drawer menu row reuses through recycle.
	 */
	AQuery listAQ;
	private DrawerLayout mDrawerLayout;
	/**
	 * Set when the brand-level-1 header could not ask for lead info because no location was known
	 * yet; onGPSUpdate rebuilds the header and clears it.
	 */
	private boolean headerIncomplete = false;
	protected void continueBuildingUI(){
		// Created before setupScreen because buildListMenu's row adapter recycles it.
		listAQ = new AQuery(this);
		//Use the home brand config.
		_brandConfig = SearchProvider.getHomeBrand();
		// setupScreen reads _brandConfig throughout, so the home brand must be assigned first.
		setupScreen();
	}
	

	public void setupScreen() {
		// Every findViewById that follows depends on this layout being set first.
		setContentView(R.layout.home_layout_7);

		// Initializing nav drawer Layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(new DrawerListener(){
			// Per-listener flag: the disabled-GPS alert appears on the first drawer opening only,
			// and later openings skip it even if GPS stays off.
			boolean showGPSAlert = true; 
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if(showGPSAlert && !ProjectUtil.isGPSEnabled(HomeScreen7.this)){
					ProjectUtil.showGPSDisabledAlertToUser(HomeScreen7.this);
					showGPSAlert  = false;
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
		});
		
		// The brand background color, with its alpha changed by ProjectUtil.adjustAlpha, goes on
		// both the main area and the drawer so they match.
		final int screenBgColor = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor(),34f);		
		findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
		findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);
		// The header bar, the drawer menu with its flyout header, and the address field are built
		// in this order, all from the layout set above.
		addHeaderBar();
		showMenuItems();
		setupAddressField();
	}

	
	private void setupAddressField(){
		Button search = (Button)findViewById(R.id.search);
		final EditText textInput = (EditText)findViewById(R.id.addressField);
		search.setTextColor(Color.WHITE);
		// Swaps the search button and the voice button as the address text fills or empties.
		textInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				// Any typed character shows the search button in place of the voice button.
				if(s != null && s.length() > 0){
					findViewById(R.id.search).setVisibility(View.VISIBLE);
					findViewById(R.id.voiceReco).setVisibility(View.GONE);
				}
				else {
					// When the field is GONE, as displayCountrySelection leaves it for a non-US
					// country while showing the search button, emptied text leaves both buttons as
					// they are.
					if (textInput.getVisibility() != View.GONE) {
						findViewById(R.id.search).setVisibility(View.GONE);
						findViewById(R.id.voiceReco).setVisibility(View.VISIBLE);	
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		textInput.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The event is null for IME actions, hence the check; either a hardware Enter key
				// or the keyboard's search action runs the search.
				if((event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))||(actionId == EditorInfo.IME_ACTION_SEARCH)){
					onSearch(null);
				}
				// Returning false lets the default editor action handling run as well.
				return false;
			}});
		// Boolean.parseBoolean gives false for null or for any value other than "true" in any
		// case, so a missing config entry hides the country flag.
		final boolean isInternational = Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));
		View internationalFlag  = findViewById(R.id.countrySelect);
		if(isInternational){
			internationalFlag.setVisibility(View.VISIBLE);
		} else {
			internationalFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * On return to the screen, either starts the first search or rebuilds the gallery from the
	 * results already held, keeping the selected position.
	 */
	public void onResume() {
		super.onResume();
		Gallery g  = (Gallery)findViewById(R.id.propGallery);
		// With no results yet the search starts, and its doneLoading fills the gallery.
		if(results == null) {
			getNextPage();
		} else {
			// An empty result shows the placeholder image and hides the progress bar instead of
			// showing the gallery.
			if(results.getTotalPlaces() < 1){
				findViewById(R.id.background_image_view).setBackgroundResource(R.drawable.home_listings_placeholder);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
			} else {
				if(g != null){
					// Read before the new adapter replaces the old one, so the same listing can be
					// selected again below.
					int currentpos = g.getSelectedItemPosition();
					// Each gallery item shows street, city and state, zip and price, and hides any
					// line whose value is null. It loads a thumbnail sized to half the device
					// width and the full device height.
					ga = new SAListingsAdapter(results,_brandConfig, HomeScreen7.this,R.layout.home_location_item_v3){
						@Override
						protected void populateLayout(int position, View convertView, AQuery aq) {
							AbstractPlace listing = mResults != null ? mResults.getPlace(position):null;
							if(mResults != null && listing != null){
								DisplayAttributes da = listing.getDisplayAttr();	
								String priceStr = (da != null) ?da.getDisplayPrice():null;
								final TextView streetView = (TextView) convertView.findViewById(R.id.street);
								final TextView cityStateView = (TextView) convertView.findViewById(R.id.cityState);
								final TextView zipView = (TextView) convertView.findViewById(R.id.zip);
								final TextView priceView = (TextView) convertView.findViewById(R.id.price);
								
								String streetStr = listing.getStreet();
								// Built by concatenation, so this string is never null and the
								// city-state line is always shown.
								String cityStateStr = listing.getCity()+", "+listing.getState();
								String zipStr = listing.getZip();
								
								if(streetStr != null){
									streetView.setText(streetStr);
									streetView.setVisibility(View.VISIBLE);
								} else {
									streetView.setVisibility(View.GONE);
								}
								
								if(cityStateStr != null){
									cityStateView.setText(cityStateStr);
									cityStateView.setVisibility(View.VISIBLE);
								} else {
									cityStateView.setVisibility(View.GONE);
								}
								
								if(priceStr != null){
									priceView.setText(priceStr);
									priceView.setVisibility(View.VISIBLE);
								} else {
									priceView.setVisibility(View.GONE);
								}
								
								if(zipStr != null){
									zipView.setText(zipStr);
									zipView.setVisibility(View.VISIBLE);
								} else {
									zipView.setVisibility(View.GONE);
								}
								
								// Example: on a device 1080 pixels wide and 1920 high, the
								// thumbnail URL gets &width=540&height=1920&quality=0.5 appended.
								String url = listing.getThumbnailUrl()+"&width="+(ProjectUtil.DEVICE_WIDTH /2  )+"&height="+ProjectUtil.DEVICE_HEIGHT+"&quality=0.5";
								
								Log.i("Image Download", url);
								// The two flags turn on AQuery's memory cache and leave its file
								// cache off for thumbnails; the item's progress view shows until
								// the image arrives.
								aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, true,false);

							}							
						}						
					};
					g.setAdapter(ga);		
					findViewById(R.id.progressBar).setVisibility(View.GONE);
					g.setVisibility(View.VISIBLE);
					findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
					// The first automatic advance comes 5000 ms after the gallery is shown, then
					// one every 3000 ms.
					setupScroll(5000);
					// Any touch on the gallery stops the auto-scroll until setupScroll runs again
					// on the next resume or search; returning false still lets the gallery handle
					// the touch.
					g.setOnTouchListener(new OnTouchListener(){

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							stopScroll();
							return false;
						}
						
					});
					g.setOnItemClickListener(new OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							handleItemSelect(position);
						}});
					g.invalidate();
					if(currentpos > 0){
						g.setSelection(currentpos);
					}
				}
			}
		}
		
	}
	
@Override
public void onBackPressed() {
	// Back closes an open drawer first and leaves the screen only when no drawer is open.
	if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START) ) {
		mDrawerLayout.closeDrawers() ;
	} else {
		super.onBackPressed();
	}
}	
	
	/**
	 * Loads the drawer menu items of segment "2" from the login response's main menu; a missing
	 * response, main menu or menu leaves the list null.
	 */
	private void showMenuItems(){
		
		String type = "2";
		List<MenuItem> listSegmentMenuItems = null;
		Response loginResponse  = _server.getLoginServerResp();
		Menu menu = (loginResponse != null && loginResponse.getMainMenu() != null) ?loginResponse.getMainMenu().getMenu():null;
		if(menu != null ) {
			listSegmentMenuItems = menu.getMenuItemsBySegment(type);
		} 
		// Created before buildListMenu, which attaches it to the list.
		actionListener = new MenuAction();
		buildListMenu(listSegmentMenuItems);				
	}
	
	/**
	 * Fills a two-row grid of six cells in row order, r1c1 to r2c3, from the start of the list.
	 * Items past the sixth are not shown, cells with no item are hidden, and the list must not be
	 * null. Example: four items fill r1c1, r1c2, r1c3 and r2c1, and leave r2c2 and r2c3 invisible.
	 */
	private void buildHomeScreenMenuItems(List<MenuItem> lst){
		View r1c1 = findViewById(R.id.r1c1); 
		View r1c2 = findViewById(R.id.r1c2); 
		View r1c3 = findViewById(R.id.r1c3); 
		View r2c1 = findViewById(R.id.r2c1); 
		View r2c2 = findViewById(R.id.r2c2); 
		View r2c3 = findViewById(R.id.r2c3);
		
		// tableRow2 gets full width and a height of ProjectUtil.getPixels(1).
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ProjectUtil.getPixels(1));
		findViewById(R.id.tableRow2).setLayoutParams(lp);
	
		
		int index = 0;
		int size = lst.size();
		
		MenuItem r1c1Data;
		MenuItem r1c2Data;
		MenuItem r1c3Data;
		MenuItem r2c1Data;
		MenuItem r2c2Data;
		MenuItem r2c3Data;
		
		// Each step takes the next item while any remain, else leaves that cell's data null.
		if (index < size){
			r1c1Data = lst.get(index); 
			index++;			
		} else {
			r1c1Data = null;
		}
		if (index < size){
			r1c2Data = lst.get(index); 
			index++;			
		} else {
			r1c2Data = null;
		}
		if (index < size){
			r1c3Data = lst.get(index); 
			index++;			
		} else {
			r1c3Data = null;
		}
		if (index < size){
			r2c1Data = lst.get(index); 
			index++;			
		} else {
			r2c1Data = null;
		}
		if (index < size){
			r2c2Data = lst.get(index); 
			index++;			
		} else {
			r2c2Data = null;
		}
		if (index < size){
			r2c3Data = lst.get(index); 
			index++;			
		} else {
			r2c3Data = null;
		}
		
		//R1C1
		populateMenuItem(r1c1,r1c1Data);
		populateMenuItem(r1c2,r1c2Data);
		populateMenuItem(r1c3,r1c3Data);
		populateMenuItem(r2c1,r2c1Data);
		populateMenuItem(r2c2,r2c2Data);
		populateMenuItem(r2c3,r2c3Data);
 		
	}

	/**
	 * Wires one grid cell to its menu item. A click logs an analytics event and a crash-report
	 * breadcrumb with the item name, then runs the item's action. A cell with no item, or with an
	 * item whose icon has no URL, is made INVISIBLE rather than GONE, so it keeps its place in the
	 * grid.
	 */
	private void populateMenuItem(View menuUI, final MenuItem menuData){
		if(menuData != null){
			menuUI.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					final String menuLabel = menuData.getName();
					FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items", menuLabel);
					CrashReporter.logCrashLyticsLog( "Menu Icon:"+ menuLabel +" pressed." );	
					onClickActionWithoutLog(menuData,menuLabel);
				}
			});
			
			AQuery aq = new AQuery(menuUI);
			// Icons are square at one fifth of the device width; on a 1080-pixel-wide screen that
			// is 216 pixels.
			int imageSize = ProjectUtil.DEVICE_WIDTH/5;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().width = imageSize;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().height = imageSize;
		
			IconImage image = menuData.getIcon();
			String url = (image != null) ? image.getImageURL() :null;
			if(url != null){
				// The icon's last-modified value gives a changed icon a new URL, so an old copy in
				// AQuery's memory or file cache, both turned on below, is not reused.
				url += "&height="+imageSize+"&width="+imageSize+"&t="+image.getLastModifed();	
			}
			Log.i("Image Download", ""+url);
			if(url != null){
				
					aq.id(R.id.menuImage).progress(R.id.progressBarLayout).image(url,true,true);
				
				menuUI.setVisibility(View.VISIBLE);
			} else {
				menuUI.setVisibility(View.INVISIBLE);
			}
		} else {
			menuUI.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Sets up the drawer's menu list. Each row shows a menu item's name in the brand text color
	 * and its optional image. A non-selectable branded footer and the shared MenuAction click
	 * handler are added, then the flyout header is built.
	 */
	private void buildListMenu(List<MenuItem> lst){		
		ListView lv = (ListView)findViewById(R.id.menuList);
		lv.setAdapter(new MenuAdapter(lst, this,R.layout.home_menu_list_item){
			protected View populateView(int position,View convertView,ViewGroup parent){
				// recycle points the shared AQuery at this row's view, so its id lookups and image
				// loads act on this row.
				AQuery aq = listAQ.recycle(convertView);				
				MenuItem item = (MenuItem)getItem(position);
				
				TextView menuLabel = (TextView) convertView.findViewById(R.id.menuItem);
				ImageView iv = (ImageView) convertView.findViewById(R.id.menuIcon);
				final View progressLayout = convertView.findViewById(R.id.progressLayout);
				
				menuLabel.setText(item.getName());
				menuLabel.setTextColor(_brandConfig.getTextColor2());
				final Image bimg = (item != null) ? item.getImage() : null;
				
				// MenuAction reads the clicked row's MenuItem back from this tag.
				convertView.setTag(item);
				// The icon stays hidden until the image callback shows it; rows without an image
				// hide both the icon and the progress view.
				iv.setVisibility(View.INVISIBLE);
				if(bimg != null){
					iv.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_width);
					iv.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_height);
					
					String url = bimg.getImageURLWithHeightAndWidth()+"&timeStamp="+bimg.getLastModifed();
					Log.i("URL", url);
					// After the cache flags come 0 as the target width and R.drawable.no_photo as
					// the fallback image; the callback runs the default handling, then reveals the
					// icon and hides the progress layout.
					aq.id(R.id.menuIcon).progress(R.id.progressBarLayout).image(url,true,true,0,R.drawable.no_photo,new BitmapAjaxCallback(){
						public void callback(String url, ImageView iv, android.graphics.Bitmap bm, AjaxStatus status) { 
							super.callback(url, iv, bm, status);
							iv.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
						};
					});
				} else {
						progressLayout.setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
					
				}
				
				// A pressed row shows the brand header color.
				StateListDrawable sdl = new StateListDrawable();
				sdl.addState(new int[]{android.R.attr.stateNotNeeded}, new ColorDrawable(0xeeeeee));
				sdl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(_brandConfig.getHeaderColor()));
				convertView.setBackgroundDrawable(sdl);
				
				return convertView;
			}
		});
		
		lv.setOnItemClickListener(actionListener);
	
		lv.setBackgroundColor(_brandConfig.getBackgroundColor2());
		int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
		int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
		
		// The footer reuses the header bar layout, colored with the brand header color and showing
		// the brand master image at the flyout header size.
		View footer = View.inflate(this,R.layout.header_bar_no_back,null);
		footer.setBackgroundColor(_brandConfig.getHeaderColor());
		BrandingInfo brinfo = (_brandConfig != null) ? _brandConfig.getBrinfoXmlObject() : null;
		
		Image masterImage = (brinfo !=null) ? brinfo.getMasterImage():null;
		String masterImageUrl = "";
		
		if(masterImage!=null){					
			masterImageUrl = masterImage.getImageURL()+"&width="+width+"&height="+height;
			
		}

		if(masterImageUrl!= null){
			Log.i("Image Download", masterImageUrl);
			
			new AQuery(footer).id(R.id.headerimage).image(masterImageUrl,true,true);			
			
		}
		
		footer.findViewById(R.id.headerimage).getLayoutParams().width = width;
		footer.findViewById(R.id.headerimage).getLayoutParams().height = height;
		
		// Passing false for isSelectable keeps footer clicks from reaching MenuAction, which casts
		// each clicked row's tag to MenuItem.
		lv.addFooterView(footer,null, false);
		
		// The flyout header is built once the menu list is in place.
		updateFlyoutHeader();
	}

	
	/**
	 * Fills the drawer header by brand level. Level 4 shows the agent name and photo from the
	 * brand contact info; level 1 asks the server for lead info near the current location; any
	 * other level shows the branding header image. It then styles and shows the contact, email and
	 * text buttons of whichever layout was chosen.
	 */
	private void updateFlyoutHeader(){
		
		int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
		int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
		
		
		final BrandingInfo brinfo = (_brandConfig != null) ? _brandConfig.getBrinfoXmlObject() : null;
		final ContactInfo contactInfo = _brandConfig.getContactInfo();
		Image masterImage = (brinfo !=null) ? brinfo.getMasterImage():null;
		String url = "";
		if(masterImage!=null){					
			url = masterImage.getImageURL()+"&width="+width+"&height="+height;
			
		}
		
		final View v = findViewById(R.id.home_left_drawer_header);
		v.setBackgroundColor(_brandConfig.getBackgroundColor2());
		TextView agentNameTV = (TextView) v.findViewById(R.id.agentName);
		ImageView agentPhoto = (ImageView) v.findViewById(R.id.agentPhoto);
		String photoURL = null;
		final View displayView;
		// Both layouts are hidden first, so only the one chosen below is visible.
		findViewById(R.id.agentPhotoLayout).setVisibility(View.GONE);
		findViewById(R.id.brandingHeaderLayout).setVisibility(View.GONE);
		if(_brandConfig.getBrandLevel() == 4){
			displayView = findViewById(R.id.agentPhotoLayout);
			displayView.setVisibility(View.VISIBLE);
			
			if(contactInfo != null){
				agentNameTV.setText(contactInfo.getName());
				photoURL  = (contactInfo.getAgentPhoto() != null) ?contactInfo.getAgentPhoto().getImageURL():null;
				if(photoURL != null && photoURL.length() >0){
					// The photo is requested at getPixels(180) square but displayed at
					// getPixels(90), twice the display size on each side.
					String agentPhotoURL = photoURL+"&height="+ProjectUtil.getPixels(180)+"&width="+ProjectUtil.getPixels(180);
					Log.i("Image Download", agentPhotoURL);				
					new AQuery(v).id(R.id.agentPhoto).image(agentPhotoURL,true,true);
					v.findViewById(R.id.agentPhoto).getLayoutParams().width = ProjectUtil.getPixels(90);
					v.findViewById(R.id.agentPhoto).getLayoutParams().height= ProjectUtil.getPixels(90);
							
				} else {
					new AQuery(v).id(R.id.agentPhoto).image(R.drawable.no_agent_photo);
				}
			
			} else {
				agentNameTV.setText(brinfo.getName());
				new AQuery(v).id(R.id.agentPhoto).image(R.drawable.no_agent_photo);
				
			}
			
		} else if(_brandConfig.getBrandLevel() == 1){
			// Level 1 starts with an empty name and a transparent photo;
			// processGetLeadInfoResponse fills them when the lead info arrives.
			displayView = findViewById(R.id.agentPhotoLayout);
			displayView.setVisibility(View.VISIBLE);
			agentPhoto.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			agentNameTV.setText("");
			// The lead info request needs a location; without one, headerIncomplete makes
			// onGPSUpdate call this method again on the next fix.
			if (curentLocation != null){
				// Query parameters are the device guid, the signature app id, origin MAIN,
				// showJSON=false because the reply is read as XML, and the current latitude and
				// longitude.
				StringBuilder sb = new StringBuilder(DataProvider._baseUrl);
				sb.append("GetLeadInfo.action?outputType=LESS");
				sb.append("&guid="+ProjectUtil.getGuid(this));
				sb.append("&sigapp="+ProjectUtil.getSignatureAppId(this));
				sb.append("&origin=MAIN");
				sb.append("&showJSON=false");
				sb.append("&latitude="+curentLocation.getLatitude());
				sb.append("&longitude="+curentLocation.getLongitude());
				
				AjaxCallback<String> cb = new AjaxCallback<String>(){
					@Override
					public void callback(String url, String xml, AjaxStatus status) {
						// The header view is passed on, so the reply can fill it and tag it with
						// the lead's branding.
						processGetLeadInfoResponse(xml, status, v);						
					}
				};	
				
				_server.doAQGet(this,sb,String.class,cb);

			} else {
				headerIncomplete = true;
			}
		} else{			
			// Any other brand level shows the branding header with the brand master image; url
			// stays empty when there is none.
			displayView = findViewById(R.id.brandingHeaderLayout);
			displayView.setVisibility(View.VISIBLE);
		
			new AQuery(this).id(R.id.headerImage).image(url,true,true);
		}
		
		
		Button contactBtn = (Button)displayView.findViewById(R.id.contact);
		Button emailBtn = (Button)displayView.findViewById(R.id.email);
		Button textBtn = (Button)displayView.findViewById(R.id.text);
		
		contactBtn.setTextColor(_brandConfig.getHeaderTextColor());
		emailBtn.setTextColor(_brandConfig.getHeaderTextColor());
		textBtn.setTextColor(_brandConfig.getHeaderTextColor());
		agentNameTV.setTextColor(_brandConfig.getHeaderTextColor());
		
		// The button boxes contrast with the header color: white boxes when it is dark, black
		// otherwise.
		if (ProjectUtil.isDarkColor(_brandConfig.getHeaderColor())){
			displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.white_box);
			displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.white_box);
			displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.white_box);
		} else {
			displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.black_box);
			displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.black_box);
			displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.black_box);
		}
		
		
		String phone;
		
		ContactInfo ci = (_brandConfig != null) ? _brandConfig.getContactInfo() : null;
		phone = (ci != null) ? ci.getPhone():null;
		// With no contact phone the brand number is used instead; the contact button shows only
		// when this gives a non-empty string.
		if(phone == null){
			phone = _brandConfig.getBrandNumber();
		}
		
		displayView.findViewById(R.id.contactLayout).setVisibility((phone != null && phone.length() > 0)?View.VISIBLE:View.GONE);
		
		// The text button needs all three: brand level 4, AGENT_CONTACT_SMS set to "true" in any
		// case, and a non-empty phone.
		if(_brandConfig.getBrandLevel() == 4 && "true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("AGENT_CONTACT_SMS"))
				&& phone != null && phone.length() > 0){
			displayView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
		} else {
			displayView.findViewById(R.id.textLayout).setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Handles the lead info reply for a brand-level-1 header. It parses the XML into a Response,
	 * builds a separate branding from its branding info, and shows either the agent layout for
	 * level 4 or the branding header image. Any exception on the way goes to the catch block,
	 * which shows the branding header with a header bitmap. Both paths then style the buttons and
	 * tag the header view for onContact.
	 */
	private void processGetLeadInfoResponse(String xml, AjaxStatus status, View view){
		View displayView;
		BrandingInfo brinfo;
		// The lead's branding is kept apart from _brandConfig. It changes only this header and
		// the tag set at the end, not the rest of the screen.
		BrandingInformation leadBrandConfig = null;
		String phone = null;
		try{
			Serializer serializer = new Persister();
			// Simple XML's Persister maps the reply onto Response; a null or unreadable reply
			// makes the read throw and goes to the catch block.
			final Response serverResp = serializer.read(Response.class, xml);
			
			brinfo=serverResp.getBrinfo();
			leadBrandConfig = new BrandingInformation(brinfo);
			ContactInfo cinfo =leadBrandConfig.getContactInfo(); 
			phone = (cinfo != null) ? cinfo.getPhone():null;
			String email = (cinfo != null) ? cinfo.getEmail():null;
			// Only a phone of ten or more characters is set as the brand phone; the local phone is
			// still used below for button visibility whatever its length.
			if(phone != null && phone.length() > 9){
				leadBrandConfig.setBrandPhone(phone);
			}
			if(email != null && email.length() > 0 ){
				leadBrandConfig.setEmail(email);
			}
			String name = (cinfo != null) ? cinfo.getName():null;
			if(name != null && name.length() > 0 ){
				leadBrandConfig.setBrandName(name);
				TextView agentNameTV = (TextView) view.findViewById(R.id.agentName);
				agentNameTV.setText(name);
				agentNameTV.setTextColor(leadBrandConfig.getTextColor2());
			}
			// Reset so that only the layout picked for the lead's brand level is shown.
			findViewById(R.id.agentPhotoLayout).setVisibility(View.GONE);
			findViewById(R.id.brandingHeaderLayout).setVisibility(View.GONE);

			// Level 4 shows the agent photo from the lead's contact info: a photo without a URL
			// shows R.drawable.icon, and no agent photo at all leaves the image as it was.
			if(leadBrandConfig.getBrandLevel() == 4){
				displayView = findViewById(R.id.agentPhotoLayout);
				displayView.setVisibility(View.VISIBLE);
				
				Image iconImage = (cinfo != null) ? cinfo.getAgentPhoto():null;
			
				if(iconImage != null){					
					String imageUrl = iconImage.getImageURL();	
					if(imageUrl != null){		
						String agentPhotoURL = imageUrl+"&height="+ProjectUtil.getPixels(180)+"&width="+ProjectUtil.getPixels(180);
						Log.i("Image Download", agentPhotoURL);				
						new AQuery(view).id(R.id.agentPhoto).image(agentPhotoURL,true,true);
						
						
					} else {
						new AQuery(view).id(R.id.agentPhoto).image(R.drawable.icon);					
					}					
				}					
			}
			else {
				
				displayView = findViewById(R.id.brandingHeaderLayout);
				displayView.setVisibility(View.VISIBLE);
			
				final int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
				final int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
				Image headerImage = (brinfo !=null) ? brinfo.getMasterImage():null;
				String headerURL = (headerImage != null) ? headerImage.getImageURL() :null;
			
				String url = null;
				if(headerURL != null){
					// The header image is requested at twice the flyout header size; a 300 by 100
					// header asks for &width=600&height=200.
					url = headerURL+"&width="+(width*2)+"&height="+(height*2);		
				}
			
				// With no master image in the reply's branding, the lead branding's own branding
				// info is tried; url ends up empty when that has none either.
				if(url == null){
					
					brinfo = (leadBrandConfig != null) ? leadBrandConfig.getBrinfoXmlObject() : null;
					
					headerImage = (brinfo !=null) ? brinfo.getMasterImage():null;
					url = "";
					if(headerImage!=null){					
						url = headerImage.getImageURL()+"&width="+(width*2)+"&height="+(height*2);
						
					}
				}
				new AQuery(this).id(R.id.headerImage).image(url,true,true);
			
			}
		} catch(Exception e){
			Log.i(TAG, e.toString());
			// fall back to the screen's brand config when the response could not be read
			if(leadBrandConfig == null){
				leadBrandConfig = _brandConfig;
			}
			// The catch block shows the branding header at the flyout header size, with the header
			// bitmap of whichever branding was chosen above.
			findViewById(R.id.agentPhotoLayout).setVisibility(View.GONE);
			displayView = findViewById(R.id.brandingHeaderLayout);
			displayView.setVisibility(View.VISIBLE);
			int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
			int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);
			ImageView iv = (ImageView) displayView.findViewById(R.id.headerImage);
			iv.getLayoutParams().width = width;
			iv.getLayoutParams().height = height;
			iv.setImageBitmap(leadBrandConfig.getHeaderImage());
		}
		
		// From here both paths use leadBrandConfig, which the catch block sets when the try did
		// not.
		Button contactBtn = (Button)displayView.findViewById(R.id.contact);
		Button emailBtn = (Button)displayView.findViewById(R.id.email);
		Button textBtn = (Button)displayView.findViewById(R.id.text);
		
		contactBtn.setTextColor(leadBrandConfig.getTextColor2());
		emailBtn.setTextColor(leadBrandConfig.getTextColor2());
		textBtn.setTextColor(leadBrandConfig.getTextColor2());
		
		// Here the boxes contrast with the lead's second background color, not the header color
		// that updateFlyoutHeader uses.
		if (ProjectUtil.isDarkColor(leadBrandConfig.getBackgroundColor2())){
			displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.white_box);
			displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.white_box);
			displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.white_box);
		} else {
			displayView.findViewById(R.id.contactLayout).setBackgroundResource(R.drawable.black_box);
			displayView.findViewById(R.id.emailLayout).setBackgroundResource(R.drawable.black_box);
			displayView.findViewById(R.id.textLayout).setBackgroundResource(R.drawable.black_box);
		}
		
		
		if(phone == null){
			phone = leadBrandConfig.getBrandNumber();
		}
		
		displayView.findViewById(R.id.contactLayout).setVisibility((phone != null && phone.length() > 0)?View.VISIBLE:View.GONE);
		
		if(leadBrandConfig.getBrandLevel() == 4 && "true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("AGENT_CONTACT_SMS"))
				&& phone != null && phone.length() > 0){
			displayView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
		} else {
			displayView.findViewById(R.id.textLayout).setVisibility(View.GONE);
		}
		// onContact reads this tag, so contact actions use the lead's branding from now on.
		view.setTag(leadBrandConfig);
	}

	/**
	 * Runs a contact action with the lead branding stored on the drawer header when present, else
	 * with the screen's brand. The clicked view's id picks call, email or text. Any other id opens
	 * the general contact dialog, and so does a null view (id -1) or the header bar from
	 * addHeaderBar.
	 */
	public void onContact(View v){
		int viewId = -1;
		if(v != null){
			viewId = v.getId();
		}		
		Object tag = findViewById(R.id.home_left_drawer_header).getTag();
		BrandingInformation brandConfig;
		if(tag != null && tag instanceof BrandingInformation){
			brandConfig = (BrandingInformation)tag;
		} else {
			brandConfig = _brandConfig;
		}
		ContactInfo cinfo = (brandConfig != null) ? brandConfig.getContactInfo():null;
		
		String contactNumber = (cinfo != null) ? cinfo.getPhone():null ;
		// A missing contact phone falls back to the brand number, as in the header setup.
		if(contactNumber == null){
			contactNumber = brandConfig.getBrandNumber();
		}
		if (viewId == R.id.contact) {
			ProjectUtil.doPhoneCall(contactNumber, null ,this,brandConfig,"F");			
		} else if(viewId == R.id.email) {					
			ProjectUtil.emailRealtor(this, null, "etype=I", brandConfig.getEmail(),"0",brandConfig,"F");
		} else if(viewId == R.id.text) {
			ProjectUtil.textRealtor(this, "etype=I", null,brandConfig,"F");
		} else {
			ProjectUtil.displayContactDialog(this, brandConfig, null, "etype=I","F");
		}
	}
	/**
	 * Schedules the gallery auto-advance: after initialdelay ms, then every 3000 ms, a task steps
	 * the gallery one item right and wraps back to the start at the last item. Nothing is
	 * scheduled while a timer already exists.
	 */
	private void setupScroll(int initialdelay){
		
		TimerTask tt = new TimerTask(){
			@Override
			public void run() {
				// A TimerTask runs on the Timer's own thread, so the gallery is touched only
				// inside runOnUiThread.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Gallery g = (Gallery) findViewById(R.id.propGallery);
						int pos = g.getSelectedItemPosition();
						// Example: with five places, a selected position of 4 resets the selection
						// to 0 before the right step; with no results the limit is -1, so every
						// tick resets first.
						if(pos >= (results != null ? results.placeCount():0) - 1){
							g.setSelection(0);
						}
						
						// A right d-pad key press is sent straight to the gallery to move it one
						// item.
						g.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}});			
			}};
			
		// scheduleAtFixedRate keeps the tick period steady; a task built while a timer is live is
		// dropped.
		if(scroll == null){
			scroll = new Timer();
			scroll.scheduleAtFixedRate(tt,initialdelay, 3000);
		}
	}
	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and setupScroll makes a new
	 * one.
	 */
	private void stopScroll(){
		if(scroll != null){
			scroll.cancel();
			scroll = null;
		}
	}
	
	
	/**
	 * Closes every open drawer; used as a view click handler.
	 */
	public void closeMenu(View v){
		if(mDrawerLayout != null){
			mDrawerLayout.closeDrawers(); 
		}
	}

	/**
	 * Stops auto-scrolling before opening the selected listing, so the gallery does not move on.
	 */
	public void showDetails(View v){
		stopScroll();
		Gallery gal = (Gallery)findViewById(R.id.propGallery);
		handleItemSelect(gal.getSelectedItemPosition());		
		
	}
	
	/**
	 * Opens the left drawer; used as a view click handler.
	 */
	public void openMenu(View v){
		if(mDrawerLayout != null){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Opens the listing at position when it is within the result count. A place that still needs
	 * data is filled first through a SearchRunnable, whose doSearch calls forwardFill and whose
	 * doneLoading opens the details; otherwise the details open at once.
	 */
	protected void handleItemSelect(final int position){
		if(results != null && position < results.getTotalPlaces()){
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog( "Details : Selected Listing:"+ ((p != null) ? p.getAddress() : null) );	
			if(p != null && p.needsData()){
				SearchRunnable sr  =new SearchRunnable(this,1, "Retrieving information..."){

					@Override
					protected void doneLoading() {
						showDetails(position,p);
					}

					@Override
					protected void doSearch() {
						p.forwardFill();
					}};
			sr.go();
			} else if(p != null){
				showDetails(position,p);
			}
		}
	}

	/**
	 * Hands results to the next screen through the shared DataDictionary, with extras carrying the
	 * position and the key the data was stored under. A Property opens ResultDetail with the whole
	 * result set under "searchresults". Any other place opens AdvancedUIPropertyList with that
	 * single place under "locationlist".
	 */
	public void showDetails(int pos,AbstractPlace p ) {
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected","Details");
		if(p instanceof Property){
			DataDictionary.getInstance().putData("searchresults",results);
			Map<String,Object> extras = new HashMap<String,Object>();					
			extras.put("searchpos", pos);
			extras.put("chacheParam", "searchresults");					
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist",p);							
			Map<String,Object> extras = new HashMap<String,Object>();	
			extras.put("searchpos", pos);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}										
	}
	
	@Override
	protected void addHeaderBar(){
		// The header bar shows the brand image and opens the contact dialog on click, since its id
		// matches none of the contact, email or text ids that onContact checks.
		ViewGroup hdr = (ViewGroup)findViewById(R.id.homeHeader);
		setHeaderImage(hdr);		
		hdr.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onContact(v);
			}});
	}
	
	/**
	 * This happens on the main thread create a background thread to do the image download.
	 * @param hdr
	 */
	protected void setHeaderImage(final ViewGroup hdr){
		String url = null;
		// Prefers the brand master image and falls back to the branding info's plain image;
		// R.drawable.login_header is the fallback image AQuery is given for this view.
		if(hdr != null && _brandConfig != null){
			AQuery headerAQ = new AQuery(hdr);

			BrandingInfo brinfo  = _brandConfig.getBrinfoXmlObject();
			BrandInfoImage masterImage = (brinfo !=null) ? brinfo.getMasterImage(): null;
			if(masterImage == null && brinfo != null){
				masterImage = brinfo.getImage();
			}
			if(masterImage != null){
				// The last-modified value gives an updated image a new URL, so cached copies of
				// the old one are not reused.
				url = masterImage.getImageURLWithHeightAndWidth()+"&timestamp="+masterImage.getLastModifed();
			}
		
			Log.i("URL",""+url);
			headerAQ.id(R.id.headerimage).image(url,true,true,0,R.drawable.login_header);
		}
	}

	
	
	/**
	 * Runs the location search on the shared searchThread, building it on the first call. Each run
	 * picks up the last known location if none is held yet, then asks for page 0 into a new
	 * PlaceResults or for the page after the current one. Its doneLoading shows the gallery, or
	 * hides it when nothing was found.
	 */
	private void getNextPage()
	{		
		if(searchThread == null){
			searchThread = new SearchRunnable(this,2, "",false){
				/**
				 * Call the search
				 */
				protected void doSearch(){
					// With no location from a GPS update yet, the best last known location from
					// gpsManager is tried.
					if(curentLocation == null){
						if(gpsManager!=null){
							curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen7.this);
						}
					}
					if(curentLocation !=null ){
						// Example: with no results the search asks for page 0; with results whose
						// current page is 2 it asks for page 3 and passes the same results object.
						int page = 0;
						if(results == null){
							results = new PlaceResults();
						} else {
							page = results.getCurrentPage()+1; 
						}
						_server.search(16, page, results, resultsPerPage);	
						// A failed first page leaves no results, so the next fix or resume tries again.
						if(page == 0 && results.isError()){
							results = null;
						}
					}
				}
				
				/**
				 * Show the results
				 */
				protected void doneLoading() {
					// The gallery is filled only for a loaded, error-free, non-empty result;
					// otherwise it is hidden and the progress bar removed.
					if(results != null && !results.isError() && results.getTotalPlaces() > 0){
						Gallery gal  = (Gallery)findViewById(R.id.propGallery);
						// Read before the adapter is replaced, so a later page keeps the current
						// listing selected.
						int currentPos = gal.getSelectedItemPosition();
						ga = new SAListingsAdapter(results,_brandConfig, HomeScreen7.this,R.layout.home_location_item_v3){
							@Override
							protected void populateLayout(int position, View convertView, AQuery aq) {
								AbstractPlace listing = mResults != null ? mResults.getPlace(position):null;
								if(mResults != null && listing != null){
									DisplayAttributes da = listing.getDisplayAttr();	
									String priceStr = (da != null) ?da.getDisplayPrice():null;
									final TextView streetView = (TextView) convertView.findViewById(R.id.street);
									final TextView cityStateView = (TextView) convertView.findViewById(R.id.cityState);
									final TextView zipView = (TextView) convertView.findViewById(R.id.zip);
									final TextView priceView = (TextView) convertView.findViewById(R.id.price);
									
									String streetStr = listing.getStreet();
									String cityStateStr = listing.getCity()+", "+listing.getState();
									String zipStr = listing.getZip();
									
									if(streetStr != null){
										streetView.setText(streetStr);
										streetView.setVisibility(View.VISIBLE);
									} else {
										streetView.setVisibility(View.GONE);
									}
									
									if(cityStateStr != null){
										cityStateView.setText(cityStateStr);
										cityStateView.setVisibility(View.VISIBLE);
									} else {
										cityStateView.setVisibility(View.GONE);
									}
									
									if(priceStr != null){
										priceView.setText(priceStr);
										priceView.setVisibility(View.VISIBLE);
									} else {
										priceView.setVisibility(View.GONE);
									}
									
									if(zipStr != null){
										zipView.setText(zipStr);
										zipView.setVisibility(View.VISIBLE);
									} else {
										zipView.setVisibility(View.GONE);
									}
									
									String url = listing.getThumbnailUrl()+"&width="+(ProjectUtil.DEVICE_WIDTH /2  )+"&height="+ProjectUtil.DEVICE_HEIGHT+"&quality=0.5";
									Log.i("Image Download", url);
									aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url,true,false);
								}							
							}						
						};
						gal.setAdapter(ga);
						gal.setOnItemClickListener(new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								handleItemSelect(position);
							}});

							findViewById(R.id.progressBar).setVisibility(View.GONE);
							gal.setVisibility(View.VISIBLE);
							findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);

							if(currentPos > 0){
								gal.setSelection(currentPos);
							}
							
							// Auto-scroll starts 5000 ms after the results appear.
							setupScroll(5000);
							gal.setOnTouchListener(new OnTouchListener(){

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									stopScroll();
									return false;
								}
								
							});
					} else {

							findViewById(R.id.progressBar).setVisibility(View.GONE);
							findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);					}
						
				}};				
		}
		
		// go is skipped while a search is still running, so overlapping location updates or
		// resumes do not start a second one.
		if(searchThread != null && !searchThread.isRunning()){
			searchThread.go();
		}
	}
	

	/**
	 * Opens CombinedResultScreen with defaultView 0 at initialPos, with the whole result set
	 * stored under "searchresults"; results must hold a place at that position.
	 */
	protected void showInList(int initialPos){
		if(results != null){
			AbstractPlace p = results.getPlace(initialPos);
			CrashReporter.logCrashLyticsLog( "Map : Selected Listing:"+ p.getAddress() );	
			DataDictionary.getInstance().putData("searchresults",results);
			Map<String,Object> extras = new HashMap<String,Object>();					
			extras.put("defaultView", 0);
			extras.put("searchtype", 0);
			extras.put("position", initialPos);
			extras.put("chacheParam", "searchresults");	
			
			Intent nextAction = ProjectUtil.getIntentForFilterString(HomeScreen7.this, "CombinedResultScreen",extras);
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
			// CombinedResultScreen instance in the task.
			nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextAction);
		}
	}
	
	/**
	 * Same as showInList except that defaultView is 2.
	 */
	protected void showInMap(int initialPos){
		if(results != null){
			AbstractPlace p = results.getPlace(initialPos);
			CrashReporter.logCrashLyticsLog( "Map : Selected Listing:"+ p.getAddress() );	
			DataDictionary.getInstance().putData("searchresults",results);
			Map<String,Object> extras = new HashMap<String,Object>();					
			extras.put("defaultView", 2);
			extras.put("searchtype", 0);
			extras.put("position", initialPos);
			extras.put("chacheParam", "searchresults");	
			
			Intent nextAction = ProjectUtil.getIntentForFilterString(HomeScreen7.this, "CombinedResultScreen",extras);
			nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextAction);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The scroll timer stops while the screen is hidden; onResume schedules a new one when
		// results are shown.
		stopScroll();
	}
	
	@Override
	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);
		// A location fix retries the search while no results are held, for example after a failed
		// first page or a start without a location.
		if(results == null) {
			getNextPage();
		}
		// Completes a level-1 header that was waiting for a location.
		if(headerIncomplete){
			updateFlyoutHeader();
			headerIncomplete  = false;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Click handler for drawer menu rows. It takes the MenuItem that populateView stored as the
	 * row's tag, logs an analytics event and a crash-report breadcrumb with its name, and runs its
	 * action.
	 */
	class MenuAction implements  OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			final MenuItem menuData = (MenuItem)view.getTag();
			final String menuLabel = menuData.getName();
			FlurryLogger.logFlurryEvent("01-Hamburger Menu", "Menu Items", menuLabel);
			CrashReporter.logCrashLyticsLog( "Menu Icon:"+ menuLabel +" pressed." );	
			onClickActionWithoutLog(menuData,menuLabel);			
		}
	}
	
	

	/*
	 * Country Specific Fields
	 */

	private Spinner citySpinner;

	/**
	 * Loads the country settings once, keeping them in refineSettings for later clicks, then opens
	 * the country picker; the view may be null, as SpinnerClicked passes it.
	 */
	public void onCountryClick(View v) {
		SearchRunnable sr = new SearchRunnable(HomeScreen7.this, 1, "Loading Countries...") {

			@Override
			protected void doneLoading() {
				setupCountrySelection();
			}

			@Override
			protected void doSearch() {
				if (refineSettings == null) {
					refineSettings = _server.getAdvancedSettingsWithCountryList(null).getRefineSettings();
				}
			}
		};
		sr.go();

	}

	/**
	 * Sets the city spinner's touch and selection handlers and opens the country dialog. resources
	 * is assigned here because displayCountrySelection's row views read the display density from
	 * it.
	 */
	protected void setupCountrySelection() {
		resources = getResources();
		if (refineSettings != null) {
			CountryList cl = refineSettings.getCountryList();
			List<Country> countryList = (cl != null) ? cl.getCountryList() : null;
			if (countryList != null) {
				findViewById(R.id.citySpinner).setOnTouchListener(new SpinnerClicked());
				((Spinner) findViewById(R.id.citySpinner)).setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						// The first child is the spinner's selected view; white text and a visible
						// search button mark that a choice was made.
						TextView selectedText = (TextView) parent.getChildAt(0);
						if (selectedText != null) {
							selectedText.setTextColor(Color.WHITE);
							findViewById(R.id.search).setVisibility(View.VISIBLE);
							findViewById(R.id.voiceReco).setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// The title is "Select " followed by the country list label.
				displayCountrySelection("Select "+refineSettings.getCountryList().getLabel(), countryList);
			}
		}
	}

	/**
	 * Touch handler for the city spinner that opens a picker chosen by the spinner's tag. A
	 * ProvinceStateList opens the province dialog, a List of cities opens the city dialog, and no
	 * tag reloads the country picker. It returns true only for ACTION_DOWN with a known tag,
	 * consuming that event; other actions and tag types return false.
	 */
	public class SpinnerClicked implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Object tag = v.getTag();
				if (tag instanceof ProvinceStateList) {
					showProvinceList((ProvinceStateList) tag);
				} else if (tag instanceof List) {
					callCityList((List) tag);
				} else if (tag == null) {
					onCountryClick(null);
				} else {
					Log.i(TAG, "Un expected Data " + tag);
					// An unexpected tag is logged and the touch is passed on.
					return false;
				}
				
			} else {
				return false;
			}
			return handled;
		}
	}

	/**
	 * Shows a province dialog for the chosen country. Picking a province stores its code in
	 * serverInputs and opens that province's city list. Cancel re-enables the spinner with an
	 * empty adapter, and a null list only clears the spinner's adapter.
	 */
	protected void showProvinceList(final ProvinceStateList provinceStateList) {
		if (provinceStateList == null) {
			// in case the province list is null and we touched a spinner
			((Spinner) findViewById(R.id.citySpinner)).setAdapter(null);
			return;
		}
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Select " + provinceStateList.getLabel());

		final Spinner citySpinner = (Spinner) HomeScreen7.this.findViewById(R.id.citySpinner);

		builder.setInverseBackgroundForced(true);

		// when clicked
		builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel leaves the spinner enabled with an empty SearchableAdapter, so no earlier
				// city stays shown.
				citySpinner.setEnabled(true);
				List<String> items = new ArrayList<String>();
				SearchableAdapter searchAdapter = new SearchableAdapter(HomeScreen7.this, items);
				citySpinner.setAdapter(searchAdapter);
			}
		});
		final List<ProvienceState> data = provinceStateList.getProvienceList();
		ArrayAdapter<ProvienceState> adapter = new ArrayAdapter<ProvienceState>(this,
				android.R.layout.select_dialog_item, android.R.id.text1, data) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				tv.setText(data.get(position).getName()); // show the name instead of toString

				return v;
			};
		};
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// save province code to form submit map
				HomeActivity.serverInputs.put(provinceStateList.getName(), data.get(which).getCode());
				dialog.dismiss();
				// callCityList does nothing for a null city list, so a province without cities
				// ends here.
				callCityList(data.get(which).getCityList());
			}
		});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows a searchable city dialog and keeps the city spinner in step with it. The dialog list
	 * and the spinner share one adapter, so a position picked in the list, filtered or not,
	 * selects the same city in the spinner. The pick is stored under "city" in serverInputs unless
	 * it is "Select City", and a null list shows nothing.
	 */
	protected void callCityList(List<String> cityList) {
		if (cityList != null) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);

			View v = View.inflate(this, R.layout.city_list_dialague, null);
			final ListView lv = (ListView) v.findViewById(R.id.list);
			v.findViewById(R.id.list).setBackgroundColor(_brandConfig.getBackgroundColor());
			((TextView) v.findViewById(R.id.searchBox)).setHintTextColor(_brandConfig.getHeaderColor());
			v.findViewById(R.id.titleLayout).setBackgroundColor(0xFF9E9E9E);
			((TextView) v.findViewById(R.id.title)).setTextColor(_brandConfig.getHeaderTextColor());
			((TextView) v.findViewById(R.id.title)).setTypeface(null, Typeface.BOLD);
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setBackgroundColor(Color.WHITE);
			// The adapter gets its own copy of the city list.
			ArrayList<String> items = new ArrayList<String>(cityList);
			final SearchableAdapter adapter = new SearchableAdapter(this, items);

			EditText searchBox = (EditText) v.findViewById(R.id.searchBox);
			searchBox.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					// The typed text is upper-cased before it reaches the adapter's filter.
					adapter.getFilter().filter(s.toString().toUpperCase());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			searchBox.setSingleLine();
			searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			final Spinner citySpinner = (Spinner) HomeScreen7.this.findViewById(R.id.citySpinner);

			builder.setInverseBackgroundForced(true);

			// when clicked
			builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					citySpinner.setEnabled(true);
				}
			});

			citySpinner.setAdapter(adapter);
			// The tag becomes the city list, so SpinnerClicked reopens this dialog on the next
			// touch.
			citySpinner.setTag(cityList);

			lv.setAdapter(adapter);

			builder.setView(v);
			final android.app.AlertDialog alert = builder.create();
			// Function to set value of selected item
			// set and update UI
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					alert.dismiss();
					
					// which comes from the shared adapter, so it matches the spinner's position
					// for the same city.
					citySpinner.setSelection(which);
					((TextView) citySpinner.getSelectedView()).setTextColor(Color.WHITE);
					String selectedCity = citySpinner.getSelectedItem().toString();
					if(!"Select City".equals(selectedCity)){
						HomeActivity.serverInputs.put("city", citySpinner.getSelectedItem().toString());
					}
					

				}
			});

			alert.show();
			// Cleared after show so the dialog's search box can take focus and raise the soft
			// keyboard, which the next line asks to be visible.
			alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

	}

	/**
	 * Shows a country dialog whose rows carry a name and a flag from assets. Picking a country
	 * clears serverInputs, stores its code and puts its flag on the country button. Any code other
	 * than "US" hides the address field, shows the search button and tags the spinner with the
	 * province list or the city list, opening that dialog. "US" or a null code restores the
	 * address field and voice button and hides the spinner.
	 */
	public void displayCountrySelection(String title, final List<Country> data) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle(title);
		builder.setInverseBackgroundForced(true);
		// when clicked
		builder.setNegativeButton("Cancel", null);
		ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, android.R.layout.select_dialog_item,
				android.R.id.text1, data) {

			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				tv.setText(data.get(position).getName());

				// The flag file is the lowercase code plus ".png" under flags: a code "CA" becomes
				// flags/ca.png.
				String flagFile = data.get(position).getCode() + ".png";
				Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
				if (bmp != null) {
					Drawable d = new BitmapDrawable(getResources(), bmp);
					d.setBounds(0, 0, ProjectUtil.getPixels(60), ProjectUtil.getPixels(60));
					tv.setCompoundDrawables(d, null, null, null);
				}
				// Converts 25 dp to pixels with rounding: at density 2.0 that is 50.5, cast to 50.
				int drawablePadding = (int) (25 * resources.getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(drawablePadding);
				return v;
			};
		};
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// save country code and name to form submit map
				countryCode = data.get(which).getCode();
				// The country code is stored under the country list's name in serverInputs; the
				// filters of an earlier country are dropped first.
				HomeActivity.serverInputs.clear();
				HomeActivity.serverInputs.put(refineSettings.getCountryList().getName(), countryCode);
				ImageView iv = (ImageView) findViewById(R.id.countrySelect);
				String flagFile = data.get(which).getCode() + ".png";
				Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
				if (bmp != null) {
					// The chosen flag is scaled to getPixels(60) square for the country button.
					bmp = Bitmap.createScaledBitmap(bmp,ProjectUtil.getPixels(60), ProjectUtil.getPixels(60), true);
					iv.setImageBitmap(bmp);
				}
				dialog.dismiss();
				if (countryCode != null && !"US".equals(countryCode)) {
					findViewById(R.id.search).setVisibility(View.VISIBLE);
					findViewById(R.id.voiceReco).setVisibility(View.GONE);
					findViewById(R.id.addressField).setVisibility(View.GONE);
					ProvinceStateList provinceList = data.get(which).getProvinceStateList();
					List<String> cities = data.get(which).getCityList();
					// A non-empty province list takes priority over a city list; with neither,
					// only the address field is hidden.
					if (provinceList != null && provinceList.getProvienceList().size() > 0) {
						provinceParam = provinceList.getName();
						showProvinceList(provinceList);
						View spinner = findViewById(R.id.citySpinner);
						spinner.setVisibility(View.VISIBLE);
						spinner.setTag(data.get(which).getProvinceStateList());
					} else if (cities != null && cities.size() > 0) {
						callCityList(cities);
						View spinner = findViewById(R.id.citySpinner);
						spinner.setVisibility(View.VISIBLE);
						spinner.setTag(cities);
					}
				} else {
					// The text is cleared while the field may still be GONE, so the text watcher
					// leaves the buttons to the lines below.
					TextView tv = (TextView) findViewById(R.id.addressField);
					tv.setText("");
					tv.setVisibility(View.VISIBLE);					
					findViewById(R.id.citySpinner).setVisibility(View.GONE);
					findViewById(R.id.search).setVisibility(View.GONE);
					findViewById(R.id.voiceReco).setVisibility(View.VISIBLE);
				}

			}
		});
		android.app.AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Decodes a bitmap from the assets' flags folder. A missing file is logged and gives null, as
	 * does an image decodeStream cannot read, and callers then skip the flag.
	 */
	private Bitmap getBitmapFromAsset(String strName) {
		AssetManager assetManager = getAssets();

		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open("flags/" + strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}



}
