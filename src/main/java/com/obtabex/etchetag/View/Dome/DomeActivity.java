/*
 * Hosts the dome screen: it inflates activity_dome, titles the action bar and colours it with the
 * colour of the display function named "dome". createBundleForCleUsagerAndModule builds the extras
 * for this screen under the class's key constants. It returns null when the user key or the module
 * is missing or the server id is not positive. The home item closes the activity, and every
 * activity result is forwarded to each fragment held by the support fragment manager.
 */
package com.obtabex.etchetag.View.Dome;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Dome.DomeModule;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

import java.util.List;

public class DomeActivity extends ActivityModel {

    public static final String CLE_USAGER       = "cleUsager";
    public static final String CLE_DOME_MODULE  = "domeModule";
    public static final String ID_USAGER_SERVEUR  = "idUsagerServeur";
    public static final String ID_DOME            = "idDome";

    public static Bundle createBundleForCleUsagerAndModule(String cleUsager, DomeModule module, Long idUsagerServeur, int idDome) {
        // idUsagerServeur must be non-null, since it is unboxed for the comparison.
        if (cleUsager == null || module == null || idUsagerServeur <= 0) return null;
        Bundle bundle = new Bundle();

        bundle.putString(DomeActivity.CLE_USAGER, cleUsager);
        bundle.putLong(DomeActivity.ID_USAGER_SERVEUR, idUsagerServeur);
        bundle.putSerializable(DomeActivity.CLE_DOME_MODULE, module);
        // idDome is boxed to Integer and stored as a Serializable value.
        bundle.putSerializable(DomeActivity.ID_DOME, idDome);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dome);

        // Nom de l'activity
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Dôme");
        }

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // The colour is read while the data source is open, and the source is closed only after it
        // is applied.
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
        // Returning true marks every menu item as handled, not just home.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment gets every result whatever its request code, so each one must check
        // requestCode itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
