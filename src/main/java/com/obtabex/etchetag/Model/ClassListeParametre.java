/*
 * Plain holder for one row of the listeParametre table: a text key (cle) and its text value
 * (valeur), filled and read through setters and getters.
 */
package com.obtabex.etchetag.Model;

/**
 * One key/value pair of the listeParametre table.
 */
public class ClassListeParametre {

    private String cle;
    private String valeur;

    public String getCle() {
        return cle;
    }

    public void setCle(String cle) {
        this.cle = cle;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }
}
