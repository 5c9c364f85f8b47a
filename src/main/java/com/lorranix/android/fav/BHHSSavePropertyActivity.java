/*
 * Fills the save-listing screen from an AbstractPlace search result before the user saves it.
 * Views are hidden first and shown only when their data is present: price, address, lister,
 * disclaimer logo, status, a listing count or unit number, beds and baths, and indicator badges.
 * The default save name is the single-line address unless the inherited saveNameStr overrides it.
 * The notification toggle and its section are then set from values in ProjectUtil.APP_CONFIG.
 */
package com.lorranix.android.fav;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.PriceChange;

import java.util.Collection;

public class BHHSSavePropertyActivity extends SavePropertyActivity {
        @Override
        protected void applyData(AbstractPlace result) {
            TextView priceTV = (TextView) findViewById(R.id.price);
            TextView indicatorTV = (TextView) findViewById(R.id.indicatorText);
            CustomTextView priceReducedTV = (CustomTextView) findViewById(R.id.priceReduced);
            TextView addressTV = (TextView) findViewById(R.id.address);
            TextView bedBathTV = (TextView) findViewById(R.id.bedBath);
            
            TextView multiUnitTV = (TextView) findViewById(R.id.multiUnitText);
            TextView lisTV = (TextView) findViewById(R.id.ResultLister);
            TextView listingStatusTV = (TextView) findViewById(R.id.status);

            ImageView lisLogoIV = (ImageView) findViewById(R.id.ResultBRLogo);
            final TextView saveName = (TextView) findViewById(R.id.saveName);

            indicatorTV.setVisibility(View.GONE);
            priceReducedTV.setVisibility(View.GONE);
            multiUnitTV.setVisibility(View.GONE);

            // The price is written with three trailing spaces of padding.
            priceTV.setText(result.getPrice()+"   ");
            addressTV.setText(result.getAddress());
            String lister =  result.getLister();

            String address = result.getAddress();
            // Newlines become spaces so a multi-line address fits the one-line save name: "1 Main
            // St\nBoston, MA" becomes "1 Main St Boston, MA".
            if(address != null)
           	 address = address.replaceAll("\\n", " ");
            // The saveName view may be absent from the layout; when it is present, a non-null
            // saveNameStr from the base class takes the place of the address.
            if (saveName != null) {
                if (saveNameStr != null)
                    address = saveNameStr;
                saveName.setText(address); //add street to name if not overriden by save activity
            } 
            if (lister != null) {
                lisTV.setText(lister);
                lisTV.setVisibility(View.VISIBLE);
            } else
                lisTV.setVisibility(View.GONE);

            // The logo needs both the show-in-search flag and a bitmap; if either is missing, it
            // is hidden.
            if (result.isShowDisclimerInSearch() && result.getDisclaimerLogo() != null) {
                lisLogoIV.setImageBitmap(result.getDisclaimerLogo());
                lisLogoIV.setVisibility(View.VISIBLE);
            } else {
                lisLogoIV.setVisibility(View.GONE);           
            }

            AQuery aq = new AQuery(this);
            // The same half-width and quality parameters as the saved-listing screen are appended;
            // AQuery caches the image in memory but not on file.
            String imageUrl = result.getThumbnailUrl() +  "&width=" + ProjectUtil.DEVICE_WIDTH /2 + "&quality=" + 0.9;
            Log.i("Image Download", imageUrl);
            aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(imageUrl, true, false);
            
            DisplayAttributes da = result.getDisplayAttr();

            int count = (result != null) ?  result.getTotalPlaces() : 0 ;

            String listingStatus = (da != null) ? da.getListingstatus() : null;
                    
            if (listingStatus != null && listingStatus.length() > 0) {
                listingStatusTV.setText(listingStatus);
                listingStatusTV.setVisibility(View.VISIBLE);
            } else {
                listingStatusTV.setVisibility(View.GONE);
            }
            
            // A positive place count shows text such as "4 Listings "; the unit check below may
            // replace it.
            if (count > 0) {
                multiUnitTV.setText("" +count + " Listings ");
                multiUnitTV.setVisibility(View.VISIBLE);
            } else {
                multiUnitTV.setVisibility(View.GONE);
            } 
            
            String unitNo = (result != null) ?  result.getUnit() : null ;
	
            // A non-empty unit replaces the count text. Otherwise only a model Property result
            // hides the row, so a result of another type with count 4 keeps "4 Listings ".
            if (unitNo != null && unitNo.length() > 0) {
                multiUnitTV.setText("Unit " + unitNo);
                multiUnitTV.setVisibility(View.VISIBLE);
            } else {
                if (result instanceof Property) {
                    multiUnitTV.setVisibility(View.GONE);
                }
            }

            String beds = (da != null) ? da.getBeds() : null;
            String baths = (da != null) ? da.getBaths() : null;
            // Only non-empty parts are appended: beds "3" and baths "2" give "3 bd 2 ba ", beds
            // "3" alone gives "3 bd ", and neither leaves the text empty rather than a
            // placeholder.
            StringBuilder bedBathStr = new StringBuilder();
            if (beds != null && beds.length() > 0) {
            	bedBathStr.append(beds + " bd ");
            }
            if (baths != null && baths.length() > 0) {
            	bedBathStr.append(baths + " ba ");
            }
            bedBathTV.setText(bedBathStr.toString());

            // The short indicator list feeds the same NL, PR and OH badge rules as the saved
            // screens; OH is applied after the loop and replaces any NL message.
            Indicators indicators = result.getShortIndicators();

            Collection<Indicator> indicatorList = (indicators != null) ? indicators
                    .getIndicators() : null;

                    if (indicatorList != null && indicatorList.size() > 0) {
                        String openHouse = null;
                        for (Indicator ind : indicatorList) {
                            String type = ind.getType();
                            if ("NL".equalsIgnoreCase(type)) {
                                indicatorTV.setText(ind.getMessage());
                                indicatorTV.setVisibility(View.VISIBLE);
                            } else if ("PR".equalsIgnoreCase(type)) {
                                // The formatted previous price goes into priceReducedTV with
                                // addStrike set, and invalidate() requests a redraw.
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
                        // With no indicators, the SOLD check reads the inherited results object,
                        // not result, and applies only when that object is a PlaceResults.
                        if (results instanceof PlaceResults) {
                            int appType = results.getApplicationType();
                            
                            // application type of sold listings
                            if (appType == 3) {
                                indicatorTV.setText("SOLD");
                                indicatorTV.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    
                    // Notifications section begin
                    ToggleButton notificationConfig = (ToggleButton)findViewById(R.id.notification_on_off);
                    // The toggle starts checked only when NOTIFICATIONS_DEFAULT equals "true"
                    // ignoring case; any other value, including null, leaves it unchecked.
                    notificationConfig.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_DEFAULT")));
                    // The whole notification section is shown only when NOTIFICATIONS_ENABLED
                    // equals "true" ignoring case.
                    if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED"))) {
                    	findViewById(R.id.notificationLayout).setVisibility(View.GONE);
                    } else {
                    	findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);
                    }
                    // Notifications section end 
        }
}
