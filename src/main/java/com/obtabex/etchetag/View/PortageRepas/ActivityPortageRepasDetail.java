/*
 * Prepares the phone screen of a meal-delivery round. onCreate inflates the layout first, then
 * reads the label and colour from the display-function data source. It applies them to the action
 * bar and shows the Up arrow, which onOptionsItemSelected turns into finish().
 */
package com.obtabex.etchetag.View.PortageRepas;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host for FragmentPortageRepasDetail, which its layout holds; the fragment reads
 * bundle_cle_tournee and fragment_level from this activity's intent extras. Title and colour from
 * "portageRepas".
 */
public class ActivityPortageRepasDetail extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityportagerepasdetail);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The function is looked up twice, once per value, and both reads must happen before
        // close.
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("portageRepas").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("portageRepas").getColor();
        displayFunctionsDataSource.close();

        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        actionBar.setTitle(lTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes the activity; any other item is left to the superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
