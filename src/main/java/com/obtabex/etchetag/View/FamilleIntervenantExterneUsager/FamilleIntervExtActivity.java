/*
 * Hosts the screen for a user's family and external contacts as its own activity. It inflates a
 * layout, gives the action bar a fixed background colour and title, and closes when the home
 * button is used. Callers build its launch extras with createBundleForCleUsager, and the fragment
 * in the same package reads those two keys back.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class FamilleIntervExtActivity extends ActivityModel
{
    // keys pour passer les infos dans le bundle
    public static String CLE_USAGER         = "cleUsager";
    public static String ID_USAGER_SERVEUR  = "idUsagerServeur";


    // fonction utilitaire pour creer quoi passer dans le bundle
    public static Bundle createBundleForCleUsager(String cleUsager, Long idUsagerServeur)
    {
        Bundle bundle = new Bundle();

        // Both keys are written together or not at all. A blank key, a null id or an id of zero or
        // less, e.g. ("abc", 0L), gives an empty bundle, which the reading fragment treats as
        // missing data.
        if (!TextUtils.isEmpty(cleUsager) && idUsagerServeur != null && idUsagerServeur > 0)
        {
            bundle.putString(CLE_USAGER, cleUsager);
            bundle.putLong(ID_USAGER_SERVEUR, idUsagerServeur);
        }

        return bundle;
    }


    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famille_et_contacte);

        //Action bar title
        ActionBar actionBar = getSupportActionBar();

        String lTitle;

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#647687")));

        lTitle = "Famille usager et intervenant externe";

        actionBar.setTitle(lTitle);
    }


    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // finish() closes the activity, but the item is still passed to super, whose result is
            // returned.
            finish();
        }

        return super.onOptionsItemSelected(item);

    }
}
