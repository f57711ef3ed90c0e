package com.obtabex.etchetag.View.CustomViews;

import java.util.GregorianCalendar;

/**
 * Interface pour écouter les événements liés au CalendarView.
 */
public interface CalendarMonthEventListener {
    /**
     * Called with the day picked in the month view.
     */
    void onCalendarItemSelected(GregorianCalendar gCalendar);
}
