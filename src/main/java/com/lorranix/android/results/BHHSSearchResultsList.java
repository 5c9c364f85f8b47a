/*
 * Shows a page of search results in a list and handles the refine and save commands.
 * setupResultsList stops early on error conditions and otherwise creates the BHHS adapter once,
 * feeding later result sets to that same adapter. It then replaces the footer, attaches the click
 * handler and adapter, and restores the scroll position. onRefine opens the advanced search screen
 * with the current view and search type. onSave sends users without a secure session to the login
 * screen instead of saving. onDestroy trims the image cache.
 */
package com.lorranix.android.results;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.util.AQUtility;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.results.enhancedui.adapter.AdvancedUISearchListAdapter;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BHHSSearchResultsList extends SearchResultsListNew {

	@Override
	protected void setupResultsList() {
        ListView resultList=(ListView)findViewById(R.id.searchList);

        // When checkErrorConditions returns true, none of the list setup runs, so results is not
        // touched.
        if (checkErrorConditions()) return;
        // Only the first call builds an adapter; later calls hand the new results to the existing
        // one.
        if (adapter == null) {
            adapter = new BHHSSearchResultListAdapter(this, results,results.getBrand());
        } else {
            ((AdvancedUISearchListAdapter) adapter).setPlaceResults(results);
        }
        
        

		// Uses the results' brand, or the home brand when there are no results.
		brandConfig = (results!=null)? results.getBrand() : SearchProvider.getHomeBrand();
        // The footer of an earlier page is removed first, so a list keeps one footer.
        resultList.removeFooterView(footerView);
        updateFooterView();        
        resultList.addFooterView(footerView);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				handleItemSelect(position);				
			}
		});
        //this is done to avoid the footerview from geting focus
        footerView.setFocusableInTouchMode(false);
        resultList.setAdapter(adapter);
        // currentPosition restores the scroll position after the adapter is set.
        resultList.setSelection(currentPosition);
        resultList.setCacheColorHint(Color.TRANSPARENT);

        if(brandConfig!=null){
        	findViewById(R.id.commandBar).setBackgroundColor(Color.BLACK);
       }	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//clear the image cache
		if(isTaskRoot()){
			//clear cache only if this is the root activity of the task
			//clear cache if files size exceeds 3000000 bytes and shrink it to 2000000
			AQUtility.cleanCacheAsync(this, 3000000,2000000);
		}
	}

    @Override
    protected void onRefine() {
        FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Refine");
        CrashReporter.logCrashLyticsLog("Refining results");
        Set<Integer> flags = new HashSet<Integer>();
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing advanced search activity in the task and
        // finishes the activities above it.
        flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("defaultView", CURRENT_VIEW);
        params.put("searchType", results.getSearchType());
        List<String> categoryList=new ArrayList<String>();
        categoryList.add(this.getPackageName());
        // The categories are the package name, then the template value, which is "0" when the
        // config has no entry.
        String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
        if(value==null) value="0";
        categoryList.add(value);
        ProjectUtil.sendIntentWithFiltersAndCategory(this,"AdvancedSearch", params, flags,categoryList,false);
    }
    
    @Override
    protected void onSave(){
    	CrashReporter.logCrashLyticsLog("Save Search");
        // Only a session id equal to the secure-login id, ignoring case, counts as logged in. Any
        // other id logs the event and opens ProAuthenticate instead of saving.
        if (!DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)) {
        	FlurryLogger.logFlurryEvent("01- Login to User Account", "Where Used", "Save- Search Results");
        	ProjectUtil.sendIntentWithFilters(this, "ProAuthenticate", null, false);
        }
        else
        	super.onSave();
    }

}
