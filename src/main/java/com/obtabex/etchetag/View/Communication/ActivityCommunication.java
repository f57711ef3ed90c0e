/*
 * Sets up the phone screen that hosts the communication hub. onCreate inflates the layout, then
 * reads the "communication" display function. It sets the action bar's title from the label and
 * its background from the colour. Every menu selection is consumed, and only home ends the
 * activity.
 */
package com.obtabex.etchetag.View.Communication;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of FragmentCommunication, which its layout holds. Title and colour of the action bar
 * come from the "communication" display function.
 */
public class ActivityCommunication extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_communication);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // Two lookups by the same name give the label and the colour. The data source is closed
        // before the bar is touched.
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("communication").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("communication").getColor();
        displayFunctionsDataSource.close();

        // If there is no action bar, the label and colour are not used.
        if (actionBar != null) {
            actionBar.setTitle(lTitle);
            actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true for every item keeps the default handling from running. Only home acts.
        return true;
    }
}
