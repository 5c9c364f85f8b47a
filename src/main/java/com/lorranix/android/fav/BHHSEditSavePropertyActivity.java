/*
 * Fills the saved-listing edit screen from a SavedProperty: each view is first hidden, then shown
 * and filled only when its value is present. Price, bed and bath, and status come from the
 * property's DisplayAttributes, and the address is built from street, city and state. The
 * thumbnail loads asynchronously through AQuery. Indicators then decide the badge text and the
 * previous-price view, and with no indicators the saved listing's application type can show a SOLD
 * badge.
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

public class BHHSEditSavePropertyActivity extends EditSavePropertyActivity {
    
    @Override
    protected void applySavedData(SavedProperty listing) {
        TextView priceTV = (TextView) findViewById(R.id.price);
        TextView indicatorTV = (TextView) findViewById(R.id.indicatorText);
        CustomTextView priceReducedTV = (CustomTextView) findViewById(R.id.priceReduced);
        TextView addressTV = (TextView) findViewById(R.id.address);
        TextView bedBathTV = (TextView) findViewById(R.id.bedBath);
        TextView multiUnitTV = (TextView) findViewById(R.id.multiUnitText);
        TextView listingStatusTV = (TextView) findViewById(R.id.status);

        // The three optional badges start hidden, so only the indicators found below turn them on,
        // and a repeated call does not keep badges from an earlier listing.
        indicatorTV.setVisibility(View.GONE);
        priceReducedTV.setVisibility(View.GONE);
        multiUnitTV.setVisibility(View.GONE);

        Property prop = listing.getProp();
     
        AQuery aq = new AQuery(this);
       
        Image thumbnailImage = listing.getImage();
    
        
        if (thumbnailImage != null) {
            // Division binds before the string +, so half the device width is appended, followed
            // by a fixed quality parameter; nothing is loaded when the saved listing has no image.
            String imageUrl = thumbnailImage.getImageURL() +  "&width=" + ProjectUtil.DEVICE_WIDTH /2 + "&quality=" + 0.9;
            Log.i("Image Download", imageUrl);
            // AQuery shows the progress layout while loading; the two flags turn on its memory
            // cache and leave its file cache off.
            aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(imageUrl, true, false);
        }
    
        DisplayAttributes da = prop.getDisplayAttributes();

        String formattedPrice = (da != null) ? da.getDisplayPrice() : null;
        // A missing DisplayAttributes, bed or bath count gives null here, and so the "--" fallback below.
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
            bedBathTV.setText("--");
        }
        if (listingStatus != null) {
            listingStatusTV.setText(listingStatus);
            listingStatusTV.setVisibility(View.VISIBLE);
        } else {
        	listingStatusTV.setVisibility(View.GONE);
        }
        // The courtesy section is hidden on this screen whatever the data.
        findViewById(R.id.courtesyLayout).setVisibility(View.GONE);

        Indicators indicators = prop.getIndicators();

        Collection<Indicator> indicatorList = (indicators != null) ? indicators.getIndicators()
                : null;

        // An empty indicator collection is handled like a missing one and falls through to the
        // SOLD check.
        if (indicatorList != null && indicatorList.size() > 0) {
            String openHouse = null;
            for (Indicator ind : indicatorList) {
                String type = ind.getType();
                // Types are matched ignoring case and unknown types are skipped; a later NL entry
                // overwrites an earlier one's message.
                if ("NL".equalsIgnoreCase(type)) {
                    indicatorTV.setText(ind.getMessage());
                    indicatorTV.setVisibility(View.VISIBLE);
                } else if ("PR".equalsIgnoreCase(type)) {
                    // addStrike is set before the previous price is written, and invalidate()
                    // requests a redraw so the view is drawn with the flag set.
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
            // The open-house message is applied after the loop, so it replaces any NL text:
            // entries NL "New" then OH "Open Sun" leave the badge reading "Open Sun".
            if (openHouse != null) {
            	indicatorTV.setText(openHouse);
                indicatorTV.setVisibility(View.VISIBLE);
            }
        } else {
            // The SOLD label is used only when there are no indicators at all; the saved
            // listing's application type tells a sold listing.
            if ("SOLD".equalsIgnoreCase(listing.getApplicationType())) {
                    indicatorTV.setText("SOLD");
                    indicatorTV.setVisibility(View.VISIBLE);

            }
        }
    }
}
