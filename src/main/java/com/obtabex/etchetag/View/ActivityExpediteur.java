/*
 * Shows the senders for a list type passed in the launching intent, SMS or Messages, and adapts
 * the action bar to it. onCreate reads the type into Title, which onCreateOptionsMenu and
 * onOptionsItemSelected then use to choose the menu and the actions allowed. For the SMS type only
 * Home is handled, while any other type also offers an add action that opens the employee list for
 * a result.
 */
package com.obtabex.etchetag.View;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.SalarieList.ActivitySalarieListe;

public class ActivityExpediteur
        extends ActivityModel {

    public static final String TYPE_SMS = "SMS";
    public static final String TYPE_MESSAGES = "Messages";
    public static final String CLE_TYPE_LISTE = "TypeListe";
    /**
     * Type read from the TypeListe extra; it is empty when the intent has no extras and null when
     * the extras lack the key.
     */
    String Title;

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Only the SMS type gets the menu without actions; null, empty and Messages all get the
        // sender-message menu with its add item.
        if (Title != null && Title.equals(TYPE_SMS)) {
            inflater.inflate(R.menu.actionbar_nomenu, menu);
        } else {
            inflater.inflate(R.menu.actionbar_menu_expediteurmessage, menu);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        // Every item returns true, so each selection counts as handled, even one matched by
        // neither branch.
        if (TYPE_SMS.equals(Title)) {
            if (i == android.R.id.home) {
                try {

                    finish();
                } catch (ActivityNotFoundException e) {
                    Log.i("etchetag", "activity ActivityHOME not found");
                } catch (Exception e) {
                    Log.i("etchetag", "activity ActivityHOME launch exception", e);
                }
            }
        } else {
            if (i == R.id.action_add) {
                Intent intent = new Intent(this, ActivitySalarieListe.class);
                try {
                    // The employee list opens with request code 1; launch failures are only
                    // logged.
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    Log.i("etchetag", "activity ActivityCalendarMonth not found");
                } catch (Exception e) {
                    Log.i("etchetag", "activity ActivityCalendarMonth launch exception", e);
                }
            } else if (i == android.R.id.home) {
                try {

                    finish();
                } catch (ActivityNotFoundException e) {
                    Log.i("etchetag", "activity ActivityHOME not found");
                } catch (Exception e) {
                    Log.i("etchetag", "activity ActivityHOME launch exception", e);
                }
            }

        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityexpediteur);

        ActionBar actionBar = getSupportActionBar();
        Bundle extras = getIntent().getExtras();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#76608a")));
        // Title starts empty, so without extras the action bar title is left unchanged and the
        // Messages colour below does not apply.
        Title = "";
        if (extras != null) {
            Title = extras.getString(CLE_TYPE_LISTE);

            if (Title != null) {
                actionBar.setTitle("Expéditeurs " + Title);
            } else {
                actionBar.setTitle("Expéditeur");
            }
        }
        // For Messages only, the purple set above is replaced by the colour of the message display
        // function read from its data source.
        if (TYPE_MESSAGES.equals(Title)) {
            ClassParametersDisplayFunctionsDataSource dsFunctions = new ClassParametersDisplayFunctionsDataSource();
            dsFunctions.open();
            int couleur = dsFunctions.getDisplayFunctionByName("message").getColor();
            actionBar.setBackgroundDrawable(new ColorDrawable(couleur));
            dsFunctions.close();
        }
    }

}
