/*
 * Shows a screen hosting one FragmentPlanning. It shows the default planning, or a beneficiary
 * planning for idUsagerServeur when the caller passes a TypePlanning extra. onCreate reads the
 * extras, colours and titles the action bar from the planning display function, and adds the
 * fragment with those values as arguments. With TypePlanning set, the menu gains a text view for
 * the last update date, which refreshDateMajPlanningBeneficiaire fills and caches. Menu actions
 * navigate back, refresh the fragment or open messaging addressed to the agency.
 */
package com.obtabex.etchetag.View;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;

public class ActivityCalendar extends ActivityModel {

    /**
     * Holds either the fragment restored by the FragmentManager or the one created in onCreate.
     * The refresh action calls into it.
     */
    private FragmentPlanning currentFragment;
    /**
     * null selects the default menu and home navigation. Any non-null value selects the
     * beneficiary variants, whatever its content.
     */
    private String TypePlanning = null;
    private Long idUsagerServeur = 0L;
    private TextView tvDateMajPlanningBenef;
    /**
     * Keeps the last date passed to refreshDateMajPlanningBeneficiaire. A date that arrives before
     * the menu exists is then shown once onCreateOptionsMenu builds the text view.
     */
    private String dateRefreshPlanningBenef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitycalendar);

        //On recupere les informations ActionBar de la page
        ActionBar actionBar = getSupportActionBar();

        //Parametre de la page
        final Bundle objetbunble = this.getIntent().getExtras();
        if (objetbunble != null && objetbunble.containsKey("TypePlanning")) {
            TypePlanning = this.getIntent().getStringExtra("TypePlanning");
        }

        if (objetbunble != null && objetbunble.containsKey("idUsagerServeur")) {
            idUsagerServeur = this.getIntent().getLongExtra("idUsagerServeur", 0);
        }

        //On recupere le titre et la couleur de la fonction planning
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened before both lookups and closed once the title and colour have
        // been read.
        displayFunctionsDataSource.open();
        String Title = displayFunctionsDataSource.getDisplayFunctionByName("planning").getLibelle();
        if (actionBar != null) {
            actionBar.setTitle(Title);
            // A beneficiary planning is titled with the beneficiary's name given by the caller.
            if (objetbunble != null && objetbunble.getString("Title") != null) {
                actionBar.setTitle(objetbunble.getString("Title"));
            }
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            actionBar.setBackgroundDrawable(new ColorDrawable(icolor));
        }
        displayFunctionsDataSource.close();

        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = (FragmentPlanning) fragmentManager.findFragmentById(R.id.fragmentContainerRoot);
        // After a recreation the FragmentManager has already restored the fragment with its
        // arguments. Adding another would stack a second planning in the same container.
        if (currentFragment != null) {
            return;
        }

        currentFragment = new FragmentPlanning();
        Bundle data = new Bundle();
        data.putString("TypePlanning", TypePlanning);
        // This stays 0 when the caller gave no idUsagerServeur extra.
        data.putLong("idUsagerServeur", idUsagerServeur);
        currentFragment.setArguments(data);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainerRoot, currentFragment, currentFragment.toString());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (TypePlanning == null) {
            getMenuInflater().inflate(R.menu.actionbar_menu_planning, menu);
        } else {
            getMenuInflater().inflate(R.menu.actionbar_menu_planning_beneficiaire, menu);
            // The view is built in code and set as an always-visible action view. It is filled at
            // once from the cached date, because the date may have arrived before the menu.
            tvDateMajPlanningBenef = new TextView(this);
            tvDateMajPlanningBenef.setTextColor(getResources().getColor(R.color.white));
            tvDateMajPlanningBenef.setPadding(5, 0, 5, 0);
            menu.add(0, R.id.id_dateMajPlanningBenef, 1, "date")
                    .setActionView(tvDateMajPlanningBenef)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            refreshDateMajPlanningBeneficiaire(dateRefreshPlanningBenef);
        }

        return true;
    }

    public void refreshDateMajPlanningBeneficiaire(String dateMaj) {
        dateRefreshPlanningBenef = dateMaj;

        // Before the beneficiary menu exists the view is null, so only the cached date is updated.
        if (tvDateMajPlanningBenef != null) {
            // TextUtils.isEmpty covers both null and "", so a missing date shows the default text
            // rather than a formatted empty one.
            if (TextUtils.isEmpty(dateMaj)) {
                tvDateMajPlanningBenef.setText(R.string.activity_calendar_date_maj_default);
            } else {
                tvDateMajPlanningBenef.setText(getResources().getString(R.string.activity_calendar_date_maj, dateMaj));
            }
        }
    }

    /**
     * Gestion des evenements en fonction des differents items cliqués
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The default planning starts the home screen and finishes. A beneficiary planning
            // only finishes, returning to whatever started it.
            if (TypePlanning == null) {
                Intent intent = new Intent(ActivityCalendar.this, ActivityHOME.class);
                try {
                    startActivity(intent);
                    finish();

                } catch (ActivityNotFoundException e) {
                    Log.i("etchetag", "activity ActivityCalendarMonth not found");
                } catch (Exception e) {
                    Log.i("etchetag", "activity ActivityCalendarMonth launch exception", e);
                }
            } else {
                finish();
            }
        } else if (itemId == R.id.action_refresh) {
            currentFragment.launchRingDialog();
            currentFragment.refreshFragment();
        } else if (itemId == R.id.action_message) {
            // The recipient is a placeholder ClassSalarie with last name AGENCE, an empty first
            // name and no key. Only its getLibelleNomPrenom text is sent, as expediteur.
            ClassSalarie agence = new ClassSalarie();
            agence.setNom("AGENCE");
            agence.setPrenom("");
            agence.setCleSalarie(null);

            Bundle objectbunble = new Bundle();
            objectbunble.putString("expediteurTrue", null);
            objectbunble.putString("expediteur", agence.getLibelleNomPrenom());
            objectbunble.putBoolean("fromApo", true);

            final Intent intent1 = new Intent(this, ActivityMessagerie.class);
            intent1.putExtras(objectbunble);
            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                Log.i("etchetag", "activity ActivityMessagerie not found");
            } catch (Exception e) {
                Log.i("etchetag", "activity ActivityMessagerie launch exception", e);
            }
        }

        // Every item reaches this line, handled ones included, so the result is always that of the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

}
