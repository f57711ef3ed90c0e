/*
 * Event carrying a list of WeekViewEvent entries; the final field fixes the reference but not the
 * list's contents.
 */
package com.obtabex.etchetag.Events;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.List;

public class TourneeDataRecupEvent {

    public final List<WeekViewEvent> weekViewEventList;

    public TourneeDataRecupEvent(List<WeekViewEvent> weekViewEventList) {
        this.weekViewEventList = weekViewEventList;
    }

}
