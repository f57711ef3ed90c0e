package com.obtabex.etchetag.View.Tournee;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

/**
 * Phone host for FragmentTournee (agenda of the rounds), which its layout holds. The action bar
 * takes its title and colour from the "tournee" display function and offers the "today" item.
 */
public class ActivityTournee extends ActivityModel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitytournee);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("tournee").getLibelle();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("tournee").getColor();
        displayFunctionsDataSource.close();

        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        actionBar.setTitle(lTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The "today" item is not handled here: onOptionsItemSelected leaves it to the fragment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_agenda, menu);
        return true;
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
