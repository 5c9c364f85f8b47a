package com.lorranix.android.fav;

import android.os.Bundle;
import android.view.View;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;

/**
 * Saves a listing of search results (DataDictionary under extra "chacheParam", at extra
 * "searchpos") under the account, by name (extra "saveName" or the address) and notification
 * choice.
 */
public abstract class SavePropertyActivity extends AccountActivity {
	protected String saveNameStr;
	protected PlaceResults results;
	private AbstractPlace place;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_property);
		results = (PlaceResults) DataDictionary.getInstance().getData(getIntent().getStringExtra("chacheParam"));
		place = results.getPlace(getIntent().getIntExtra("searchpos", 0));
		saveNameStr = getIntent().getStringExtra("saveName");
		applyData(place);
		checkLogin();
	}

	protected abstract void applyData(AbstractPlace result);

	public void onSave(View v) {
		saveListing(place.getId());
	}
}
