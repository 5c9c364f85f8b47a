package com.lorranix.android.results.enhancedui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;

/**
 * The rows of a place's loaded child places (search results, or a building's units); the
 * subclass inflates and fills each row.
 */
public abstract class AdvancedUISearchListAdapter extends BaseAdapter {
	protected Activity act;
	protected AbstractPlace place;

	protected AdvancedUISearchListAdapter(Activity act, AbstractPlace p, BrandingInformation brandingInfo) {
		this.act = act;
		this.place = p;
	}

	protected abstract void populateLayout(int position, View row);

	/** Shows these results in place of the current ones. */
	public void setPlaceResults(PlaceResults results) {
		place = results;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return place.placeCount();
	}

	@Override
	public Object getItem(int position) {
		return place.getPlace(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
