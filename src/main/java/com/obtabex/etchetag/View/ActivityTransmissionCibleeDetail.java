/*
 * Hosts one FragmentTransmissionCibleeDetail for a targeted transmission and drives it from the
 * action bar. onCreate colours the bar from the stored display settings for "journalTc", reuses
 * the fragment already in the container or adds a new one, and builds the title from the renamed
 * label in Parameters. Home/Up calls setAllDarAsRead on the fragment before finishing. The close
 * action asks for confirmation first. Its positive button closes the transmission through the
 * fragment, requests a refresh and rebuilds the options menu.
 */
package com.obtabex.etchetag.View;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

public class ActivityTransmissionCibleeDetail extends ActivityModel {
    private static final String LOG_TAG = ActivityTransmissionCibleeDetail.class.getSimpleName();

    /**
     * Assigned in onCreate; both the Home/Up branch and the confirmation dialog act on this
     * instance.
     */
    private FragmentTransmissionCibleeDetail currentFragment;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The fragment is updated before finish so the change is made while this activity
            // still holds it.
            currentFragment.setAllDarAsRead();
            finish();
        } else if (id == R.id.action_cloturer) {
            showCloturerDialog();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transmission_ciblee_detail);

        ActionBar actionBar = this.getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened only for this colour lookup and closed right after.
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("journalTc").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        displayFunctionsDataSource.close();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the earlier fragment, so
        // looking it up first avoids stacking a second copy in the container.
        currentFragment = (FragmentTransmissionCibleeDetail) fragmentManager.findFragmentById(R.id.fragmentContainerRoot);
        if (currentFragment == null) {
            currentFragment = new FragmentTransmissionCibleeDetail();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragmentContainerRoot, currentFragment, currentFragment.toString());
            fragmentTransaction.commit();
        }

        Parameters p = Parameters.getInstance();
        // With a label of "TC" from getRenameTC the title reads "TC détail".
        setTitle(p.getRenameTC() + " détail");
    }

    // Show a dialog to confirm closing
    private void showCloturerDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SimpleDialog);

        builder.setMessage("Cloturer la transmission ciblée").setTitle("Cloturer");

        builder.setPositiveButton("Cloturer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog can outlive setup, so the fragment is checked before use.
                if(currentFragment != null) {
                    currentFragment.cloturerTransmissionCiblee();
                    // The refresh is requested only after the close call has returned.
                    ActivityUtility.needFragmentRefresh(-1, ActivityTransmissionCibleeDetail.this);
                    // Both calls make the options menu be rebuilt, so it can reflect the closed
                    // transmission.
                    invalidateOptionsMenu();
                    supportInvalidateOptionsMenu();
                }
            }
        });

        // A null listener means Annuler just dismisses the dialog.
        builder.setNegativeButton("Annuler", null);
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }
}
