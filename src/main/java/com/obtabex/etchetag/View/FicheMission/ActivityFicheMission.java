/*
 * Hosts the mission sheet screen. A static helper builds the launch Bundle that carries the sheet
 * id. onCreate tints the action bar with the colour of the "planning" display function and then
 * inflates the layout. The Home button closes the activity.
 */
package com.obtabex.etchetag.View.FicheMission;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivityFicheMission extends ActivityModel {

    public static String CLE_ID_FICHE_MISSION = "idFicheMission";

    /**
     * Returns null for a negative id, so for example -1 gives no Bundle at all. Otherwise the id
     * is stored under CLE_ID_FICHE_MISSION, which is the key FragmentFicheMission looks up.
     */
    public static Bundle createBundleForIdFicheMission(long idFicheMission) {

        if (idFicheMission < 0) return null;

        Bundle objectBundle = new Bundle();
        objectBundle.putLong(CLE_ID_FICHE_MISSION, idFicheMission);

        return objectBundle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, including ones other than Home, so every selection is
        // reported as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened before the colour lookup and closed right after it.
        displayFunctionsDataSource.open();
        int color = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        displayFunctionsDataSource.close();

        setContentView(R.layout.activity_fiche_mission);
    }
}
