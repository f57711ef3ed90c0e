/*
 * Event carrying an error message and an integer code in public, mutable fields.
 */
package com.obtabex.etchetag.Events;

public class DomeWebErrorEvent {

    public String errorMessage;

    public int code;

    public DomeWebErrorEvent(String errorMessage, int code) {

        this.errorMessage = errorMessage;
        this.code = code;
    }
}
