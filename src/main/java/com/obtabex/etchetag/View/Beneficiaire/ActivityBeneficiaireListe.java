/*
 * Shows the list of beneficiaries inside a fragment container, under an action bar styled from
 * stored display settings. In onCreate the display function named "beneficiaire" gives both the
 * title and the bar colour. A FragmentBeneficiaireList is then attached to the container, unless
 * the fragment manager already holds one there. The action bar's home button starts ActivityHOME.
 */
package com.obtabex.etchetag.View.Beneficiaire;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.Home.ActivityHOME;

public class ActivityBeneficiaireListe extends ActivityModel
{
    /**
     * Holds the list fragment in the container: either the one the fragment manager restored or
     * the one created in onCreate.
     */
    private FragmentBeneficiaireList currentFragment;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up/home button opens ActivityHOME with a plain intent. Launch failures are only
        // logged, so menu handling goes on.
        if(id == android.R.id.home)
        {
            Intent intent = new Intent(this, ActivityHOME.class);
            try
            {
                this.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.i("etchetag", "activity contactbenef not found");
            }
            catch(Exception e)
            {
                Log.i("etchetag", "activity contactbenef launch exception", e);
            }
        }
        // The superclass still handles every item, including home after ActivityHOME has been
        // started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activitybeneficiairelist);
        ActionBar actionBar = this.getSupportActionBar();
        Parameters.getInstance();

        ClassParametersDisplayFunctionsDataSource classParametersDisplayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source must be open before the lookups and is closed once the title and colour
        // are read. The "beneficiaire" entry is fetched twice, once for its label and once for its
        // colour. Example: a label "Usagers" gives the title "Liste usagers".
        classParametersDisplayFunctionsDataSource.open();
        String pageName = classParametersDisplayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getLibelle().toLowerCase();
        actionBar.setTitle("Liste "+ pageName);
        int color = classParametersDisplayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
        // The stored int is used directly as the ARGB colour of the action bar background.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        actionBar.setBackgroundDrawable(colorDrawable);

        classParametersDisplayFunctionsDataSource.close();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a first start the container is empty, so a new fragment is added, tagged with its
        // toString(). After recreation the fragment manager has already restored it, and adding
        // another would stack a second list.
        currentFragment = (FragmentBeneficiaireList) fragmentManager.findFragmentById(R.id.fragmentContainerRoot);
        if(currentFragment == null)
        {
            currentFragment = new FragmentBeneficiaireList();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragmentContainerRoot,
                    currentFragment,
                    currentFragment.toString());
            transaction.commit();
        }

    }
}
