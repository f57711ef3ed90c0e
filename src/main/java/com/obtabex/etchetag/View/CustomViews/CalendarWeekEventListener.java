package com.obtabex.etchetag.View.CustomViews;

import android.view.View;

import com.obtabex.etchetag.Model.PlanPreviInfo;

/**
 * Interface pour ecouter les cliques sur un planning de la vue semaine
 */
public interface CalendarWeekEventListener {
    /**
     * Methode déclenchée lors d'un click sur un planning.
     * Reçoit le planning cliqué et la vue correspondante
     */
    void onCalendarWeekItemClicked(PlanPreviInfo planPreviInfo, View view);
}
