/*
 * Shows the planning acceptance screen, then tints the action bar with the color stored for the
 * "planning" display function. That color comes from a data source that is opened and closed
 * around the single lookup.
 */
package com.obtabex.etchetag.View.AcceptPlanning;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivityAcceptPlanning extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activityacceptplan);

        // Changement de la couleur du bandeau selon la fonction affichée
        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The lookup result is used directly, so a "planning" display function entry must exist
        // while the source is open.
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        actionBar.setDisplayHomeAsUpEnabled(false);

    }
}
