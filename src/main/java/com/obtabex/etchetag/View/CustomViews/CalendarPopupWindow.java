/*
 * Shows a small popup with the hours and the person or label of one PlanPreviInfo, and opens the
 * planning detail screen when the popup or its button is clicked. The constructor builds the views
 * once. showPlanPreviInfoAtPosition must be called before any click does anything, since it stores
 * the PlanPreviInfo that viewClick and getPlanPreviInfo read. clickedInside is cleared at each
 * show and set by either click listener, so a caller can tell after a dismiss whether the user
 * tapped inside. fragmentLevel, set by the caller, is passed one level higher to the detail
 * screen.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Une popup pour montrer l'info basique d'un plannifing
 */
public class CalendarPopupWindow extends PopupWindow{
    private final AppCompatActivity activity;
    private final View contentView;
    private final TextView txtHeures;
    private final TextView txtUsager;
    private final Button btView;
    /**
     * Set by showPlanPreviInfoAtPosition and null until the first show, in which case viewClick
     * returns without doing anything.
     */
    private PlanPreviInfo planPrevi;
    /**
     * Stays at -1 unless setFragmentLevel is called, so the detail screen is then opened at level
     * 0.
     */
    private int fragmentLevel = -1;
    private boolean clickedInside = false;

    public CalendarPopupWindow(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;

        contentView = LayoutInflater.from(this.activity).inflate(R.layout.calendar_week_popup,null);

        // On set le contenu de la popup
        setContentView(contentView);

        // An empty BitmapDrawable gives the window a background that draws nothing, so the look
        // comes only from the inflated layout.
        setBackgroundDrawable(new BitmapDrawable());

        // Pour qu'elle puisse fermer du click en dehors
        setOutsideTouchable(true);

        // Pour que la popup puisse être focusée
        setFocusable(true);

        // On initialise et setup ces vues
        txtHeures = contentView.findViewById(R.id.txtHeures);
        txtUsager = contentView.findViewById(R.id.txtUsager);
        btView = contentView.findViewById(R.id.btView);

        // Both the whole content and the button lead to the same viewClick, after marking the
        // click as inside.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedInside=true;
                viewClick(v);
            }
        });

        btView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedInside = true;
                viewClick(v);
            }
        });
        // On set les dimentions
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Montre les infos sur la vue donnée en params
     */
    public void showPlanPreviInfoAtPosition(View v, int x, int y, PlanPreviInfo p){
        clickedInside = false;
        planPrevi = p;

        // Absences and planning mentions are ignored by viewClick and have no detail screen, so
        // their button is hidden.
        if(p.isMentionPlanning() || p.estAbsence()){
            btView.setVisibility(View.GONE);
        } else {
            btView.setVisibility(View.VISIBLE);
        }

        // debut and ecrire record whether a start time and an end time were found; the text below
        // is chosen from these two flags.
        boolean ecrire = false;
        boolean debut = false;
        int heureDeb = 0;
        int heureFin = 0;
        int minuteDeb = 0;
        int minuteFin = 0;

        String strHeures = "";

        // Si le planning est prévu et non terminé, on affiche les heures prévues
        if (planPrevi.estPrevu() && !planPrevi.status.equals(PlanPreviInfo.Status.ENDED)) {
            if(planPrevi.dateDeb != null) {
                debut = true;
                heureDeb = planPrevi.dateDeb.get(Calendar.HOUR_OF_DAY);
                minuteDeb = planPrevi.dateDeb.get(Calendar.MINUTE);
            }
            if(planPrevi.dateFin != null) {
                ecrire = true;
                heureFin = planPrevi.dateFin.get(Calendar.HOUR_OF_DAY);
                minuteFin = planPrevi.dateFin.get(Calendar.MINUTE);
            }
        } else { // Sinon on montre la durée réelle en status "planning déroulé"
            // Any plan that is not planned, or is planned but already ENDED, shows its real times
            // instead of the planned ones.
            if(planPrevi.dateDebReelle != null) {
                heureDeb = planPrevi.dateDebReelle.get(Calendar.HOUR_OF_DAY);
                minuteDeb = planPrevi.dateDebReelle.get(Calendar.MINUTE);
                debut = true;
            }
            if(planPrevi.dateFinReelle != null) {
                ecrire = true;
                heureFin = planPrevi.dateFinReelle.get(Calendar.HOUR_OF_DAY);
                minuteFin = planPrevi.dateFinReelle.get(Calendar.MINUTE);
            }
        }

        // Example: a start of 08:05 and an end of 12:30 give "De 08h05 à 12h30", and a start alone
        // gives "Démarrée à 08h05". An end without a start, or no time at all, leaves the text
        // empty.
        if(debut && ecrire)
            strHeures = String.format(Locale.FRANCE,"De %02dh%02d à %02dh%02d",heureDeb,minuteDeb,heureFin,minuteFin);
        else if(debut)
            strHeures = String.format(Locale.FRANCE,"Démarrée à %02dh%02d",heureDeb,minuteDeb);

        txtHeures.setText(strHeures);

        // Employee hours and mentions show their intervention type, and absences their label.
        // Anything else shows the person's last name and first name, separated by a space.
        if(planPrevi.isHeureSalarie() || planPrevi.isMentionPlanning()){
            txtUsager.setText(planPrevi.typeIntervention);
        }else if(planPrevi.estAbsence()){
            txtUsager.setText(planPrevi.getLibelleAbsence());
        }else {
            txtUsager.setText(planPrevi.nomUsager + " " + planPrevi.prenomUsager);
        }

        // x and y are offsets from the top left of the window that holds v.
        showAtLocation(v,Gravity.TOP | Gravity.LEFT,x,y);
    }

    public void setFragmentLevel(int newLevel){
        this.fragmentLevel = newLevel;
    }

    public boolean hasBeenClickedInside(){
        return clickedInside;
    }

    public PlanPreviInfo getPlanPreviInfo(){
        return planPrevi;
    }

    /**
     * Opens the detail screen for the stored plan. It returns at once when nothing has been shown
     * yet, or when the plan is an absence or a mention.
     */
    public void viewClick(View v){
        if(planPrevi == null){
            return;
        }
        if (planPrevi.estAbsence()) {
            return;
        }else if(planPrevi.isMentionPlanning()){
            return;
        }

        // The popup is dismissed before the keys are checked, so a plan with neither key closes
        // the popup without opening anything.
        dismiss();
        Bundle objectBundle;

        // A positive planPrevi key wins over the planning key; the planning key is only used when
        // the first key is zero or less.
        if(planPrevi.getClePlanPrevi() > 0) {
            // on utilise la clé planPrévi si elle existe
            objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(planPrevi.getClePlanPrevi());
        }else if(planPrevi.getClePlanning()!=null) {
            objectBundle = DetailPlanningFragment.createBundleWithClePlanning(planPrevi.getClePlanning());
        }else{
            return;
        }

        // The detail fragment is opened one level above this popup's fragmentLevel.
        ActivityUtility.showFragmentWithBundle(objectBundle,
                activity, ActivityDetailsPlanning.class,
                DetailPlanningFragment.class, false, true,fragmentLevel+1,true);
    }
}
