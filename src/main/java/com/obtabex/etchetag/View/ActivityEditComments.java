package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;

/**
 * Phone host for FragmentEditComments, which its layout holds. The fragment reads the planning key
 * from this activity's intent extras under CLE_PLAN_PLANNING_APPLI_EXT. The action bar takes the
 * colour of the "planning" display function, as the visit detail does.
 */
public class ActivityEditComments extends ActivityModel {

    public static final String CLE_PLAN_PLANNING_APPLI_EXT = "clePlanPlanningAppliExt";

    /**
     * Bundle for showFragmentWithBundle: the planning key is stored as given, even null, and
     * FragmentEditComments closes itself when it is null or empty.
     */
    public static Bundle createBundle(String clePlanning) {
        Bundle bundle = new Bundle();
        bundle.putString(CLE_PLAN_PLANNING_APPLI_EXT, clePlanning);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityeditcomments);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        displayFunctionsDataSource.close();

        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        actionBar.setTitle("Commentaires");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
