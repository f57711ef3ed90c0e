/*
 * Sets up the phone screen for Wi-Fi networks. onCreate inflates the layout and then styles the
 * action bar only if one exists. The bar gets the colour of the "volume" display function when
 * that function is found, and always the title "Wi-Fi". The up arrow finishes the activity, and
 * other items go to the default handling.
 */
package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;

/**
 * Activity hosting the Wi-Fi networks screen (FragmentWifi), opened from the configuration screen
 */
public class ActivityWifi extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // same colour as the configuration screen ("volume" function) it is opened from
            ClassParametersDisplayFunctionsDataSource datasource = new ClassParametersDisplayFunctionsDataSource();
            datasource.open();
            ClassParametersDisplayFunction lDisplayFunction = datasource.getDisplayFunctionByName("volume");
            // Closing before use is fine here, because only the returned object is read
            // afterwards.
            datasource.close();
            // A missing display function is allowed: the bar keeps its default background but
            // still gets its title.
            if (lDisplayFunction != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(lDisplayFunction.getColor()));
            }
            actionBar.setTitle("Wi-Fi");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
