/*
 * Hosts the acts history screen. createBundleForActesHistoriques packs the usager key and server
 * id, and returns null unless the key is non-empty and the id is positive. onCreate titles the
 * action bar, colors it with the "planning" display color and then sets the layout. The home
 * button finishes the activity.
 */
package com.obtabex.etchetag.View.ActesHistoriques;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActesHistoriquesActivity extends ActivityModel {

    public static final String ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String CLE_USAGER = "cleUsager";

    public static Bundle createBundleForActesHistoriques(@NonNull String cleUsager, @NonNull Long idUsagerServeur) {
        Bundle bundle = null;

        // idUsagerServeur is a Long, so this comparison unboxes it; for example, a key "U1" with
        // id 0 yields null.
        if (! TextUtils.isEmpty(cleUsager) && idUsagerServeur > 0) {
            bundle = new Bundle();
            bundle.putString(ActesHistoriquesActivity.CLE_USAGER, cleUsager);
            bundle.putLong(ActesHistoriquesActivity.ID_USAGER_SERVEUR, idUsagerServeur);
        }

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();

        // This requires the theme to supply an action bar, because getSupportActionBar returns
        // null otherwise.
        actionBar.setTitle("Synthèse des actes");

// définir la couleur du bandeau
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();

        this.setContentView(R.layout.activity_actes_historiques);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // After finishing, the event is still passed to the parent implementation.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
