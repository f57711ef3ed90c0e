package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

/**
 * Phone host of FragmentHistoriqueAbsence (the "communicationAbsences" sub-function of the
 * communication hub), which its layout holds. The fragment's add button exists only on tablets, so
 * on a phone the action bar's add item opens the absence request form one level deeper.
 */
public class ActivityHistoriqueAbsence extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historique_absence);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("communicationAbsences").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("communicationAbsences").getColor();
        displayFunctionsDataSource.close();

        if (actionBar != null) {
            actionBar.setTitle(lTitle);
            actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_historique_absence, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_add) {
            // The request form opens one level below the history.
            int lLevel = getIntent().getIntExtra("fragment_level", 0);
            ActivityUtility.showFragmentWithBundle(
                    null,
                    this,
                    ActivityDemandeAbsence.class,
                    FragmentDemandeAbsence.class,
                    false,
                    true,
                    lLevel + 1,
                    true);
        } else if (i == android.R.id.home) {
            finish();
        }
        return true;
    }
}
