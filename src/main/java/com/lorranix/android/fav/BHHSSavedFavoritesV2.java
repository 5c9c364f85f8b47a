/*
 * Binds one saved-favorite row of a list. The row is tagged with its SavedProperty, every optional
 * badge is reset, and the views are filled from the property's DisplayAttributes, address parts
 * and indicators. The user's name for the save goes into the notes view. The thumbnail loads
 * through the list's shared AQuery, which is recycled onto this row, or is cleared when the item
 * has no image, so a reused row does not keep the previous item's picture or badges.
 */
package com.lorranix.android.fav;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.Property;
import com.lorranix.android.xml.SavedProperty;

import java.util.Collection;

public class BHHSSavedFavoritesV2 extends SavedFavoritesV2 {
    
    @Override
    protected void populateSavedProperty(View convertView, SavedProperty savedProp) {
        // Code that holds the row view can get the SavedProperty back with getTag().
        convertView.setTag(savedProp);
        
        TextView priceTV = (TextView) convertView.findViewById(R.id.price);
        TextView indicatorTV = (TextView) convertView.findViewById(R.id.indicatorText);
        CustomTextView priceReducedTV = (CustomTextView) convertView.findViewById(R.id.priceReduced);
        TextView addressTV = (TextView) convertView.findViewById(R.id.address);
        TextView bedBathTV = (TextView) convertView.findViewById(R.id.bedBath);
        TextView multiUnitTV = (TextView) convertView.findViewById(R.id.multiUnitText);
        TextView listingStatusTV = (TextView) convertView.findViewById(R.id.status);
        
        TextView userNotes = (TextView) convertView.findViewById(R.id.userNotes);
        // Badges are reset first because convertView may be a recycled row that still shows an
        // earlier item's badges.
        indicatorTV.setVisibility(View.GONE);
        priceReducedTV.setVisibility(View.GONE);
        multiUnitTV.setVisibility(View.GONE);

        Property prop = savedProp.getProp();
        userNotes.setText(savedProp.getName());
        // recycle() points the shared AQuery at this row, so image loads target this view when
        // rows are reused.
        AQuery aq =  listAQ.recycle(convertView);
       
        Image image = savedProp.getImage();
    
        
        if (image != null) {
            // The list rows request a lower quality value than the edit screen does, with the same
            // half-width.
            String imageUrl = image.getImageURL() + "&width=" + ProjectUtil.DEVICE_WIDTH /2 + "&quality=" + 0.5;
            Log.i("Image Download", imageUrl);
            aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(imageUrl, true, false);
        } else {
            // A recycled row drops the previous item's picture.
            aq.id(R.id.ResultThumbnail).clear();
        }
    
        DisplayAttributes da = prop.getDisplayAttributes();

        String formattedPrice = (da != null) ? da.getDisplayPrice() : null;
        // A missing DisplayAttributes, bed or bath count gives null here and so the "--" below.
        String bedBathValue = (da != null && da.getBeds() != null && da.getBaths() != null) ? da.getBeds() + "bd " + da.getBaths() + " ba"
                : null;
        String listingStatus = (da != null) ? da.getListingstatus() : null;
        // Street "1 Main St", city "Boston" and state "MA" give "1 Main St Boston, MA".
        String streetAddress = prop.getStreet() + " " + prop.getCity() + ", " + prop.getState();

        if (streetAddress != null) {
            addressTV.setText(streetAddress);
            addressTV.setVisibility(View.VISIBLE);
    
        } else {
            addressTV.setVisibility(View.GONE);
        }

        if (formattedPrice != null) {
            priceTV.setText(formattedPrice);
            priceTV.setVisibility(View.VISIBLE);
        } else {
            priceTV.setVisibility(View.GONE);
        }
        if (bedBathValue != null) {
            bedBathTV.setText(bedBathValue);
        } else {
            // "--" keeps the bed and bath cell from being blank when either count is missing.
            bedBathTV.setText("--");
        }
        if (listingStatus != null) {
            listingStatusTV.setText(listingStatus);
            listingStatusTV.setVisibility(View.VISIBLE);
        } else {
        	listingStatusTV.setVisibility(View.GONE);
        }
        // The courtesy section is hidden on every row.
        convertView.findViewById(R.id.courtesyLayout).setVisibility(View.GONE);

        Indicators indicators = prop.getIndicators();

        Collection<Indicator> indicatorList = (indicators != null) ? indicators.getIndicators()
                : null;

        // These are the same badge rules as the edit screen: NL sets the indicator text, PR shows
        // the formatted previous price with addStrike set, and OH is applied after the loop, so it
        // replaces any NL text.
        if (indicatorList != null && indicatorList.size() > 0) {
            String openHouse = null;
            for (Indicator ind : indicatorList) {
                String type = ind.getType();
                if ("NL".equalsIgnoreCase(type)) {
                    indicatorTV.setText(ind.getMessage());
                    indicatorTV.setVisibility(View.VISIBLE);
                } else if ("PR".equalsIgnoreCase(type)) {
                    priceReducedTV.setVisibility(View.VISIBLE);
                    priceReducedTV.addStrike = true;
                    PriceChange pchange = ind.getPchange();
                    String previousPrice = pchange.getPreviousPrice();
                    priceReducedTV.setText(ProjectUtil.formatePrice(previousPrice) + " ");
                    priceReducedTV.invalidate();
                }else if ("OH".equalsIgnoreCase(type)) {
                	openHouse = ind.getMessage();
                }
            }
            if (openHouse != null) {
            	indicatorTV.setText(openHouse);
                indicatorTV.setVisibility(View.VISIBLE);
            }
        } else {
            // This check runs only when the property has no indicators, and the badge shows the
            // application type text itself.
            if ("SOLD".contains(savedProp.getApplicationType())) {
                indicatorTV.setText(savedProp.getApplicationType());
                indicatorTV.setVisibility(View.VISIBLE);

            }
        }
    }
}
