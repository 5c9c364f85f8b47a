/*
 * Supplies gallery rows for the places loaded so far in a PlaceResults. getCount follows
 * placeCount, so rows grow as pages are added, and getView reuses a row when offered one and fills
 * it through populateLayout with the place's price, address, beds and baths, and thumbnail.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.ProjectUtil;

/**
 * The home screens' gallery of listings: a row per place loaded.
 */
public class SAListingsAdapter extends BaseAdapter {
	protected PlaceResults mResults;
	private final Activity activity;
	private final int rowLayout;

	public SAListingsAdapter(PlaceResults results, BrandingInformation brand, Activity activity, int rowLayout) {
		this.mResults = results;
		this.activity = activity;
		this.rowLayout = rowLayout;
	}

	@Override
	public int getCount() {
		return mResults.placeCount();
	}

	@Override
	public Object getItem(int position) {
		return mResults.getPlace(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		}
		// A fresh AQuery is bound to the row on each call, so image loading targets the row
		// currently shown.
		populateLayout(position, convertView, new AQuery(convertView));
		return convertView;
	}

	/** Fills the row's price, address, beds and baths, and thumbnail. */
	protected void populateLayout(int position, View row, AQuery aq) {
		// Positions come from getCount, so getPlace stays within the loaded places here.
		AbstractPlace place = mResults.getPlace(position);
		String beds = place.getDisplayAttr().getBeds();
		// With beds "3" and baths "2" the text reads "3 bd 2 ba"; if both are null it is empty.
		String baths = place.getDisplayAttr().getBaths();
		((TextView) row.findViewById(R.id.price)).setText(place.getPrice());
		((TextView) row.findViewById(R.id.address)).setText(place.getAddress());
		((TextView) row.findViewById(R.id.bedBath)).setText(((beds != null) ? beds + " bd " : "") + ((baths != null) ? baths + " ba" : ""));
		// The division happens before the concatenation, so a device width of 1080 appends
		// "&width=540&quality=0.5" to the thumbnail URL.
		aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout)
				.image(place.getThumbnailUrl() + "&width=" + ProjectUtil.DEVICE_WIDTH / 2 + "&quality=0.5", true, false);
	}
}
