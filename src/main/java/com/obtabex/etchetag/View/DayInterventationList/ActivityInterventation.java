/*
 * Shows the phone screen for the day's interventions. onCreate inflates the layout and always sets
 * up the navigation drawer. It binds the header and footer views, the title and the click handlers
 * only when ActivityUtility.isTablet reports a phone. The title depends on the current planned
 * visit, which is read through ClassPlanPreviDataSource using the identifier and scan modes held
 * by the Parameters singleton. onResume refreshes the progress widgets bound in setViewByID, and
 * the drawer sits in a static field that onClick opens and onDestroy clears.
 */
package com.obtabex.etchetag.View.DayInterventationList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

public class ActivityInterventation extends ActivityModel implements View.OnClickListener {

    /**
     * Shared by every instance of this class: each onCreate overwrites it, and onDestroy clears it
     * only while it still holds this activity's drawer.
     */
    private static DrawerLayout drawer;
    private String mTitle;
    private LinearLayout ll_footer, llHeader;

    private ImageView iv_Home, iv_Drawer;
    private TextView mtxtProgressStatus;
    private ProgressBar mprogressBarStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityinterventation);

        navigationDrawerSetup();
        // On tablets none of these run, so iv_Home, the progress widgets and the footer/header
        // fields stay null and no click listeners are registered.
        if (!ActivityUtility.isTablet(this)) {
            setViewByID();
            setTitleBar();
            setonClickListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the progress bar and text are updated after returning from
        // another screen; on tablets both arguments are null.
        ActivityUtility.progressCount(mprogressBarStatus,mtxtProgressStatus);
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance destroyed late from nulling the drawer that a
        // newer instance already stored in the static field.
        if (drawer == findViewById(R.id.drawer_layout)) {
            drawer = null;
        }
        super.onDestroy();
    }

    private void setViewByID() {
        iv_Home = findViewById(R.id.ivHome);
        iv_Drawer = findViewById(R.id.ivDrawer);
        ll_footer = findViewById(R.id.llfooter);
        llHeader = findViewById(R.id.llheader);

        mtxtProgressStatus = (TextView) findViewById(R.id.txtProgressStatus);
        mprogressBarStatus = (ProgressBar) findViewById(R.id.progressBarStatus);
        iv_Home.setColorFilter(Color.parseColor("#DCDCDC"));
    }

    private void setTitleBar() {
        TextView tv_Title;
        ImageView ivLeft;
        RelativeLayout rlback;
        ll_footer.setVisibility(View.VISIBLE);
        llHeader.setVisibility(View.VISIBLE);

        tv_Title = findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivBack);
        rlback = findViewById(R.id.rlback);
        // Default title, set before the database lookup below decides the final text.
        tv_Title.setText("Interventions");
        rlback.setOnClickListener(this);

        Parameters parameters = Parameters.getInstance();

        boolean modeTournee = parameters.getTourneeModeScan();
        boolean modePortageRepas = parameters.getPortageRepasModeScan();

        ClassPlanPrevi currentPlanPrevi = null;

        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        // The data source is opened only for the single getCurrentPlanPrevi query and closed right
        // after it.
        planPreviDataSource.open();

        currentPlanPrevi = planPreviDataSource.getCurrentPlanPrevi(parameters.getIdentifier(), modeTournee, modePortageRepas);
        planPreviDataSource.close();

        // A positive tour key marks the current plan as part of a tour: cleTournee 12 gives
        // "Tournées", while a null plan or a key of 0 gives "Interventions".
        if( (currentPlanPrevi != null) && (currentPlanPrevi.getCleTournee() > 0) ) {
            tv_Title.setText( "Tournées" );
        }
        else {
            tv_Title.setText("Interventions");
        }
    }

    private void setonClickListener() {
        iv_Home.setOnClickListener(this);
        iv_Drawer.setOnClickListener(this);
    }

     private void navigationDrawerSetup() {
         RelativeLayout Rlparameter;
        ListView navLV;
        TextView tvNom;
        drawer = findViewById(R.id.drawer_layout);
        Rlparameter = findViewById(R.id.Rlparameter);

        //Nav list view
        navLV = findViewById(R.id.navLV);
        //Nav header view
        tvNom = findViewById(R.id.tvNom);
        tvNom.setText(getNomSalarie());

        setNavigationDrawer(navLV, drawer, ActivityInterventation.this.getApplicationContext(), this);

        //Open the settings screen
        Rlparameter.setOnClickListener(v -> {
            Intent i = new Intent(ActivityInterventation.this, ActivityParametres.class);
            startActivity(i);
        });
    }

    @Override
    public void onClick(View v) {
        // ivBack and rlback share the same case; only rlback gets this listener here (in
        // setTitleBar), and the home icon also just closes the screen.
        switch (v.getId()) {
            case R.id.ivBack:
            case R.id.rlback:
                finish();

                break;
            case R.id.ivHome:
                finish();
                break;
            case R.id.ivDrawer:
                openDrawer(drawer);
                break;
            default:
                break;
        }
    }
}
