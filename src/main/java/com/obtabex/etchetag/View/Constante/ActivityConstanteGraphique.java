package com.obtabex.etchetag.View.Constante;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of the vital signs screen (FragmentConstanteGraphique, in the layout). It takes the
 * ActivityDossierInfirmier keys as extras; the fragment brings its own menu.
 */
public class ActivityConstanteGraphique extends ActivityModel {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // The add / refresh / filter items go on to the fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // Same "beneficiaire" colour as the care file screens.
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        actionBar.setTitle("Constantes");

        setContentView(R.layout.activity_constante_graphique);
    }
}
