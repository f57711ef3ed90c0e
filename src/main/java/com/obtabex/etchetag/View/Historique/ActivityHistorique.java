/*
 * Hosts the history screen: it attaches a single FragmentHistorique to the fragment container and
 * styles the action bar with the title and colour stored for the "historique" display function.
 * The Up button starts the home activity with a new intent, logging rather than crashing if that
 * launch fails.
 */
package com.obtabex.etchetag.View.Historique;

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
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.Home.ActivityHOME;

public class ActivityHistorique extends ActivityModel
{
	private FragmentHistorique currentFragment;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent myIntent = new Intent(this, ActivityHOME.class);
				try {
					startActivity(myIntent);
				} catch (ActivityNotFoundException e) {
					Log.i("etchetag", "activity contactbenef not found");
				} catch (Exception e) {
					Log.i("etchetag", "activity contactbenef launch exception", e);
				}
		}
		// Every menu item is reported as handled, including items other than Up, which do nothing.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityhistorique);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a configuration change the fragment manager has already restored the fragment, so
		// a new one is added only when none is found; adding unconditionally would stack a second
		// copy.
		currentFragment = (FragmentHistorique) fragmentManager.findFragmentById(R.id.fragmentContainer);
		if (currentFragment == null) {
			currentFragment = new FragmentHistorique();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The fragment's toString() serves as its tag.
			fragmentTransaction.add(R.id.fragmentContainer, currentFragment, currentFragment.toString());
			fragmentTransaction.commit();
		}


		ActionBar actionBar = getSupportActionBar();
		ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource =  new ClassParametersDisplayFunctionsDataSource();
		// Both display-function lookups run between open() and close(); setting the title
		// afterwards needs no further database access.
		displayFunctionsDataSource.open();
		String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("historique").getLibelle();
		int icolor = displayFunctionsDataSource.getDisplayFunctionByName("historique").getColor();
		actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
		displayFunctionsDataSource.close();
		actionBar.setTitle(lTitle);


		actionBar.setDisplayHomeAsUpEnabled(true);

	}
}
