/*
 * Sets up the phone screen where the target of a new targeted transmission is chosen. onCreate
 * colours the action bar from the "journalTc" display function and gives it a fixed title before
 * it inflates the layout. The up arrow finishes the activity, and other items fall through to the
 * default handling.
 */
package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;

/**
 * Phone host of the target choice for a new targeted transmission
 * (TransmissionCibleeChoixCible.FragmentTransmissionCibleeChoixCible, in the layout).
 */
public class ActivityTransmissionCibleeChoixCible extends ActivityModel {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Only the colour comes from the display function. The title is fixed text, not that
        // function's label.
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("journalTc").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        actionBar.setTitle("Choix de la cible");

        // The layout is inflated last, after the action bar has been styled.
        setContentView(R.layout.activity_transmission_ciblee_choix_cible);
    }
}
