package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

/**
 * Contract of an employee, filled from the JSON by Gson or from the salarieContrat table.
 */
public class ClassSalarieContrat {
    private static final String LOG_TAG = ClassSalarieContrat.class.getSimpleName();

    /**
     * Identifiant interne de la table.
     */
    @Expose
    private long id;

    /**
     * Identifiant serveur.
     */
    @Expose
    private long idServer;

    /**
     * Clé du contrat du salarié.
     */
    @Expose
    private long cleContratSalarie;

    /**
     * Date de début d'affectation du salarié.
     */
    @Expose
    private long dateDeb;

    /**
     * Date de fin d'affectation du salarié.
     */
    @Expose
    private Long dateFin;

    /**
     * Etat inactif du contrat.
     * - True si inactif
     * - False si actif
     */
    @Expose
    private boolean inactif;

    /**
     * Libellé de la fonction du salarié.
     */
    @Expose
    private String libFonction;

    /**
     * Identifiant interne de l'activité.
     */
    @Expose
    private long idActivite;

    /**
     * Indique si le contrat est supprimé.
     * - True si supprimé
     * - False si non supprimé
     */
    @Expose
    private boolean estSupprime;

    /**
     * Analyse le JSONObject du Web Service pour instancier un
     * objet « ClassSalarieContrat ».
     * @param json_data La réponse du Web Service en JSON.
     * @return L'objet ClassSalarieContrat, ou null si le JSON est mal formé.
     */
    public static ClassSalarieContrat getFromJson(JSONObject json_data) {
        if (json_data == null) {
            return null;
        }

        ClassSalarieContrat item = null;

        try {
            // The org.json object is serialised and read back by Gson. Keys missing from the JSON
            // leave primitives at 0 or false and leave dateFin and libFonction null. Only a
            // JsonSyntaxException is caught, and it gives null.
            JsonElement json = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            item = DomatelRestService.gson.fromJson(json, ClassSalarieContrat.class);
        } catch (JsonSyntaxException e) {
            Log.e("etchetag", LOG_TAG + " Gson : Json not well formed : " + e.getMessage());
            item = null;
        }
        return item;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdServer() {
        return idServer;
    }

    public void setIdServer(long idServer) {
        this.idServer = idServer;
    }

    public long getCleContratSalarie() {
        return cleContratSalarie;
    }

    public void setCleContratSalarie(long cleContratSalarie) {
        this.cleContratSalarie = cleContratSalarie;
    }

    public long getDateDeb() {
        return dateDeb;
    }

    public void setDateDeb(long dateDeb) {
        this.dateDeb = dateDeb;
    }

    /**
     * Boxed so that a contract without an end date can hold null.
     */
    @Nullable
    public Long getDateFin() {
        return dateFin;
    }

    public void setDateFin(@Nullable Long dateFin) {
        this.dateFin = dateFin;
    }

    public boolean getInactif() {
        return inactif;
    }

    public void setInactif(boolean inactif) {
        this.inactif = inactif;
    }

    /**
     * SQLite form of inactif: 1 when true, 0 when false.
     */
    public int getInactifInt() {
        return inactif ? 1 : 0;
    }

    /**
     * Only exactly 1 means inactive; any other value, such as 2 or -1, gives false.
     */
    public void setInactifInt(int inactif) {
        this.inactif = inactif == 1;
    }

    @NonNull
    public String getLibFonction() {
        return libFonction;
    }

    public void setLibFonction(@NonNull String libFonction) {
        this.libFonction = libFonction;
    }

    public long getIdActivite() {
        return idActivite;
    }

    public void setIdActivite(long idActivite) {
        this.idActivite = idActivite;
    }

    public boolean getEstSupprime() {
        return estSupprime;
    }

    /**
     * Integer form read from SQLite: only 1 means deleted.
     */
    public void setEstSupprime(int estSupprime) {
        setEstSupprime(estSupprime == 1);
    }

    public void setEstSupprime(boolean estSupprime) {
        this.estSupprime = estSupprime;
    }
}
