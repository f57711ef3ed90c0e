/*
 * Shows the beneficiary detail screen. It inflates the layout, binds resources with ButterKnife,
 * and styles the action bar with the label and color stored for the "beneficiaire" display
 * function. On tablets it also attaches an UsagerDetailFragment to the root container. On phones
 * it adds no fragment here, and the fragment reads its keys from this activity's intent extras
 * instead. The options menu comes from the beneficiary detail menu, and the home item closes the
 * activity.
 */
package com.obtabex.etchetag.View.BeneficiaireDetail;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindColor;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityModel;

public class UsagerDetailActivity extends ActivityModel {

    @BindColor(R.color.beneficiaire)
    int beneColor;

    // The current detail fragment
    private UsagerDetailFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usager_detail);


        ButterKnife.bind(this);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        final String lTitle;
        // The data source is opened before both lookups and closed right after them. Title and
        // color come from the same "beneficiaire" entry, so the action bar matches the header band
        // that the fragment tints with that color on tablets.
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        lTitle = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getLibelle();
        int icolor=displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
        ab.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();
        if (ab != null) {
            ab.setTitle(lTitle);
        }

        // On gère la partie tablette dans l'activité, sinon dans le fragment
        if (ActivityUtility.isTablet(this)) {

            // Open the fragment
            FragmentManager fm = getSupportFragmentManager();
            // After a configuration change, the fragment manager restores the fragment already in
            // the container. Looking it up first keeps a second copy from being added on top of
            // it.
            currentFragment = (UsagerDetailFragment) fm.findFragmentById(R.id.fragmentContainerRoot);
            if (currentFragment == null) {
                currentFragment = new UsagerDetailFragment();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.fragmentContainerRoot,currentFragment, currentFragment.toString());
                transaction.commit();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu_beneficiairedetail, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled here. Returning false for any other id lets the fragment's
        // onOptionsItemSelected receive it, which is how the message item reaches the fragment.
        switch ((item.getItemId())) {
            case android.R.id.home:
                try {
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    Log.i("etchetag", "activity UsagerDetailActivity not found");
                } catch(Exception ex) {
                    Log.i("etchetag", "activity UsagerDetailActivity launch exception", ex);
                }
                return true;
        }
        return false;
    }
}
