/*
 * Hosts the task-history screen: sets the action bar title, tints the bar with the colour stored
 * for the "planning" display function, inflates the layout, and closes on the Up button. The
 * static helper builds the extras bundle carrying the user key and server id that the fragment
 * reads.
 */
package com.obtabex.etchetag.View.TachesHistoriques;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class TachesHistoriquesActivity extends ActivityModel {

    public static final String CLE_USAGER = "cleUsager";
    public static final String ID_USAGER_SERVEUR = "idUsagerServeur";

    /**
     * Returns a bundle with both keys only when the user key is non-empty and the server id is
     * positive; otherwise it returns null. For example, an id of 0 gives null.
     */
    public static Bundle createBundleForTachesHistoriques(String cleUsager, Long idUsagerServeur) {

        Bundle objectBundle;

        if (!TextUtils.isEmpty(cleUsager) && idUsagerServeur > 0) {
            objectBundle = new Bundle();
            objectBundle.putString(CLE_USAGER, cleUsager);
            objectBundle.putLong(ID_USAGER_SERVEUR, idUsagerServeur);
        } else {
            objectBundle = null;
        }

        return objectBundle;
    }

    /**
     * Permet d'initialiser l'activité.
     *
     * @param savedInstanceState : donnée d'initialisation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("Synthèse des tâches");

        //Mofification de la couleur de l'action bar.
        int iColor;
        // The data source is opened just for this lookup and closed once the colour has been read.
        ClassParametersDisplayFunctionsDataSource parametersFunctionDisplayDataSource = new ClassParametersDisplayFunctionsDataSource();
        parametersFunctionDisplayDataSource.open();

        iColor = parametersFunctionDisplayDataSource.getDisplayFunctionByName("planning").getColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(iColor));
        parametersFunctionDisplayDataSource.close();

        // Set the content view
        setContentView(R.layout.activity_taches_historiques);
    }


    /**
     * Permet de gérer les actions clics sur les options du menu.
     *
     * @param item: Élément cliqué.
     * @return bool.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Up (home) finishes the activity, but the call still falls through to the base
            // handler, whose result is returned.
            case android.R.id.home: {
                finish();
            } break;
        }

        return super.onOptionsItemSelected(item);
    }

}
