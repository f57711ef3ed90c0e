package com.obtabex.etchetag.Events;

import com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse.DomeDocumentItem;

import java.util.List;

/**
 * Holds the Dôme document list of a bénéficiaire as returned by the server; the list may be null.
 */
public class DomeDocumentListEvent {

    private final List<DomeDocumentItem> list;

    public DomeDocumentListEvent(List<DomeDocumentItem> list) {

        this.list = list;
    }

    public List<DomeDocumentItem> getList() {
        return list;
    }
}
