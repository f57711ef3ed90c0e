/*
 * Shows the employee list screen. On creation it colours the action bar, then reuses the
 * FragmentSalarieList already in the root container or adds a new one, and keeps a reference to
 * it. Search text changes are forwarded to that fragment so the list is filtered, while submitting
 * a query does nothing extra.
 */
package com.obtabex.etchetag.View.SalarieList;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivitySalarieListe extends ActivityModel implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
	
	/**
	 * Null until onCreate sets it, which is why onQueryTextChange checks it before forwarding.
	 */
	private FragmentSalarieList currentFragment;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is acted on, yet every item is reported as handled by returning
		// true.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activitysalarielist);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#76608a")));	// MET LA BARRE EN VIOLET
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the fragment into the
		// container, so looking it up first avoids adding a second copy.
		currentFragment = (FragmentSalarieList) fragmentManager.findFragmentById(R.id.fragmentContainerRoot);
		if (currentFragment == null) {
			currentFragment = new FragmentSalarieList();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fragmentContainerRoot, currentFragment, currentFragment.toString());
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (currentFragment != null) {
			currentFragment.refreshSalarieWithSearch(newText);
		}
		return false;
	}
}
