/*
 * Lists the units of a building and opens the one tapped. onCreate looks up the building under the
 * extra's key in DataDictionary, or leaves it null without a key, then hands over to the
 * subclass's setupPropertyList. The header and call button helpers read _brandConfig and
 * _callButton, which this class never assigns, so the subclass must set them before calling
 * either. A tap goes to PlaceDetails with the building as the list.
 */
package com.lorranix.android.results.enhancedui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.results.PlaceDetails;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

/**
 * The places of a building (the place that extra "chacheParam" names in DataDictionary), with a
 * header bar and a call button.
 */
public abstract class AdvancedUIPropertyList extends Activity implements AdapterView.OnItemClickListener {
	protected AbstractPlace _currentLocation;
	protected BrandingInformation _brandConfig;
	protected ListView _lv;
	protected View _callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra("chacheParam");
		// A missing key leaves _currentLocation null, and the header, call button and item clicks
		// would then fail when they read it.
		_currentLocation = (key != null) ? (AbstractPlace) DataDictionary.getInstance().getData(key) : null;
		setupPropertyList();
	}

	protected abstract void setupPropertyList();

	protected void doAlertDialog(String message, final boolean finishOnDismiss) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// With finishOnDismiss false the dialog only closes and the list stays.
						if (finishOnDismiss) {
							finish();
						}
					}
				}).show();
	}

	/** The bar above the list: the building's street and its number of listings, in brand colours. */
	protected void addHeaderBar() {
		findViewById(R.id.TopBar).setBackgroundColor(_brandConfig.getHeaderColor());
		((TextView) findViewById(R.id.TopBarTitle)).setText(_currentLocation.getStreet() + " (" + _currentLocation.placeCount() + ")");
	}

	/** The call button dials the brand's number. */
	protected void setupButtonListeners() {
		_callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProjectUtil.doPhoneCall(_brandConfig.getBrandNumber(), _currentLocation, AdvancedUIPropertyList.this, _brandConfig, "M");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A listing unit opens ResultDetail with the whole building as its list, so the detail
		// screen can page through its siblings.
		PlaceDetails.show(this, _currentLocation, position);
	}
}
