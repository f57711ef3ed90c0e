/*
 * Sets up the phone screen that hosts the journal. onCreate inflates the layout, then reads the
 * "journal" display function for the action bar's title and colour. Any menu selection is consumed
 * here, and only home closes the activity.
 */
package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;

/**
 * Phone host of FragmentJournal, which its layout holds. Title and colour of the action bar
 * come from the "journal" display function.
 */
public class ActivityJournal extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journal);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The label and the colour come from two separate lookups by the same name.
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("journal").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("journal").getColor();
        displayFunctionsDataSource.close();

        // With no action bar, the values just read are not used.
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
        // Returns true for every item, so nothing reaches the default handling. Items other than
        // home do nothing.
        return true;
    }
}
