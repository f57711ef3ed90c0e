/*
 * Event carrying a single URL string in a public, mutable field.
 */
package com.obtabex.etchetag.Events;

public class DomeWebUrlEvent {

    public String url;

    public DomeWebUrlEvent(String url) {
        this.url = url;
    }
}
