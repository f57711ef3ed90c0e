/*
 * Hosts a FragmentMap on a map-coloured screen and, when the launch intent allows navigation,
 * offers a spinner in the action bar to choose the travel mode. onCreate reads the modeNavigation
 * extra into navigationAllowed and attaches the fragment; onCreateOptionsMenu later uses that flag
 * either to wire the spinner or to hide it. Spinner selections arrive in onItemSelected, which
 * turns the chosen label into a FragmentMap mode on the current fragment.
 */
package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Adapters.AdapterMapSpinner;

public class ActivityMap extends ActivityModel implements AdapterView.OnItemSelectedListener {

    private FragmentMap currentFragment;

    private AdapterMapSpinner spinnerAdapter;

    private Spinner mSpinner;

    /**
     * Stays false unless the intent carries a modeNavigation other than MODE_NO_NAVIGATION; a
     * missing extra keeps navigation off.
     */
    private boolean navigationAllowed = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.map)));

        Bundle objectBundle = getIntent().getExtras();

        if (objectBundle != null) {
            if (objectBundle.containsKey("modeNavigation")) {
                int navigationMode = objectBundle.getInt("modeNavigation");
                navigationAllowed = navigationMode != FragmentMap.MODE_NO_NAVIGATION;
            }
        }

        // Instancie et affiche la carte
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the fragment, so it is looked up
        // instead of being added a second time to mapContainer.
        if (savedInstanceState != null) {
            currentFragment = (FragmentMap) fragmentManager.findFragmentById(R.id.mapContainer);
        }
        if (currentFragment == null) {
            currentFragment = new FragmentMap();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment's toString is used as its tag.
            fragmentTransaction.add(R.id.mapContainer, currentFragment, currentFragment.toString());
            fragmentTransaction.commit();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu_map, menu);

        MenuItem spinnerMenuItem = menu.findItem(R.id.menu_spinner);
        View spinnerView = spinnerMenuItem.getActionView();
        // If the action view is not a Spinner the cast throws, and the catch leaves mSpinner null
        // so the menu item is left as inflated.
        try {
            mSpinner = (Spinner)spinnerView;
        } catch (Exception ex) {
            mSpinner = null;
        }

        if (mSpinner != null) {
            if (navigationAllowed) {
                mSpinner.setOnItemSelectedListener(this);

                // These four labels must match the strings compared in onItemSelected; the
                // listener is set before the adapter is attached.
                spinnerAdapter = new AdapterMapSpinner(this, R.id.map_spinner_text, new String[] { "Voiture", "Vélo", "Transports", "A pied" });
                mSpinner.setAdapter(spinnerAdapter);
            } else {
                // Without navigation the spinner item is hidden and no adapter is made, so
                // spinnerAdapter stays null.
                spinnerMenuItem.setVisible(false);
            }
        }

        return true;

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only Home acts; every item returns true.
        if (i == android.R.id.home) {
            finish();
        }

        return true;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter exists only when navigation is allowed. Example: position 1 gives Vélo,
        // which maps to MODE_BICYCLING; a label outside the four leaves the mode unchanged.
        if (spinnerAdapter != null && currentFragment != null) {
            String modeNavigation = spinnerAdapter.getItem(position);

            if (modeNavigation.equals("Vélo")) {
                currentFragment.setNavigationMode(FragmentMap.MODE_BICYCLING);
            }
            else if (modeNavigation.equals("Voiture")) {
                currentFragment.setNavigationMode(FragmentMap.MODE_DRIVING);
            }
            else if (modeNavigation.equals("A pied")) {
                currentFragment.setNavigationMode(FragmentMap.MODE_WALKING);
            }
            else if (modeNavigation.equals("Transports")) {
                currentFragment.setNavigationMode(FragmentMap.MODE_TRANSIT);
            }
        }
    }

    /**
     * Nothing to do; the fragment keeps its last mode.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
