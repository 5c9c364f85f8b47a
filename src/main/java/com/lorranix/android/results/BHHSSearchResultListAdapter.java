/*
 * Fills each search-result row. getView reuses a recycled row view or inflates location_item, then
 * populateLayout fills it from place.getPlace(position). Filling covers price, address, lister,
 * disclaimer logo, thumbnail, status, listing count or unit, beds and baths, and indicator labels.
 * Because rows are recycled, each optional view is set to visible or hidden on every call, so
 * nothing stale from a previous row stays shown. One AQuery held by the adapter is rebound to each
 * row for its thumbnail download.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.enhancedui.adapter.AdvancedUISearchListAdapter;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.PriceChange;

import java.util.Collection;
import java.util.Iterator;

public class BHHSSearchResultListAdapter extends AdvancedUISearchListAdapter	{
	
	Activity activity = null;
	/**
	 * Created once per adapter. recycle(objView) rebinds it to the row being filled, so the image
	 * load targets that row's views.
	 */
	AQuery listAQ;
	public BHHSSearchResultListAdapter(Activity activity, AbstractPlace p, BrandingInformation brandingInfo) {
		super(activity, p, brandingInfo);
		this.activity = activity;
		this.listAQ = new AQuery(activity); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if (convertView == null)
        	convertView = View.inflate(act, R.layout.location_item, null);
		populateLayout(position, convertView);
		return convertView;
	}
	
	@Override
	protected void populateLayout (int position,View objView){
		ImageView _lv_disc_logo = null;
		CustomTextView _lv_reduced_price = null;
		TextView _lv_price =null, _lv_indicator_text = null, 
				_lv_address = null, _lv_type=null, _lv_multi_unit = null, _lv_lister = null, _lv_status =null;
		
		_lv_price =(TextView)objView.findViewById(R.id.price);
		_lv_indicator_text = (TextView)objView.findViewById(R.id.indicatorText);
		_lv_reduced_price = (CustomTextView)objView.findViewById(R.id.priceReduced);
		_lv_address = (TextView)objView.findViewById(R.id.address);
        _lv_type = (TextView)objView.findViewById(R.id.bedBath);
        _lv_multi_unit = (TextView)objView.findViewById(R.id.multiUnitText);
        _lv_lister = (TextView)objView.findViewById(R.id.ResultLister);
        _lv_status = (TextView)objView.findViewById(R.id.status);
        _lv_disc_logo =(ImageView) objView.findViewById(R.id.ResultBRLogo);
		
        // These three start hidden on each call and are shown again only when this listing's data
        // calls for them.
        _lv_indicator_text.setVisibility(View.GONE);
		_lv_reduced_price.setVisibility(View.GONE);
		_lv_multi_unit.setVisibility(View.GONE);
		
		AbstractPlace listing = place.getPlace(position);
		// The price is shown with three trailing spaces after it.
		_lv_price.setText(listing.getPrice()+"   ");
		_lv_address.setText(listing.getAddress());
        String listerStr = listing.getLister();
        if (listerStr!=null){
            _lv_lister.setText(listerStr);
            _lv_lister.setVisibility(TextView.VISIBLE);
        } else {
            _lv_lister.setVisibility(TextView.GONE);
        }
        // The logo shows only when the listing asks for a disclaimer in search and actually has a
        // logo bitmap.
        if (listing.isShowDisclimerInSearch() && listing.getDisclaimerLogo()!=null){
            _lv_disc_logo.setImageBitmap(listing.getDisclaimerLogo());
            _lv_disc_logo.setVisibility(ImageView.VISIBLE);
        } else {
        	_lv_disc_logo.setVisibility(ImageView.GONE);
        }
        
        AQuery aquery = listAQ.recycle(objView);
        // The width and quality parameters are appended with '&'. For a device width of 1080 the
        // URL ends in "&width=540&quality=0.5".
        String url= listing.getThumbnailUrl()+"&width="+ProjectUtil.DEVICE_WIDTH/2+"&quality=0.5"; 
        Log.i("Image Download",url);
        // The two false arguments turn off AQuery's memory and file caching for this image. The
        // progressBarLayout view is shown while the image loads.
        aquery.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, false, false);


        
        DisplayAttributes da = listing.getDisplayAttr();
		int listingCount =0;
        if(listing!=null)
        	listingCount = listing.getTotalPlaces();
		String status=null;
		if(da!=null)
			status = da.getListingstatus();
		if (status!=null && status.length()>0){
    		_lv_status.setText(status);
    		_lv_status.setVisibility(TextView.VISIBLE);
    	} else {
    		_lv_status.setVisibility(TextView.GONE);
    	}
		
		// A positive total shows "N Listings", e.g. "4 Listings ".
		if (listingCount>0) { 
    		_lv_multi_unit.setText(listingCount+" Listings ");
    		_lv_multi_unit.setVisibility(TextView.VISIBLE);
    	} 
		else {
			_lv_multi_unit.setVisibility(TextView.GONE);
		}
		String unit=null;
		if (listing!=null)unit=listing.getUnit();
		// A unit replaces that text: a count of 4 with unit "12B" shows "Unit 12B". With no unit,
		// a Property row hides the view even if it had a count, while other place types keep the
		// count.
		if (unit !=null && unit.length()>0) {
    		_lv_multi_unit.setText("Unit "+unit);
    		_lv_multi_unit.setVisibility(TextView.VISIBLE);
    	}else if(listing instanceof Property){
    		_lv_multi_unit.setVisibility(TextView.GONE);
    	}
		
		String beds = da != null ? da.getBeds() : null;
		String baths = da != null ? da.getBaths() : null;
		StringBuilder bedBath = new StringBuilder();
        // Beds "3" and baths "2" give "3 bd 2 ba ". A missing part is skipped, and with both
        // missing the text is empty.
        if (beds!=null&& beds.length()>0)bedBath.append(beds +" bd "); 
        if (baths!=null&& baths.length()>0)bedBath.append(baths +" ba ");
		_lv_type.setText(bedBath.toString());
		
				
		Indicators inds = listing.getShortIndicators();
		Collection<Indicator> indicators=null;
		if (inds != null)  indicators = inds.getIndicators();
		
        if (indicators != null && indicators.size() > 0){
            
        	String openHouse=null;
        	
        	// NL and OH both write the same indicator text view. Since the OH message is applied
        	// only after the loop, it wins over an NL message.
        	for (Iterator<Indicator> iterator = indicators.iterator(); iterator.hasNext();) {
        		Indicator indicator =iterator.next();
        		String type = indicator.getType();
        		if ("NL".equalsIgnoreCase(type)){
        			_lv_indicator_text.setText(indicator.getMessage());
        			_lv_indicator_text.setVisibility(TextView.VISIBLE);
        		} else if ("PR".equalsIgnoreCase(type)){
        			// PR shows the previous price with a strike-through flag set on the custom
        			// view. invalidate() forces a redraw so the flag takes effect.
        			_lv_reduced_price.setVisibility(TextView.VISIBLE);
        			_lv_reduced_price.addStrike=true;
        			PriceChange pchange = indicator.getPchange();
        			String oldPrice = pchange.getPreviousPrice();
        			_lv_reduced_price.setText(ProjectUtil.formatePrice(oldPrice)+" ");
                    _lv_reduced_price.invalidate();
        		} else if ("OH".equalsIgnoreCase(type)){
        			openHouse = indicator.getMessage();
        			
        		} 
        	}
        	if (openHouse!=null){
        		_lv_indicator_text.setText(openHouse);
        		_lv_indicator_text.setVisibility(TextView.VISIBLE);
        	}
        } else {
        	// The SOLD label is considered only when the row has no short indicators and the
        	// adapter's place is a PlaceResults.
        	if (place instanceof PlaceResults){
        		int appType = ((PlaceResults) place).getApplicationType();
        		// application type 3 lists sold properties
        		if(appType == 3){
        			_lv_indicator_text.setText("SOLD");
        			_lv_indicator_text.setVisibility(TextView.VISIBLE);
        		}
        	}
        }
	}


	
}
