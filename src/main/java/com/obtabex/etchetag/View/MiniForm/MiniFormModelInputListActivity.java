/*
 * Activity that shows the mini-form list layout and styles its action bar from the stored
 * "miniform" display-function settings. The record's color becomes the bar background and its
 * label becomes the title, with "Mini Forms" as the fallback when no label exists. A static helper
 * builds the user bundle that other screens use to open this list.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class MiniFormModelInputListActivity extends ActivityModel {

    /**
     * Returns null for an empty user key, so callers get no bundle at all. Otherwise the key goes
     * under the dialog fragment's name and the server id under MiniFormModelInputActivity's name.
     */
    public static Bundle createBundleForCleUsager(String cleUsager, Long idUsagerServeur) {
        if (TextUtils.isEmpty(cleUsager))
            return null;

        Bundle bundle = new Bundle();
        bundle.putString(MiniFormChosesCategoryModelDialogFragment.CLE_CLE_USAGER, cleUsager);
        bundle.putLong(MiniFormModelInputActivity.ID_USAGER_SERVEUR, idUsagerServeur);
        return bundle;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Up finishes the activity before the superclass handles the item.
       if (item.getItemId() == android.R.id.home)
           finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mini_form_list);
        ActionBar actionBar = getSupportActionBar();

        // The data source is opened only for the lookup; the returned record is still read after
        // close for the title.
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        ClassParametersDisplayFunction displayFunctions = displayFunctionsDataSource.getDisplayFunctionByName("miniform");
        // Without a "miniform" record, the action bar keeps its default background.
        if (displayFunctions != null) {
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("miniform").getColor();
            actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        }
        displayFunctionsDataSource.close();
        // Uses the record's label as the title only when it is present and non-empty.
        if (displayFunctions != null && !TextUtils.isEmpty(displayFunctions.getLibelle())) {
            actionBar.setTitle(displayFunctions.getLibelle());
        } else {
            actionBar.setTitle("Mini Forms");
        }
    }
}
