/*
 * Phone screen for the Dôme journal. It sets a layout that holds the journal list, then reads the
 * "dome" display function to title and colour the action bar. The home item finishes the activity.
 */
package com.obtabex.etchetag.View.DomeJournal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of JournalDomeFragment, which its layout holds. Title and colour of the action bar
 * come from the "dome" display function ("Journal Dôme").
 */
public class JournalDomeActivity extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journal_dome);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The same "dome" entry is looked up twice, once for the label and once for the colour,
        // and both lookups must happen before close().
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("dome").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("dome").getColor();
        displayFunctionsDataSource.close();

        // getSupportActionBar() returns null when the theme gives no action bar, and then the
        // title and colour are skipped.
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
        // Returns true for every item, so no menu selection ever reaches the superclass handling.
        return true;
    }
}
