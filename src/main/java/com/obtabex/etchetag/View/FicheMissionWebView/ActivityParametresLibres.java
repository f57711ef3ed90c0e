/*
 * Phone screen for a mission sheet's free HTML parameter. Callers build its extras with
 * createBundleForWebViewFicheMission, which stores the HTML under CLE_ID_HTML_CONTENT. onCreate
 * colours the action bar with the "planning" display function, sets a fixed title and then the
 * layout; the home item finishes the activity.
 */
package com.obtabex.etchetag.View.FicheMissionWebView;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host of the free parameter (HTML) of a mission sheet (FragmentParametresLibres, in the
 * layout).
 */
public class ActivityParametresLibres extends ActivityModel {

    /**
     * Extras key for the HTML; the side that reads the bundle must use this same key.
     */
    public static String CLE_ID_HTML_CONTENT = "htmlContent";

    /**
     * The HTML is passed as is under CLE_ID_HTML_CONTENT.
     */
    public static Bundle createBundleForWebViewFicheMission(String html) {
        Bundle objectBundle = new Bundle();
        objectBundle.putString(CLE_ID_HTML_CONTENT, html);
        return objectBundle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Only the home item is consumed here; any other item goes on to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        // Same "planning" colour as the mission sheet.
        int color = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
        // The action bar is used without a null check, so this activity's theme must provide one.
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        displayFunctionsDataSource.close();
        // The title is a fixed label, unlike the Dôme screen, which takes its title from a display
        // function.
        actionBar.setTitle("Paramètre libre");

        setContentView(R.layout.activity_parametres_libres);
    }
}
