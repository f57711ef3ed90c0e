/*
 * Sets up the planning detail screen: it loads the layout, forces the French default locale and
 * full-screen mode, and takes the action bar's title and colour from the display-function record
 * named "planning". The Up button closes the activity.
 */
package com.obtabex.etchetag.View.PlannindDetail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

import java.util.Locale;

public class ActivityDetailsPlanning extends ActivityModel {

	private DetailPlanningFragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityplanningdetail);
		// Sets the default locale for the whole process, so later formatting anywhere in the app
		// uses French, not only on this screen.
		Locale.setDefault(Locale.FRENCH);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ActionBar actionBar = getSupportActionBar();

		String lTitle;

		ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
		displayFunctionsDataSource.open();
		// A label of "Planning" gives "Détail planning", lowercased under the French default set
		// above. The record is looked up twice while the source is open, and both lookups assume
		// it exists.
		lTitle = "D\u00e9tail " + displayFunctionsDataSource.getDisplayFunctionByName("planning").getLibelle().toLowerCase();
		int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
		// Assumes the theme supplies an action bar, because the result of `getSupportActionBar` is
		// used without a null check.
		actionBar.setBackgroundDrawable(new ColorDrawable(icolor));

		displayFunctionsDataSource.close();

		actionBar.setTitle(lTitle);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				return true;
		}
		// Any other item is left unconsumed so other handlers can take it.
		return false;
	}

}
