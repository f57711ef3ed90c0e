/*
 * Screen for synchronisation details: it loads its own layout, colours the action bar orange with
 * a fixed title and closes on the home arrow. The bundle helper stores a detail type under
 * CLE_TYPE_RESEAU_DETAIL for callers to pass when opening it.
 */
package com.obtabex.etchetag.View;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.R;

public class ActivityReseauDetail extends ActivityModel {
    //======================================================================================================================
//       																	Constantes
//======================================================================================================================

    public static String CLE_TYPE_RESEAU_DETAIL = "typeReseauDetail";

//======================================================================================================================
//       															   Methodes public
//======================================================================================================================

    /**
     * Cree un bundle contenant le type de detail reseau
     */
    public static Bundle createBundleForTypeReseauDetail(int vType) {
        Bundle lBundle = new Bundle();
        // The int is stored as its decimal string, for example 3 becomes "3", so readers must use
        // getString and parse it.
        lBundle.putString(ActivityReseauDetail.CLE_TYPE_RESEAU_DETAIL, String.valueOf(vType));

        return lBundle;
    }

//======================================================================================================================
//       															  		Cycle de vie
//======================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reseau_detail);

        ActionBar actionBar = getSupportActionBar();
        // getDrawable on a colour resource gives a solid colour drawable for the bar background.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.orange));

        String lTitre = "Détails synchronisation";

        actionBar.setTitle(lTitre);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int lItemId = item.getItemId();

        if (lItemId == android.R.id.home) {
            this.finish();
        }

        // Every item is reported as handled; only the home arrow acts, finishing this screen.
        return true;
    }
}
