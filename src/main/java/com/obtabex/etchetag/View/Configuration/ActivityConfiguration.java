/*
 * Shows the configuration layout and colours its action bar with the colour stored for the
 * "volume" display function. The options menu closes the screen on the home button and starts
 * ActivityWifi on the add action. If that launch fails, the error is logged and the screen stays
 * open.
 */
package com.obtabex.etchetag.View.Configuration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.ActivityWifi;

/**
 * Activity hosting the configuration screen
 */

public class ActivityConfiguration extends ActivityModel {

    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_configuration);
		
		ActionBar actionBar = getSupportActionBar();
		
		// read the volume function color for the action bar background
		ClassParametersDisplayFunctionsDataSource datasource = new ClassParametersDisplayFunctionsDataSource();
		// The data source is opened only for this one colour lookup and is closed once the colour
		// has been applied.
		datasource.open();
		int icolor = datasource.getDisplayFunctionByName("volume").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));  
        datasource.close();

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_add:
			Intent myIntent = new Intent(this, ActivityWifi.class);
			CharSequence text = "activity ActivityWifi not found";

			try {
				// An unresolvable intent and any other launch error are both caught and logged
				// under the "etchetag" tag, so the configuration screen stays open.
				startActivity(myIntent);
			} catch (ActivityNotFoundException exception) {
				Log.i("etchetag", text.toString());
			} catch (Exception e) {
				Log.i("etchetag", "activity ActivityWifi launch exception", e);
			}
			break;
		default:
			;
		}
		// Every item is reported as handled, including ids that match no case.
		return true;
    }

}
