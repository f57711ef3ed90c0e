/*
 * Hosts the dome document screen: it inflates activity_dome_document, titles the action bar "Dôme"
 * and colours it with the colour of the display function named "dome".
 * createBundleForCleUsagerAndModule builds the extras under the class's key constants and returns
 * null only when the user key is null. The home item finishes the activity, and every item is
 * reported as handled.
 */
package com.obtabex.etchetag.View.DomeDocument;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class DomeDocumentActivity extends ActivityModel {

    public static final String CLE_USAGER       = "cleUsager";
    public static final String NOM_USAGER       = "nomUsager";
    public static final String PRENOM_USAGER    = "prenomUsager";
    public static final String ID_USAGER_SERVEUR  = "idUsagerServeur";
    public static final String ID_DOME            = "idDome";

    public static Bundle createBundleForCleUsagerAndModule(String cleUsager, String nomUsager, String prenomUsager, Long idUsagerServeur, int idDome) {
        // Only the user key is checked, so the first and last name may be stored as null.
        if (cleUsager == null) return null;
        Bundle bundle = new Bundle();

        bundle.putString(DomeDocumentActivity.CLE_USAGER, cleUsager);
        bundle.putString(DomeDocumentActivity.NOM_USAGER, nomUsager);
        bundle.putString(DomeDocumentActivity.PRENOM_USAGER, prenomUsager);
        // idUsagerServeur must be non-null, because putLong takes a primitive long.
        bundle.putLong(DomeDocumentActivity.ID_USAGER_SERVEUR, idUsagerServeur);
        // idDome is boxed to Integer and stored as a Serializable value.
        bundle.putSerializable(DomeDocumentActivity.ID_DOME, idDome);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dome_document);

        // Nom de l'activity
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Dôme");
        }

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The colour is read while the data source is open, before it is closed below.
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("dome").getColor();

        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            try {
                this.finish();
            } catch (Exception e) {
                Log.v("etchetag", "activity ActivityHome launch exception");
            }
        }
        // Returning true marks every menu item as handled, not only home.
        return true;
    }
}
