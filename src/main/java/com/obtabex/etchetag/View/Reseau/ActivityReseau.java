/*
 * Hosts the network screen. onCreate always wires the navigation drawer, showing the employee name
 * and a settings entry. On non-tablet devices it also looks up the header, footer and progress
 * views, sets the title and registers the activity as click listener. onClick then dispatches on
 * the clicked view's id: it finishes the activity for the back and home controls, opens the
 * drawer, or shows the interventions screen from the progress area. onResume refreshes the
 * progress bar and its status text each time the activity returns to the foreground, and the
 * drawer is held in a static field released in onDestroy.
 */
package com.obtabex.etchetag.View.Reseau;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.DayInterventationList.ActivityInterventation;
import com.obtabex.etchetag.View.DayInterventationList.FragmentInterventation;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

public class ActivityReseau extends ActivityModel implements View.OnClickListener {

    private String mTitle;
    private LinearLayout llHeader;
    private LinearLayout ll_footer;
    private ImageView iv_Home, iv_Drawer;
    private RelativeLayout mRlprogresslayout;
    /**
     * Static, so it outlives this instance; navigationDrawerSetup assigns it and onDestroy clears
     * it.
     */
    private static DrawerLayout drawer;
    private TextView mtxtProgressStatus;
    private ProgressBar mprogressBarStatus;



    @Override
    public void onCreate(Bundle vSavedInstanceState) {
        super.onCreate(vSavedInstanceState);
        setContentView(R.layout.activity_reseau);

        // Runs before the tablet check so the drawer exists on every device; ivDrawer clicks read
        // the static field it sets.
        navigationDrawerSetup();
        //If tablet, no need to set the header
        if (!ActivityUtility.isTablet(ActivityReseau.this)) {
            setViewByID();
            setTitleBar();
            setonClickListener();
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the static only when it still points at this activity's drawer, so a newer
        // instance that already replaced it keeps its own reference.
        if (drawer == findViewById(R.id.drawer_layout)) {
            drawer = null;
        }
        super.onDestroy();
    }

    private void setViewByID() {
        iv_Home = findViewById(R.id.ivHome);
        iv_Drawer = findViewById(R.id.ivDrawer);
        ll_footer = findViewById(R.id.llfooter);
        mRlprogresslayout = findViewById(R.id.Rlprogresslayout);
        llHeader = findViewById(R.id.llheader);
        mtxtProgressStatus = findViewById(R.id.txtProgressStatus);
        mprogressBarStatus = findViewById(R.id.progressBarStatus);
        iv_Home.setColorFilter(Color.parseColor("#DCDCDC"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtility.progressCount(mprogressBarStatus, mtxtProgressStatus);
    }

    private void setTitleBar() {
        ll_footer.setVisibility(View.VISIBLE);
        llHeader.setVisibility(View.VISIBLE);
        TextView tv_Title = findViewById(R.id.tvTitle);
        ImageView iv_Back = findViewById(R.id.ivBack);
        RelativeLayout rlback = findViewById(R.id.rlback);
        tv_Title.setText("Réseau");
        iv_Back.setOnClickListener(this);
        rlback.setOnClickListener(this);
        // Routing the progress area through onClick makes a tap on it open the interventions
        // screen.
        mRlprogresslayout.setOnClickListener(this);
    }

    private void setonClickListener() {
        iv_Home.setOnClickListener(this);
        iv_Drawer.setOnClickListener(this);
    }

    //Permet de quitter l'activité courante et revenir à l'activité précédente
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            try {
                finish();
                // Returning true consumes the up action; the generic catch instead falls through
                // to the superclass call below.
                return true;
            } catch (ActivityNotFoundException e) {
                Log.i("etchetag", "activity ActivityHOME not found");
                return true;
            } catch (Exception e) {
                Log.i("etchetag", "activity ActivityHOME launch exception", e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void navigationDrawerSetup() {

        drawer = findViewById(R.id.drawer_layout);
        RelativeLayout rlparameter = findViewById(R.id.Rlparameter);
        ListView navLV = findViewById(R.id.navLV);
        TextView tvNom = findViewById(R.id.tvNom);

        String Nom = ActivityModel.getNomSalarie();
        tvNom.setText(Nom);

        ActivityModel.setNavigationDrawer(navLV, drawer, getApplicationContext(), this);

        // Starts the settings activity on top without finishing this one, so going back returns
        // here.
        rlparameter.setOnClickListener(v -> {

            Intent i = new Intent(ActivityReseau.this, ActivityParametres.class);
            startActivity(i);

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rlprogresslayout:
                ActivityUtility.showFragmentWithBundle(null, ActivityReseau.this, ActivityInterventation.class, FragmentInterventation.class, false, true, 0, false);
                break;
            case R.id.rlback:
                finish();
                break;
            case R.id.ivDrawer:
                ActivityModel.openDrawer(drawer);
                break;
            // ivBack, rlback and ivHome all end in finish, returning to whatever activity lies
            // below in the task.
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivHome:
                finish();
                break;
            default:
                break;
        }
    }
}
