/*
 * Edits a saved listing's name and notification choice. onCreate reads the SavedProperty that the
 * extra's key names in DataDictionary (SavedFavoritesV2.onEditSaved stores it under "saveprop"),
 * fills the form, lets the subclass show the rest, then asks for a login. onSave hands the
 * listing's property id to saveListing, which marks the favourites as updated and closes this
 * screen after the server's message.
 */
package com.lorranix.android.fav;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.SavedProperty;

/**
 * Edits the name and notification choice of a saved listing (DataDictionary under extra
 * "chacheParam").
 */
public abstract class EditSavePropertyActivity extends AccountActivity {
	private SavedProperty saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_property);
		saved = (SavedProperty) DataDictionary.getInstance().getData(getIntent().getStringExtra("chacheParam"));
		((EditText) findViewById(R.id.saveName)).setText(saved.getName());
		((ToggleButton) findViewById(R.id.notification_on_off)).setChecked(
				saved.getNotificationSettings() != null && saved.getNotificationSettings().isActive());
		applySavedData(saved);
		// Runs after the form is filled, so a failed or cancelled login ends a screen that is
		// already drawn.
		checkLogin();
	}

	protected abstract void applySavedData(SavedProperty listing);

	public void onSave(View v) {
		saveListing(saved.getProp().getPropId());
	}
}
