/*
 * Hosts the care record's options screen as its own activity. It tints the action bar with the
 * colour stored for the "beneficiaire" display function and shows the options layout. A static
 * helper packs the user key, server id and record id into a Bundle for the next screen.
 */
package com.obtabex.etchetag.View.DossierDeSoins;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivityDossierOptions extends ActivityModel {

    /**
     * These extra keys have the same string values as those of ActivityDossierInfirmier, so
     * FragmentDossierOptions can read a Bundle built by either helper.
     */
    public static String CLE_USAGER = "cleUsager";
    public static String ID_USAGER_SERVEUR = "idUsagerServeur";
    public static String ID_ARCAD_FICHE = "idArcadFiche";

    /**
     * Returns null when cleUsager is null or idUsagerServeur is 0 or below, so callers may get no
     * Bundle. For example, an id of 0 yields null here but a Bundle from the
     * ActivityDossierInfirmier helper.
     */
    public static Bundle createBundleForCleUsager(String cleUsager, Long idUsagerServeur, String idArcadFiche) {
        if (cleUsager == null || idUsagerServeur <= 0)
            return null;
        Bundle bundle = new Bundle();
        bundle.putString(CLE_USAGER, cleUsager);
        bundle.putLong(ID_USAGER_SERVEUR, idUsagerServeur);
        bundle.putString(ID_ARCAD_FICHE, idArcadFiche);
        return bundle;
    }

    /**
     * Returning true marks every menu item as handled. Only the home button closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened just for the colour lookup and closed before the layout is
        // set.
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        setContentView(R.layout.activity_dossier_options);
    }


}
