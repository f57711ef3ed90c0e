package com.obtabex.etchetag.View.SerrureConnectee;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host for FragmentSerrureConnectee, which its layout holds. The fragment reads idSerrure /
 * idPlanprevi from this activity's intent extras. Opened from the visit detail, so the action bar
 * takes the colour of the "planning" display function.
 */
public class ActivitySerrureConnectee extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityserrureconnectee);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        displayFunctionsDataSource.close();

        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        actionBar.setTitle("Serrure connectée");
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
