/*
 * Shows one place's details in a list with a disclaimer footer. setupPropertyList sets the layout,
 * then either shows an error dialog when there is no current location or wires the list. Wiring
 * means resolving the brand, attaching the BHHS row adapter, the header, the call button and the
 * footer. The footer is rebuilt by updateFooter through getDisclimer and setupDiscView, and all
 * three read the shared _currentLocation.
 */
package com.lorranix.android.results;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.results.enhancedui.AdvancedUIPropertyList;

public class BHHSPropertyList extends AdvancedUIPropertyList {
	private View footerView;

	@Override
	protected void setupPropertyList() {
		setContentView(R.layout.advanced_ui_property_list);
        if (_currentLocation == null)
        	doAlertDialog(getString(R.string.proplist_error), true);
        else {
            // Uses the location's own brand and falls back to the home brand when it carries none.
            _brandConfig = (_currentLocation != null)?_currentLocation.getBrand():null;
            if(_brandConfig == null){
            	_brandConfig = SearchProvider.getHomeBrand();
            }
        	_lv = (ListView)findViewById(R.id.ResultList);
            _lv.setAdapter(new BHHSSearchResultListAdapter(this, _currentLocation,_brandConfig));
            _lv.setOnItemClickListener(this);
	        _lv.setVerticalScrollBarEnabled(false);
	        _lv.setVerticalFadingEdgeEnabled(false);
	        // A transparent cache color hint keeps the list background transparent while scrolling.
	        _lv.setCacheColorHint(Color.TRANSPARENT);

	        addHeaderBar();
	        _callButton = findViewById(R.id.TopBarCall);
	        setupButtonListeners();
	        // The footer goes on last, after the adapter and the header bar.
	        updateFooter();
        }
	}

	private void updateFooter() {
		// The old footer is removed before the new one is added, so repeated calls leave the list
		// with one disclaimer footer.
		_lv.removeFooterView(footerView);
		footerView = getDisclimer();
		_lv.addFooterView(footerView);
	}

	private View getDisclimer() {
		ViewGroup v = (ViewGroup) View.inflate(this, R.layout.disclimer_view, null);
		setupDiscView(_currentLocation, v);
		return v;
	}
	
	
	/**
	 * Fills the disclaimer view with the place's logo and disclaimer text,
	 * falling back to the parent's when the place has none.
	 */
	protected View setupDiscView(AbstractPlace place, View discView) {
		// The logo comes from the given place and falls back to the current location's parent.
		// This fallback, and the disclaimer one below, read _currentLocation._parent even when
		// place is null.
		Bitmap logo = null; String disText = "";
		if (place != null)
			logo = place.getDisclaimerLogo();
		if (logo == null)
			logo = _currentLocation._parent.getDisclaimerLogo();

		if (place != null)
			disText = place.getDisclaimer();
		
		String disclaimer;
		// Text shorter than 10 characters, or null, counts as absent: for "N/A" (length 3) the
		// parent's disclaimer is used instead. Length is checked before trimming, so ten or more
		// spaces pass the check and trim to an empty string.
		if (disText !=null && disText.length() >= 10)
			disclaimer = disText.trim();
		else {
			disclaimer = _currentLocation._parent.getDisclaimer();
		}
		
		ImageView brandLogo = (ImageView) discView.findViewById(R.id.brlogo);
		if (logo != null) {
			brandLogo.setImageBitmap(logo);
			
			brandLogo.setVisibility(View.VISIBLE);
		} else {
			brandLogo.setVisibility(View.GONE);
		}

		TextView disclaimerText = (TextView) discView.findViewById(R.id.discText);
		// The disclaimer is parsed as HTML, and LinkMovementMethod makes its links tappable.
		disclaimerText.setText(Html.fromHtml(disclaimer));
		disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

		// The footer row takes neither clicks nor focus, so the list does not treat it as a
		// selectable item.
		discView.setClickable(false);
		discView.setFocusable(false);
		discView.setFocusableInTouchMode(false);
		discView.setVisibility(View.VISIBLE);
		return discView;
	}

}
