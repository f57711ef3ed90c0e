/*
 * Activity that shows the mini-form input layout. Its static factories build the launch bundle for
 * two cases: a new input from a model (display mode off) or an existing input (display mode on).
 * The Up button closes the activity.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class MiniFormModelInputActivity extends ActivityModel {

    /**
     * Keys shared by both factories; a reader finds either CLE_MODEL or CLE_INPUT, depending on
     * which factory built the bundle.
     */
    public static final String CLE_INPUT = "idInput";
    public static final String CLE_MODEL = "idModel";
    public static final String CLE_USAGER = "cleUsager";
    public static final String ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String CLE_IS_DISPLAY_MODE = "isDisplayMode";

    /**
     * idModel is always stored; the user key is stored only when non-empty and the server id only
     * when non-null, so readers must expect either to be missing.
     */
    public static Bundle createBundleForCleUsager(long idModel, String cleUsager, Long idUsagerServeur) {
        Bundle bundle = new Bundle();

        bundle.putLong(CLE_MODEL, idModel);
        if (!TextUtils.isEmpty(cleUsager)){
            bundle.putString(CLE_USAGER, cleUsager);
        }
        if (idUsagerServeur != null) {
            bundle.putLong(ID_USAGER_SERVEUR, idUsagerServeur);
        }

        // False marks a new input started from a model, not an existing one being shown.
        bundle.putBoolean(CLE_IS_DISPLAY_MODE, false);

        return bundle;
    }

    public static Bundle createBundleForInput(long idInput, String cleUsager, Long idUsagerServeur){
        Bundle bundle = new Bundle();

        bundle.putLong(CLE_INPUT, idInput);
        if (!TextUtils.isEmpty(cleUsager)){
            bundle.putString(CLE_USAGER, cleUsager);
        }
        if (idUsagerServeur != null) {
            bundle.putLong(ID_USAGER_SERVEUR, idUsagerServeur);
        }

        // True marks an existing input opened by its id.
        bundle.putBoolean(CLE_IS_DISPLAY_MODE, true);

        return bundle;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Up finishes the activity, and the item is still handed to the superclass afterward.
       if (item.getItemId() == android.R.id.home)
           finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mini_form_model_input_list);
    }
}
