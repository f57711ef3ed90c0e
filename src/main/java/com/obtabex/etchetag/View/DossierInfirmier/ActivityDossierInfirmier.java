/*
 * Hosts a user's care notes screen as its own activity. It tints the action bar with the
 * "beneficiaire" display-function colour and shows its layout. It also exposes the extra keys and
 * a helper that packs the user key, server id and record id into a Bundle.
 */
package com.obtabex.etchetag.View.DossierInfirmier;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivityDossierInfirmier extends ActivityModel
{
    public static String CLE_USAGER = "cleUsager";
    public static String ID_USAGER_SERVEUR = "idUsagerServeur";
    public static String ID_ARCAD_FICHE = "idArcadFiche";
    /**
     * Returns null only when cleUsager is null or idUsagerServeur is negative. Unlike the
     * ActivityDossierOptions helper, an id of 0 still yields a Bundle: ("k", 0L, null) gives three
     * entries, with a null record id.
     */
    public static Bundle createBundleForCleUsager(String cleUsager, Long idUsagerServeur, String idArcadFiche){
        if (cleUsager == null || idUsagerServeur < 0) return null;
        Bundle bundle = new Bundle();
        bundle.putString(CLE_USAGER,cleUsager);
        bundle.putLong(ID_USAGER_SERVEUR,idUsagerServeur);
        bundle.putString(ID_ARCAD_FICHE,idArcadFiche);
        return bundle;
    }

    /**
     * Every item is reported as handled, and the home button also ends the activity.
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
        // The display-function source is open only for the colour lookup and is closed before the
        // layout is set.
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        setContentView(R.layout.activity_dossier_infirmier);
    }
}
