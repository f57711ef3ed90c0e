package com.obtabex.etchetag.Model;

/**
 * Result of importing one section of a server JSON file: whether it went well, and a message
 * that is sent back in the NACK when it did not.
 */
public class JsonImportReturn {

    // A section is fine until a step says otherwise: recupAgence, recupTournee, recupAbsence,
    // recupFicheMission and recupManualScanType only ever set a failure.
    private boolean etat = true;
    private String message;

    public JsonImportReturn() {
    }

    public JsonImportReturn(boolean etat, String message) {
        this.etat = etat;
        this.message = message;
    }

    public boolean getEtat() {
        return etat;
    }

    public void setEtat(boolean etat) {
        this.etat = etat;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
