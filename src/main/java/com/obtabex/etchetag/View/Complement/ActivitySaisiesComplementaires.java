/*
 * Hosts the additional-entries screen: it sets the row layout, paints the action bar green with a
 * fixed title, and closes itself when the home (up) button is pressed. A static helper packs a key
 * string into a Bundle under CLE_ID_SAISIES_COMPLEMENTAIRES for whoever starts this screen.
 */
package com.obtabex.etchetag.View.Complement;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivitySaisiesComplementaires extends ActivityModel {

    public static String CLE_ID_SAISIES_COMPLEMENTAIRES = "idSaisiesComplementaires";


    // METHODE STATIC ////////
    //////////////////////////

    public static Bundle createBundleForIdSaisiesComplementaires(String vClePPAE) {

        // A null or empty key yields a null Bundle rather than an empty one, so callers must
        // handle null.
        if (vClePPAE == null || vClePPAE.isEmpty()){
            return null;
        }

        Bundle lBundle = new Bundle();
        lBundle.putString(CLE_ID_SAISIES_COMPLEMENTAIRES, vClePPAE);
        return lBundle;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitysaisiescomplementaires);
        ActionBar actionBarS = getSupportActionBar();
        actionBarS.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0ce826")));
        actionBarS.setTitle("Saisies Complémentaires");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Every menu item is reported as handled, including ones other than home, which are
        // otherwise ignored.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
