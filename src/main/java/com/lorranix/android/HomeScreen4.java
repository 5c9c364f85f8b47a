/*
 * Shows a home screen with a drawer menu and a gallery of nearby places that advances by itself.
 * Once the device location is known, getNextPage loads places into one shared PlaceResults page by
 * page, and PlaceAdapter reads from it. Binding a row near the end of the loaded places asks for
 * the next page. Menu icons that are not yet cached are queued for a single background worker,
 * which rebinds the menu after each download. A Timer steps the gallery every three seconds until
 * the user touches it, leaves the screen or opens a listing.
 */
package com.lorranix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HomeScreen4 extends HomeActivity {
	
	/**
	 * Null until a first page loads. getNextPage, onResume and onGPSUpdate treat null as "fetch
	 * the first page", and every PlaceAdapter made here reads this same object.
	 */
	PlaceResults results = null;
	/**
	 * Made once by getNextPage and reused for every later page.
	 */
	SearchRunnable searchThread =null;
	/**
	 * Null whenever auto-advance is stopped; setupScroll and stopScroll rely on that.
	 */
	Timer scroll = null;
	/**
	 * Emptied by PlaceAdapter.clearBitmaps when the activity is destroyed.
	 */
	Map<Integer,byte[]> images = new HashMap<Integer, byte[]>();
	PlaceAdapter ga = null;
	private Thread largeImageDownloadThread = null;
	/**
	 * The UI thread adds to this queue while the download worker peeks at it and removes from it,
	 * so it has to be a concurrent queue.
	 */
	private Queue<Image> imageDownloadQueue = new ConcurrentLinkedQueue<Image>();
	/**
	 * Menu positions whose icon is queued and not yet seen in the cache, so rebinding a row does
	 * not queue it twice. Only populateView on the UI thread touches it.
	 */
	private Set<Integer> downloadToken = new HashSet<Integer>();
	MenuAction actionListener = null;
	private DrawerLayout mDrawerLayout;
	AQuery listAQ ;
	int backgroundColor;
	int textColor;

	@Override
	protected void continueBuildingUI() {
		listAQ =new AQuery(this);
		_brandConfig = SearchProvider.getHomeBrand();
		setContentView(R.layout.home_layout_4);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		setupTextContoll();
		addHeaderBar();
		
		showMenuItems();

	}
	
	
	/**
	 * Makes the address field's hint and text white; does nothing if the layout has no such field.
	 */
	private void setupTextContoll() {
		
		AutoCompleteTextView textFiled = (AutoCompleteTextView) findViewById(R.id.addressField);
		if(textFiled != null) {
			textFiled.setHintTextColor(Color.WHITE);
			textFiled.setTextColor(Color.WHITE);
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		Gallery g = (Gallery)findViewById(R.id.propGallery);
		if(results == null){
			getNextPage();
		} else if(results != null && g != null) {
			int currentpos = g.getSelectedItemPosition();
			ga = new PlaceAdapter(results);
			g.setAdapter(ga);
			g.invalidate();
			g.setSelection(currentpos);
			 setupScroll(5000);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)){
			mDrawerLayout.closeDrawers();
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * Walks login response, main menu, its first item, and that item's submenu. Any missing link
	 * gives a null list to MenuAdapter.
	 */
	private void showMenuItems() {
		List<MenuItem> menuItems = null;
		
		Response loginResponse = _server.getLoginServerResp();
		Menu  mainmenu = (loginResponse!= null && loginResponse.getMainMenu() != null) ? loginResponse.getMainMenu().getMenu() : null;
		List<MenuItem> mainMenuitemList = (mainmenu != null) ? mainmenu.getMenuItems() : null;
		Menu menu = (mainMenuitemList != null && mainMenuitemList.size() > 0) ? 
				mainMenuitemList.get(0).getMenu() : null;
		menuItems = (menu != null) ? menu.getMenuItems() : null; 
		
		actionListener = new MenuAction();
		buildListMenu(menuItems);
		
	}
	
	private void buildListMenu(List<MenuItem> menuItems) {
		ListView lv = (ListView)findViewById(R.id.menuList);
		lv.setAdapter(new MenuAdapter(menuItems, this, R.layout.home_menu_list_item) {
			

			@Override
			protected View populateView(final int position, View convertView,ViewGroup parent) {
				
				MenuItem item = (MenuItem) getItem(position);
			    
				TextView menuLabel = (TextView) convertView.findViewById(R.id.menuItem);
				ImageView iv = (ImageView) convertView.findViewById(R.id.menuIcon);
				final View progressLayout = convertView.findViewById(R.id.progressLayout);
				
				menuLabel.setText(item.getName());
				menuLabel.setTextColor(_brandConfig.getTextColor());
				
				final Image bimg = (item != null) ? item.getImage():null;  
				
				convertView.setTag(item);
				
				iv.setVisibility(View.INVISIBLE);
				
				if(bimg !=  null) {
					Bitmap bm = (bimg!= null) ?  bimg.getImageBitMap(false) : null;
					
					if(bm != null) {
						iv.getLayoutParams().width =getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_width);
						iv.getLayoutParams().height =getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_height);
						iv.setImageBitmap(bm);
						// Dropping the token lets a later cache miss at this position queue the
						// icon again.
						downloadToken.remove(position);
						iv.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
					} else if(!downloadToken.contains(position) && bimg != null) {
						downloadToken.add(position);
						downloadCurrentImage(this,bimg);
						progressLayout.setVisibility(View.VISIBLE);
					} 
				} else {
					progressLayout.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}
				// Pressed rows take the brand header colour.
				StateListDrawable sdl = new StateListDrawable();
				sdl.addState(new int[] { android.R.attr.stateNotNeeded },
						new ColorDrawable(0xeeeeee));
				sdl.addState(new int[] { android.R.attr.state_pressed },
						new ColorDrawable(_brandConfig.getHeaderColor()));
				convertView.setBackgroundDrawable(sdl);

				return convertView;
			}
			
		});
		
		// The click handler reads the row's tag, not the position, so it gets the item that
		// populateView bound.
		lv.setOnItemClickListener(actionListener);
	}
	/**
	 * Runs under the same lock as the worker's empty-queue check. Either a running worker will
	 * still see the new image, or a fresh worker is started.
	 */
	private synchronized void downloadCurrentImage( MenuAdapter adapter,final Image img) {
		if(largeImageDownloadThread == null || !largeImageDownloadThread.isAlive()){
			imageDownloadQueue.offer(img);
			downloadInNewThread(adapter);
		} else {
			imageDownloadQueue.offer(img);
		}
	}
	
	/**
	 * Called only from downloadCurrentImage while the lock is held. The worker rebinds the adapter
	 * passed by the request that started it.
	 */
	private synchronized void downloadInNewThread(final MenuAdapter adapter) {
		largeImageDownloadThread = new Thread(new Runnable() {
			public void run() {
				// The head is removed only after a non-null bitmap comes back; until then it is
				// requested again. Each success rebinds the menu so populateView picks up the
				// cached bitmap. The worker ends under the lock that downloadCurrentImage queues
				// under, so an icon queued as it ends starts a new one.
				while(true) {
					synchronized(HomeScreen4.this) {
						if(imageDownloadQueue.size() == 0) {
							largeImageDownloadThread = null;
							return;
						}
					}
					final Image img = imageDownloadQueue.peek();
					Bitmap bmp = img.getImageBitMap(true);
					if(bmp != null) {
						imageDownloadQueue.remove(img);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								adapter.notifyDataSetChanged();
							}
						});
						
					}
					
				}
			}
		});
		largeImageDownloadThread.start();
	}
	
	class MenuAction implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 onClickAction((MenuItem) view.getTag());
		}
		
	}
	
	
	public void closeMenu(View v) {
		if(mDrawerLayout != null) {
			mDrawerLayout.closeDrawers();
		}
	}
	
	public void showDetails(View v) {
		// Stops auto-advance so the gallery cannot move before the selected place is read.
		stopScroll();
		Gallery gal = (Gallery)findViewById(R.id.propGallery);
		handleItemSelect(gal.getSelectedItemPosition());
	}

	public void openMenu(View v) {
		if(mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
		
	}
	
	@Override
	public void listenVoice(View v) {
		Intent voiceListen =new Intent()	;
		voiceListen.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(voiceListen, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A voice result carries an Address under "RETPARAM". Its display address fills the
			// search box, but no search is started here.
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					Address param = (Address) data
							.getSerializableExtra("RETPARAM");
					EditText searchbox = (EditText) findViewById(R.id.searchBarLayout).findViewById(R.id.addressField);
					searchbox.setText(param.getDisplayAddress());
					FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items", "Voice Search");
					FlurryLogger.logFlurryEvent("01-Single line entry","What was Used","Voice");
				}
			} else if(resultCode == RESULT_OK && requestCode  == 1){
				curMenu = null;
				ProjectUtil.goHome(this);
				finish();
			}
}

	
	

	@Override
	public void onSearch(View v) {
		CrashReporter.logCrashLyticsLog("Search button Clicked");
		int defaultView = ProjectUtil.readPrefIntParam(this,"default_view_new");
		FlurryLogger.logFlurryEvent("01-Single line entry","Where Used","Home Screen");
		EditText searchText = (EditText) findViewById(R.id.searchBarLayout).findViewById(R.id.addressField);
		String address = ProjectUtil.textFromEntry(searchText);
		if (address != null && address.equalsIgnoreCase("debug")) {
			showDebugScreen();
			
		} else if (address != null && address.length() >= 1) {
			//Drop an exception for testing..
			if("CRASH".equals(address)){
				throw new RuntimeException("You ask me to crash");
			}
			FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items", "Single Line Entry");
			FlurryLogger.logFlurryEvent("01-Single line entry","What was Used","Keyboard");
			// Old advanced parameters are cleared before new ones are set, so filters from an
			// earlier search do not carry over.
			_server.clearAdvancedSearchParams();
			_server.setApplication("FOR_SALE");
			_server.setAdvancedSearchParams("address", address);
			// click of button hide keyboard
			ProjectUtil.hideKeyboard(this,searchText);
			storeUserInput(address);
			ProjectUtil.callSearchResults(this, 2,defaultView,resultsPerPage);
			
		} else {
			ProjectUtil.doAlertDialog("Address Please!!.", this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}

	}

	
	/**
	 * With the drawer open, the contact dialog uses the app brand with "F". Otherwise it is for
	 * the gallery's selected place. An out-of-range selection, such as -1 when the gallery is
	 * empty, falls back to the app brand with "M".
	 */
	public void onContact(View v) {
		BrandingInformation placeBrand =null;
		if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)){
			ProjectUtil.displayContactDialog(this,_brandConfig,null,"etype=I","F");
		} else {
			
			Gallery gal = (Gallery) findViewById(R.id.propGallery);
			int currentPos =gal.getSelectedItemPosition();
			if(currentPos >= 0 && currentPos < gal.getCount()){
				final AbstractPlace ap = results.getPlace(currentPos);
				// Places that still need data are filled in the background before the dialog
				// opens.
				if(ap != null && ap.needsData()){
					SearchRunnable sr = new SearchRunnable(this,1,"Fetching Property information...",false) {
						protected void doneLoading() {
							AbstractPlace place =null;
							// A place that holds other places uses its first one.
							if(ap.placeCount() > 0){
								place = ap.getPlace(0);
							} else {
								place = ap;
							}
							// A brand on the place overrides the brand on the results.
							BrandingInformation br = results.getBrand();
							BrandingInformation placeBrand = place.getBrand();
							if(placeBrand != null){
								br = placeBrand;
							}
							ProjectUtil.displayContactDialog(HomeScreen4.this,br,place,"M");
						}
						protected void doSearch() {
							ap.forwardFill();
						}
					}; 
					sr.go();
				} else {
					BrandingInformation br = results.getBrand();
					placeBrand = (ap != null) ? ap.getBrand() : null;
					if(placeBrand != null){
						br = placeBrand;
					}
					ProjectUtil.displayContactDialog(this,br,ap,"M");
				}
				
			} else {
			ProjectUtil.displayContactDialog(this,_brandConfig,null,"etype=I","M");
			}
		}
	}
	/**
	 * Places that need more data are filled in the background first, then the details open. A null
	 * place does nothing.
	 */
	protected void handleItemSelect(final int position) {
		// Positions at or past the total, or before the first page, are ignored.
		if(results != null && position < results.getTotalPlaces()) {
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:"+((p != null) ? p.getAddress() : null));
			if(p != null && p.needsData()){
				SearchRunnable sr = new SearchRunnable(this,1,"Retrieving information...",false) {
					protected void doneLoading() {
						showDetails(position, p);
					}
					protected void doSearch() {
						p.forwardFill();
					}
				}; 
				sr.go();
			}else if(p != null){
				showDetails(position, p);
			} 
		}
	}


	/**
	 * A Property opens ResultDetail with the whole result set and its position. Any other place
	 * opens AdvancedUIPropertyList with just that place. The data passes through DataDictionary
	 * under the key named in "chacheParam".
	 */
	public void showDetails(final int position,AbstractPlace p) {
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected","Details");
		if(p instanceof Property) {
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String,Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail",extras,false);
		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String,Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList",extras,false);
		}
	}
	
	
	@Override
	protected void addHeaderBar() {
		// Sets the same brand image on the screen header and on the drawer header.
		ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
		ViewGroup hdr1 = (ViewGroup) findViewById(R.id.home_left_drawer_header);
		setHeaderImage(hdr);
		setHeaderImage(hdr1);
	}
	
	protected void setHeaderImage(ViewGroup hdr) {
		String url =null;
		if (hdr != null && _brandConfig != null) {
		AQuery headerAQ = new AQuery(hdr);
		// Uses the master image, or the plain image when there is no master.
		BrandingInfo brinfo = (_brandConfig != null) ? _brandConfig.getBrinfoXmlObject() : null;
		BrandInfoImage masterImage = (brinfo != null) ? brinfo.getMasterImage():null;
		if(masterImage == null && brinfo!= null)
			masterImage = brinfo.getImage();
		
		if(masterImage != null)
			url = masterImage.getImageURLWithHeightAndWidth() +"&timestamp="+ masterImage.getLastModifed();
		Log.i("URL",""+url);
			// With no image the URL stays null and the login_header drawable is shown.
			headerAQ.id(R.id.headerimage).image(url,true, true, 0,
					R.drawable.login_header);
			
			ImageView iv = (ImageView) hdr.findViewById(R.id.headerimage);
			iv.setOnTouchListener(devh);

	
		}
	}
	

	
	private void getNextPage() {
		// Made only once; doSearch reads the results field each time it runs, so later calls fetch
		// later pages.
		if(searchThread == null ) {
			searchThread = new SearchRunnable(this,2,"", false) {

				@Override
				protected void doneLoading() {
					findViewById(R.id.progressBarMain).setVisibility(View.GONE);
					// The gallery is made visible only after a good first load with places. The
					// selection is restored if it was past the first item.
					if(results != null && !results.isError() && results.getTotalPlaces() > 0){
						Gallery gal = (Gallery)findViewById(R.id.propGallery);
						int currentPos=  gal.getSelectedItemPosition();
						ga = new PlaceAdapter(results);
						gal.setAdapter(ga);
						findViewById(R.id.placeHolderLayout).setVisibility(View.GONE);
						gal.setVisibility(View.VISIBLE);
						if(currentPos >0){
							gal.setSelection(currentPos);
						}
						setupScroll(5000);
						// Touching the gallery stops auto-advance. Returning false still lets the
						// gallery handle the touch.
						gal.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								stopScroll();
								return false;
							}
						});
					} else {
						// After an error or an empty load, an existing adapter is refreshed only
						// if some places are loaded.
						int totalCount =0;
						if(results != null){
							totalCount = results.placeCount();
						}
						if(totalCount >  0 && ga != null)
							ga.notifyDataSetChanged();
					}
					
				}

				@Override
				protected void doSearch() {
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.progressBarMain).setVisibility(View.VISIBLE);
						}
					});
					// Uses the best last known location when no fix has arrived yet.
					if(curentLocation == null && gpsManager != null)
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen4.this);
					
					// With no location nothing is searched and results stays null, so onGPSUpdate
					// tries again.
					if(curentLocation != null) {
						// The first call fetches page 0 into new results. After that it fetches
						// currentPage + 1; for example, after page 0 it fetches page 1.
						int page = 0;
						
						if(results == null) {
							results = new PlaceResults();
						} else {
							page = results.getCurrentPage() + 1;
						}
						_server.search(16,page, results,resultsPerPage);
						// A failed first page leaves no results, so the next fix or resume tries again.
						if(page == 0 && results.isError())
							results = null;
					}
				}
				
			};
		}
		// Does not start a search while the last one is still running.
		if(searchThread != null && !searchThread.isRunning()) {
			searchThread.go();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopScroll();
	}
	
	
	/**
	 * Each tick steps the gallery right on the UI thread, first after initialdelay ms and then
	 * every 3000 ms.
	 */
	private void setupScroll(final int initialdelay) {
		final TimerTask tt = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Gallery g = (Gallery)findViewById(R.id.propGallery);
						int pos = g.getSelectedItemPosition();
						// At or past the last place the gallery jumps to 0; the step right comes
						// before its next layout, while it is still at the last, so it does nothing.
						if(pos >= ((results != null) ? results.getTotalPlaces(): 0) -1 ) {
							g.setSelection(0);
						}
						g.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
				});
			}
		};
		// A second call while a timer is running does nothing, so onResume and doneLoading cannot
		// run two timers.
		if(scroll == null) {
			scroll = new Timer();
			scroll.scheduleAtFixedRate(tt, initialdelay, 3000L);
		}
	}
	
	private void stopScroll() {
		// A cancelled Timer cannot be scheduled again. Setting it to null lets setupScroll make a
		// new one.
		if(scroll != null) {
			scroll.cancel();
			scroll = null;
		}
	}

	@Override
	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);
		if(results == null) {
			getNextPage();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's clearBitmaps empties the activity's images map.
		if(ga != null) {
			ga.clearBitmaps();
		}
	}
	
	
	/**
	 * Gallery adapter over the shared PlaceResults. Binding near the end of the loaded places
	 * starts the next page.
	 */
	class PlaceAdapter extends BaseAdapter {
		PlaceResults pr = null;
		public PlaceAdapter(PlaceResults results) {
			pr = results;
		}

		@Override
		public int getCount() {
			// Normally counts all places, loaded or not: 16 loaded of 40 gives 40 items. After an
			// error it counts only the loaded places.
			int total = (pr !=null) ? pr.getTotalPlaces() : 0;
			return (pr.isError())? pr.placeCount() : total;
		}

		@Override
		public Object getItem(int position) {
			return pr.getPlace(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void clearBitmaps() {
			images.clear();
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused; only new ones are inflated.
			if(convertView ==null){
				convertView = View.inflate(parent.getContext(), R.layout.home_full_scr_listing_photo_item, null);
			}
			populateData(convertView,position);
			return convertView;
		}
		


		private void populateData(View convertView, int position) {
			// Null places are left unbound.
			AbstractPlace place = pr.getPlace(position);
			if(place != null){
				TextView price = (TextView) convertView.findViewById(R.id.price);
				TextView indicatorText = (TextView) convertView.findViewById(R.id.indicatorText);
				TextView address = (TextView) convertView.findViewById(R.id.address);
				TextView bedBaths = (TextView) convertView.findViewById(R.id.bedBath);
				TextView brText = (TextView) convertView.findViewById(R.id.brText);
				
				TextView count = (TextView) convertView.findViewById(R.id.count);
				String baseURL = place.getThumbnailUrl();
				StringBuilder url = new StringBuilder(baseURL);
				// The thumbnail is requested at half the device width, so a 1080-pixel-wide device
				// asks for 540, at quality 0.4.
				url.append("&width=").append(ProjectUtil.DEVICE_WIDTH/2);
				url.append("&quality=").append(0.4);
				AQuery aq = listAQ.recycle(convertView);
				Log.i("Image Download",url.toString());
				aq.id(R.id.listingPhoto).progress(R.id.progressBar).image(url.toString(),false,false);
				
				
				
				price.setText(place.getPrice());
				address.setText(place.getAddress());
				String brString = place.getLister();
				if(brString != null && brString.length() > 0) {
					brText.setText(brString);
					brText.setVisibility(View.VISIBLE);
				} else {
					brText.setVisibility(View.GONE);
				}
				// Position 2 of 40 shows "3  of  40 ".
				count.setText((position +1)  + "  of  " + pr.getTotalPlaces() + " ");
				
				DisplayAttributes da = place.getDisplayAttr();
				String beds = da.getBeds();
				String baths = da.getBaths();
				StringBuilder sb = new StringBuilder();
				// Beds 3 and baths 2 give "3 bd 2 ba ". A missing value is left out.
				if(beds != null && beds.length() > 0){
					sb.append(beds).append(" bd ");
				}
				if(baths != null && baths.length() > 0) {
					sb.append(baths).append(" ba ");
				}
				bedBaths.setText(sb.toString());
				indicatorText.setVisibility(View.GONE);
				
				Indicators indicators = place.getShortIndicators();
				Collection<Indicator> listIndicators = (indicators != null) ? 
							indicators.getIndicators() : null;
				if(listIndicators != null && listIndicators.size() > 0) {
					String ohString =null;
					// The scan stops at the first NL indicator and shows its message. If an OH
					// message was seen before that point, the last one is written over it, with
					// two trailing spaces.
					for(Indicator indicator:listIndicators) {
						String indType = indicator.getType();
						if("NL".equalsIgnoreCase(indType)) {
							indicatorText.setText(indicator.getMessage());
							indicatorText.setVisibility(View.VISIBLE);
							break;
						} else if("OH".equalsIgnoreCase(indType)) {
							ohString = indicator.getMessage();
						}
						
					}
					if(ohString != null) {
						indicatorText.setText(ohString+"  ");
						indicatorText.setVisibility(View.VISIBLE);
					}
				}
				// With 16 places loaded, binding position 15 gives 16 >= 16. With current page 0
				// and last page 3, 3 > 1, so auto-advance stops and page 1 is fetched.
				if( position+1 >= pr.placeCount() && pr.getLastPage() > (pr.getCurrentPage() +1) ) {
					stopScroll();
					getNextPage();
				}
			}
			
		}
	}
	

}
