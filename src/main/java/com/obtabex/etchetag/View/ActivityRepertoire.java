/*
 * Sets up the phone screen that hosts the directory. onCreate inflates the layout, then fetches
 * the "repertoire" display function's label and colour for the action bar. The menu handler
 * consumes every item, and only home finishes the activity.
 */
package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;

/**
 * Phone host of FragmentRepertoire, which its layout holds. Title and colour of the action bar
 * come from the "repertoire" display function.
 */
public class ActivityRepertoire extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repertoire);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The data source is opened once for the two lookups, one for the label and one for the
        // colour, and closed before either value is used.
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("repertoire").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("repertoire").getColor();
        displayFunctionsDataSource.close();

        // The title and background are applied only when an action bar is present.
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
        // True is returned for every item, so the superclass never sees a selection. Only home has
        // an effect.
        return true;
    }
}
