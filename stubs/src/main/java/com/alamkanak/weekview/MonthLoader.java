// Stand-in for Android-Week-View (com.alamkanak.weekview): only the members etchetag calls.
package com.alamkanak.weekview;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the events of the agenda one month at a time from a MonthChangeListener.
 */
public class MonthLoader {

    /** Gives the events of a month (newMonth from 1 to 12). */
    public interface MonthChangeListener {
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    private final MonthChangeListener onMonthChangeListener;

    public MonthLoader(MonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    /** Events of a month (month from 1 to 12); never null. */
    List<WeekViewEvent> onLoad(int year, int month) {
        List<WeekViewEvent> events = new ArrayList<>();
        if (onMonthChangeListener == null) return events;
        List<? extends WeekViewEvent> loaded = onMonthChangeListener.onMonthChange(year, month);
        if (loaded != null) events.addAll(loaded);
        return events;
    }
}
