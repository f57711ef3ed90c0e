/*
 * Prepares the phone screen that shows one round's detail. After the layout is inflated, the
 * action bar gets the label and colour of the "tournee" display function plus an Up arrow.
 * Selecting Up finishes the activity.
 */
package com.obtabex.etchetag.View.Tournee;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host for FragmentTourneeDetail, which its layout holds; the fragment reads bundle_cle_tournee
 * and fragment_level from this activity's intent extras. Title and colour from "tournee".
 */
public class ActivityTourneeDetail extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitytourneedetail);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // Opened before the two lookups and closed right after them, before any value is applied
        // to the action bar.
        displayFunctionsDataSource.open();
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("tournee").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("tournee").getColor();
        displayFunctionsDataSource.close();

        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        actionBar.setTitle(lTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks Up as handled; other items go to the superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
