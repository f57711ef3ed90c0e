// Stand-in for Android-Week-View (com.alamkanak.weekview): only the members etchetag calls.
package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * An event of the agenda: an id, a name, a start and an end time, and a colour.
 */
public class WeekViewEvent {

    private final long id;
    private final String name;
    private final Calendar startTime;
    private final Calendar endTime;
    /** 0: the agenda's default colour. */
    private int color;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
