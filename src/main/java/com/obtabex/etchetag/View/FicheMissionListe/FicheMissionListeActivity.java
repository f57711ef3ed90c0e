/*
 * Activity that hosts the list of fiches de mission for one user. It sets the layout and a fixed
 * action bar title, and colours the bar from the "planning" display function read from the
 * parameters data source. The static helper builds the Bundle with the two keys that the list
 * fragment reads back.
 */
package com.obtabex.etchetag.View.FicheMissionListe;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class FicheMissionListeActivity extends ActivityModel {
    /**
     * Bundle keys shared with FicheMissionListeActivityFragment, which reads both values from the
     * intent extras or the arguments.
     */
    public static final String CLE_USAGER = "LMKJFDS";
    public static final String ID_USAGER_SERVEUR = "idUsagerServeur";

    /**
     * Returns null unless the key is non-empty and the id is strictly positive; for example
     * ("abc", 0L) gives null, while ("abc", 12L) gives a bundle holding both values.
     */
    public static Bundle createBundleForIdFicheMissionList(String cleUsager, Long idUsagerServeur) {
        Bundle objectBundle;
        if (!TextUtils.isEmpty(cleUsager) && idUsagerServeur>0) {
            objectBundle = new Bundle();
            objectBundle.putString(CLE_USAGER, cleUsager);
            objectBundle.putLong(ID_USAGER_SERVEUR, idUsagerServeur);
        } else {
            objectBundle = null;
        }
        return objectBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiche_mission_liste);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Liste des fiches de mission");
        // The data source is opened before the colour lookup and closed after it.
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning")
                .getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every other item is also reported as handled, since true is
        // returned for all of them.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
