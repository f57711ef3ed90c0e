/*
 * Sets up the phone screen for the acts of a visit. onCreate colours the action bar with the
 * "planning" display function and gives it the fixed title "Actes", then inflates the layout that
 * declares the fragment. The options menu adds the synthese item. The up arrow closes the
 * activity, and every other item goes on to the default handling.
 */
package com.obtabex.etchetag.View.Actes;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of the acts of a visit (ActesFragment, in the layout). Its menu holds the "synthese"
 * item, which ActesFragment handles.
 */
public class ActivityActes extends ActivityModel {

    /**
     * Extra key that createBundleForPlanning uses for the planning key. Its text is the same as
     * ActivityEditComments.CLE_PLAN_PLANNING_APPLI_EXT.
     */
    public static String CLE_PLANNING = "clePlanPlanningAppliExt";

    /**
     * Builds a bundle with one entry: the given key stored under CLE_PLANNING. A null key is
     * stored as null.
     */
    public static Bundle createBundleForPlanning(String clePlanPlanningAppliExt) {
        Bundle bundle = new Bundle();
        bundle.putString(CLE_PLANNING, clePlanPlanningAppliExt);
        return bundle;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_synthese, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Ending the activity goes back to the screen that started it.
            finish();
            return true;
        }
        // "synthese" goes on to the fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is open only for the colour lookup. It is closed once the colour has
        // been applied.
        displayFunctionsDataSource.open();
        // Same "planning" colour as the acts history.
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        actionBar.setTitle("Actes");

        // The layout, and the fragment in it, is inflated last, after the action bar has been
        // styled.
        setContentView(R.layout.activity_actes);
    }
}
