/*
 * Event holding toast text and an integer length in public, mutable fields.
 */
package com.obtabex.etchetag.Events;

public class ToastMessageFromBackend {

    public String text;
    public int length;

    public ToastMessageFromBackend(String text, int length) {
        this.text = text;
        this.length = length;
    }
}
