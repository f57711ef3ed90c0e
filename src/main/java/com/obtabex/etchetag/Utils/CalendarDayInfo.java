/*
 * Pairs one calendar day with a work status and tells whether another calendar falls on that same
 * day.
 */
package com.obtabex.etchetag.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarDayInfo {

    public static enum Status {WORKED, NOT_WORKED, HALF_WORKED, DELETED}
    private final GregorianCalendar day;

    public CalendarDayInfo(GregorianCalendar newDay, Status status) {
        super();
        this.status = status;
        this.day = newDay;
    }

    public CalendarDayInfo(GregorianCalendar newDay) {
        this(newDay, Status.NOT_WORKED);
    }

    /**
     * Field initialisers run before the constructor body, so the status passed to the constructor
     * replaces this default.
     */
    public Status  status = Status.NOT_WORKED;

    /**
     * Only day, month and year are compared, so the time of day is ignored; each calendar reads
     * these fields in its own time zone.
     */
    public boolean concernDay(GregorianCalendar dayToCompare) {
        return (day.get(Calendar.DAY_OF_MONTH) == dayToCompare.get(Calendar.DAY_OF_MONTH))
         && (day.get(Calendar.YEAR) == dayToCompare.get(Calendar.YEAR))
         && (day.get(Calendar.MONTH) == dayToCompare.get(Calendar.MONTH));
    }
}
