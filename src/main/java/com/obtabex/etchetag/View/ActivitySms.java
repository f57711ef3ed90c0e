/*
 * Shows an SMS screen on a fixed purple action bar, titled with the "expediteur" string extra of
 * the launching intent. Home/Up opens the sender list set to its SMS type and then finishes this
 * activity.
 */
package com.obtabex.etchetag.View;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.R;

public class ActivitySms extends ActivityModel {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up goes back to the sender list
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, ActivityExpediteur.class);
                // The type extra tells the sender list which listing to show, here the SMS one.
                intent.putExtra(ActivityExpediteur.CLE_TYPE_LISTE, ActivityExpediteur.TYPE_SMS);

                try {
                    startActivity(intent);
                    // finish runs only if startActivity returned normally; when the launch throws,
                    // this screen stays open and the failure is only logged.
                    finish();
                } catch (ActivityNotFoundException e) {
                    Log.i("etchetag", "activity ActivityExpediteur not found");
                } catch (Exception e) {
                    Log.i("etchetag", "activity ActivityExpediteur launch exception", e);
                }
        }

        // Every menu item is reported as handled, including ones the switch ignores.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitysms);

        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#76608a")));

        Bundle objetbunble = this.getIntent().getExtras();
        // Without extras the action bar keeps whatever title it already had.
        if (objetbunble != null) {
            String ExpediteurTitle = objetbunble.getString("expediteur");
            actionBar.setTitle(ExpediteurTitle);
        }
    }
}
