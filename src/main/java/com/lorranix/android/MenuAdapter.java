/*
 * Adapts a list of menu items to a list view. getView inflates the row layout only when the list
 * view offers no recycled row, then hands the row to the subclass's populateView to fill, so a
 * subclass only has to fill rows and never inflates them.
 */
package com.lorranix.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorranix.android.xml.MenuItem;

import java.util.List;

/**
 * Rows of menu items; the screen fills each inflated row in populateView. No items, no rows.
 */
public abstract class MenuAdapter extends BaseAdapter {
	private final List<MenuItem> items;
	private final Activity activity;
	private final int rowLayout;

	public MenuAdapter(List<MenuItem> items, Activity activity, int rowLayout) {
		this.items = items;
		this.activity = activity;
		this.rowLayout = rowLayout;
	}

	protected abstract View populateView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view never calls getItem on it.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against the parent but not attached, so the list view adds it
			// itself. Recycled rows skip this and keep whatever an earlier populateView set, so
			// populateView must set every field of a row.
			convertView = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		}
		return populateView(position, convertView, parent);
	}
}
