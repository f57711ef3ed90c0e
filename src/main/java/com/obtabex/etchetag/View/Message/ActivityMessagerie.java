/*
 * Hosts the messaging screen. It loads the messaging layout, colors the action bar with the color
 * stored for the "message" display function, and titles the bar with the sender name passed in the
 * launching intent.
 */
package com.obtabex.etchetag.View.Message;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityModel;

public class ActivityMessagerie extends ActivityModel {
    private String expediteur = null;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        	
        	// Only the home/up button does anything, and it closes the screen. Every item is still
        	// reported as handled by returning true.
        	switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        	}
        	
        	return true;
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitymessage);

        ActionBar actionBar = getSupportActionBar();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened just for this one lookup and closed as soon as the color has
        // been read.
        displayFunctionsDataSource.open();
        int icolor = displayFunctionsDataSource.getDisplayFunctionByName("message").getColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(icolor));

        displayFunctionsDataSource.close();

        Bundle objetbunble = this.getIntent().getExtras();

        // When there is no bundle or no "expediteur" extra, the title falls back to "Messagerie".
        if ((objetbunble != null) && (objetbunble.containsKey("expediteur"))) {
            expediteur = this.getIntent().getStringExtra("expediteur");
        } else {
            expediteur = "Messagerie";
        }

        actionBar.setTitle(expediteur);
    }
    
	}
