/*
 * Immutable event carrying a document as a Base64 string together with its name, both fixed at
 * construction.
 */
package com.obtabex.etchetag.Events;

public class DomeDownloadDocumentEvent {

    private final String base64String;
    private final String nom;

    public DomeDownloadDocumentEvent(String base64Str, String nom) {

        this.base64String = base64Str;
        this.nom = nom;
    }

    public String getBase64String() {
        return base64String;
    }

    public String getNom() {
        return nom;
    }
}
