/*
 * Shows the targeted-transmission options layout and closes itself when the up arrow is pressed.
 * On creation it reads the colour stored for the "journalTc" display function and uses it as the
 * action bar background. The data source is opened and closed around that one lookup. The layout
 * is inflated only after the colour is set, and the fragment it contains does the rest.
 */
package com.obtabex.etchetag.View.TransmissionCibleeDarOptions;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of the data / action / result entry of a targeted transmission
 * (FragmentTransmissionCibleeDarOptions, in the layout). The fragment sets the title.
 */
public class ActivityTransmissionCibleeDarOptions extends ActivityModel {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow finishes this activity, which returns to the screen that started it;
        // every other item goes to the parent class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("journalTc").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();

        setContentView(R.layout.activity_transmission_ciblee_dar_options);
    }
}
