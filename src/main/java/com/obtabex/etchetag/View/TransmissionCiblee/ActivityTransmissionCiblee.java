/*
 * Screen that shows the targeted-transmission layout, whose action bar colour is read from the
 * stored display function named "journalTc" and whose title comes from the shared Parameters. The
 * options menu is inflated from its own menu resource. The Home/Up item simply finishes this
 * activity, and every other item is passed to the parent class.
 */
package com.obtabex.etchetag.View.TransmissionCiblee;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivityTransmissionCiblee extends ActivityModel {

    // ActionBar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu_transmission_ciblee, menu);

        return true;
    }

    // gestion des clics
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes this screen with finish() instead of starting another activity; the result
        // is true even when ActivityNotFoundException is caught.
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            try {
                finish();
                return true;
            } catch (ActivityNotFoundException anfe) {
                Log.i("etchetag", "activity ActivityHOME not found");
                return true;
            } catch (Exception e) {
                // Any other exception is only logged, and control falls through to the parent
                // handler below.
                Log.i("etchetag", "activity ActivityHOME launch exception", e);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitytransmissioncible);

        ActionBar actionBar = getSupportActionBar();
        // liste des fonctions pour trouver la couleur
        ClassParametersDisplayFunctionsDataSource dataSourceDisplayFunctions = new ClassParametersDisplayFunctionsDataSource();
        // The source is opened before the colour lookup and closed once the colour has been read.
        dataSourceDisplayFunctions.open();
        // The colour is taken from the display function stored under the name "journalTc".
        int color_tc_background = dataSourceDisplayFunctions.getDisplayFunctionByName("journalTc").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(color_tc_background));
        dataSourceDisplayFunctions.close();

        // title
        Parameters parameters = Parameters.getInstance();
        // The title is the configurable label from Parameters, not a fixed string resource.
        setTitle(parameters.getRenameTC());
    }

}
