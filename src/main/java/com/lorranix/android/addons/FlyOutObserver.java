/*
 * Drives a home screen's navigation drawer. buildMenuItems fills the menu list and sends taps back
 * to the HomeActivity, updateFlyoutHeader picks the header's look from the home brand's level, and
 * onContact acts on the header's buttons. A level-1 header needs a location: with none it is
 * marked incomplete, and setCurrentLocation finishes it once a fix arrives. When the level-1
 * lookup succeeds, its brand is kept as the header view's tag, and onContact then prefers that tag
 * over the home brand. The activity must be a HomeActivity, because row taps are cast to it.
 */
package com.lorranix.android.addons;

import android.app.Activity;
import android.location.Location;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorranix.android.HomeActivity;
import com.lorranix.android.MenuAdapter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import org.simpleframework.xml.core.Persister;

import java.util.List;

/**
 * The fly-out drawer of a home screen: its menu, its header by brand level (4 the agent, 1 the
 * office nearest the location by GetLeadInfo, others the branding image) and the contact from
 * it (origin "F").
 */
public class FlyOutObserver {
	private final Activity activity;
	private final SearchProvider server;
	private Location location;
	/**
	 * Read from the login response when the observer is made, so the drawer should be built after
	 * login; if there is no response yet, it holds the default colours and level 0.
	 */
	private final BrandingInformation brand = SearchProvider.getHomeBrand();
	private final DrawerLayout drawer;
	private final View header;
	/**
	 * Set when a level-1 header was asked for before any location was known; setCurrentLocation
	 * clears it and builds the header again.
	 */
	private boolean headerIncomplete;

	public FlyOutObserver(Activity activity, SearchProvider server, Location location) {
		this.activity = activity;
		this.server = server;
		this.location = location;
		drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		header = activity.findViewById(R.id.home_left_drawer_header);
	}

	/** The drawer's rows, one per item (none for null); a row runs its item. */
	public void buildMenuItems(List<MenuItem> items) {
		ListView lv = (ListView) activity.findViewById(R.id.menuList);
		lv.setBackgroundColor(brand.getBackgroundColor2());
		lv.setAdapter(new MenuAdapter(items, activity, R.layout.home_menu_list_item) {
			@Override
			protected View populateView(int position, View row, ViewGroup parent) {
				MenuItem item = (MenuItem) getItem(position);
				((TextView) row.findViewById(R.id.menuItem)).setText(item.getName());
				((TextView) row.findViewById(R.id.menuItem)).setTextColor(brand.getTextColor2());
				// The item is stored on the row so the click listener can read it back from the
				// view instead of indexing the adapter.
				row.setTag(item);
				row.findViewById(R.id.progressLayout).setVisibility(View.GONE);
				if (item.getImage() != null) {
					// The last-modified stamp makes a changed image get a new URL, so it is
					// fetched again rather than served from AQuery's memory and file caches (the
					// two true flags).
					new AQuery(row).id(R.id.menuIcon).image(item.getImage().getImageURLWithHeightAndWidth()
							+ "&timeStamp=" + item.getImage().getLastModifed(), true, true);
				}
				return row;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = (MenuItem) view.getTag();
				((HomeActivity) activity).onClickActionWithoutLog(item, item.getName());
			}
		});
	}

	/** Shows the header of the brand's level; level 1 waits for a location. */
	public void updateFlyoutHeader() {
		int level = brand.getBrandLevel();
		header.setBackgroundColor(brand.getHeaderColor());
		// Levels 4 and 1 start with the agent part. For level 1 the name is blanked just after
		// this, so the agent part shows no name until the lookup answers.
		showHeader(level == 4 || level == 1, brand);
		if (level == 1) {
			((TextView) header.findViewById(R.id.agentName)).setText("");
			if (location == null) {
				headerIncomplete = true;
				return;
			}
			// The base URL is expected to end in a slash. For example, a fix at 40.1, -74.2 ends
			// the query with latitude=40.1&longitude=-74.2.
			StringBuilder url = new StringBuilder(DataProvider._baseUrl).append("GetLeadInfo.action?outputType=LESS&guid=")
					.append(ProjectUtil.getGuid(activity)).append("&sigapp=").append(ProjectUtil.getSignatureAppId(activity))
					.append("&origin=MAIN&showJSON=false&latitude=").append(location.getLatitude())
					.append("&longitude=").append(location.getLongitude());
			server.doAQGet(activity, url, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String xml, AjaxStatus status) {
					try {
						// Any failure here falls back to the home brand's branding image: a null
						// answer, XML that won't parse, or a colour string that parseColor
						// rejects.
						BrandingInformation lead = new BrandingInformation(new Persister().read(Response.class, xml).getBrinfo());
						ContactInfo ci = lead.getContactInfo();
						// When the lead's contact has a phone, it replaces the brand phone, so the
						// call button dials the contact.
						if (ci != null && ci.getPhone() != null) {
							lead.setBrandPhone(ci.getPhone());
						}
						// Kept on the header view so that onContact uses the lead's phone and
						// e-mail instead of the home brand's.
						header.setTag(lead);
						header.setBackgroundColor(lead.getHeaderColor());
						showHeader(true, lead);
					} catch (Exception e) {
						showHeader(false, brand);
					}
				}
			});
		}
	}

	/** The agent part (name and photo) or the branding image, and the contact buttons the brand has. */
	private void showHeader(boolean agent, BrandingInformation b) {
		// The contact buttons below are looked up inside the visible part only, so both header
		// layouts need to carry the same button ids.
		View shown = header.findViewById(agent ? R.id.agentPhotoLayout : R.id.brandingHeaderLayout);
		header.findViewById(R.id.agentPhotoLayout).setVisibility(agent ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.brandingHeaderLayout).setVisibility(agent ? View.GONE : View.VISIBLE);
		ContactInfo ci = b.getContactInfo();
		if (agent && ci != null) {
			((TextView) header.findViewById(R.id.agentName)).setText(ci.getName());
			((TextView) header.findViewById(R.id.agentName)).setTextColor(b.getHeaderTextColor());
			if (ci.getAgentPhoto() != null) {
				// The photo is requested at 180 units converted to pixels by getPixels, for both
				// height and width.
				new AQuery(header).id(R.id.agentPhoto).image(ci.getAgentPhoto().getImageURL() + "&height="
						+ ProjectUtil.getPixels(180) + "&width=" + ProjectUtil.getPixels(180), true, true);
			}
		} else if (!agent && b.getBrinfoXmlObject() != null && b.getBrinfoXmlObject().getImage() != null) {
			new AQuery(header).id(R.id.headerImage).image(b.getBrinfoXmlObject().getImage().getImageURLWithHeightAndWidth(), true, true);
		}
		for (int id : new int[] {R.id.contact, R.id.email, R.id.text}) {
			((TextView) shown.findViewById(id)).setTextColor(b.getHeaderTextColor());
		}
		String phone = phone(b);
		// A null phone and an empty phone both hide the call button. The text button also needs
		// level 4 and AGENT_CONTACT_SMS set to true, in any letter case.
		boolean hasPhone = phone != null && phone.length() > 0;
		shown.findViewById(R.id.contactLayout).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
		shown.findViewById(R.id.textLayout).setVisibility(hasPhone && b.getBrandLevel() == 4
				&& "true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("AGENT_CONTACT_SMS")) ? View.VISIBLE : View.GONE);
	}

	private static String phone(BrandingInformation b) {
		ContactInfo ci = b.getContactInfo();
		// The contact's phone comes first. Without one, the brand number is used, which may itself
		// be null.
		return (ci != null && ci.getPhone() != null) ? ci.getPhone() : b.getBrandNumber();
	}

	/** Call, e-mail or text by the button, else the contact dialog; the lead's brand once known. */
	public void onContact(View v) {
		// A null view maps to -1, which matches no button id, so it opens the contact dialog.
		int id = (v != null) ? v.getId() : -1;
		// Until a level-1 lookup has succeeded, the tag is not a brand and the home brand is used.
		BrandingInformation b = (header.getTag() instanceof BrandingInformation) ? (BrandingInformation) header.getTag() : brand;
		if (id == R.id.contact) {
			ProjectUtil.doPhoneCall(phone(b), null, activity, b, "F");
		} else if (id == R.id.email) {
			ProjectUtil.emailRealtor(activity, null, "etype=I", b.getEmail(), "0", b, "F");
		} else if (id == R.id.text) {
			ProjectUtil.textRealtor(activity, "etype=I", null, b, "F");
		} else {
			ProjectUtil.displayContactDialog(activity, b, null, "etype=I", "F");
		}
	}

	/** Closes an open drawer; true when it did. */
	public boolean onBackPressed() {
		// True tells the caller that the back press was spent closing the drawer; false leaves it
		// to the screen.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawers();
			return true;
		}
		return false;
	}

	public void closeMenu(View v) {
		drawer.closeDrawers();
	}

	public void openMenu(View v) {
		drawer.openDrawer(Gravity.LEFT);
	}

	/** A new fix; a level-1 header that waited for one is completed. */
	public void setCurrentLocation(Location location) {
		this.location = location;
		if (headerIncomplete) {
			headerIncomplete = false;
			updateFlyoutHeader();
		}
	}
}
