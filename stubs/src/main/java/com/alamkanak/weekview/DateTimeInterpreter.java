// Stand-in for Android-Week-View (com.alamkanak.weekview): only the members etchetag calls.
package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Texts of the agenda's day headers and hour labels.
 */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
