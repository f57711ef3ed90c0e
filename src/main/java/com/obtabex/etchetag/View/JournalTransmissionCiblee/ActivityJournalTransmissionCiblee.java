/*
 * Prepares the phone screen of the targeted-transmission journal. onCreate first colours and
 * titles the action bar from the "journalTc" display function. It then inflates the layout that
 * holds the fragment. The Up button ends the activity.
 */
package com.obtabex.etchetag.View.JournalTransmissionCiblee;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of the targeted-transmission journal (FragmentJournalTransmissionCiblee, in the
 * layout). The fragment brings its own menu (search, number of days).
 */
public class ActivityJournalTransmissionCiblee extends ActivityModel {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity and returns to the screen that started it; returning true
            // marks the item as handled.
            finish();
            return true;
        }
        // Other items go on to the fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened before the lookup and closed only after both the colour and
        // the label have been read from the result.
        displayFunctionsDataSource.open();
        ClassParametersDisplayFunction displayFunction = displayFunctionsDataSource.getDisplayFunctionByName("journalTc");
        actionBar.setBackgroundDrawable(new ColorDrawable(displayFunction.getColor()));
        actionBar.setTitle(displayFunction.getLibelle());
        displayFunctionsDataSource.close();

        setContentView(R.layout.activity_journal_transmission_ciblee);
    }
}
