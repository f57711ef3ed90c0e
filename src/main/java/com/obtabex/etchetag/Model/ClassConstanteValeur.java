package com.obtabex.etchetag.Model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe regroupant les informations d'une valeur de constante
 */
public class ClassConstanteValeur {
    private final static String LOG_TAG = ClassConstanteValeur.class.getSimpleName();

    private long id = -1;
    private long idValeur = -1;
    private long idConstante = -1;
    private String valeur = null;
    private String valeur2 = null;
    private String commentaire = null;
    private long dateCreation = 0;
    private String auteur = null;
    private String cleUsager = null;
    private long dateReception = 0;
    private int nbSend;
    /**
     * Stays null until set. getFromJson stores -1 when the server omits it.
     */
    private Long idUsagerServeur;

    public static final int MAX_NB_RETRY = 10;

    private final static String JSON_CLE_ID_VALEUR = "idValeur";
    private final static String JSON_CLE_VALEUR = "valeur";
    private final static String JSON_CLE_VALEUR2 = "valeur2";
    private final static String JSON_CLE_DATE_CREATION = "dateSaisie";
    private final static String JSON_CLE_COMMENTAIRE = "commentaire";
    private final static String JSON_CLE_AUTEUR = "nomAuteur";
    private final static String JSON_ID_USAGER_SERVEUR  = "idUsagerServeur";


    /**
     * Création d'une valeur de constante depuis un objet JSON
     * @param json_data l'objet JSON
     * @return la valeur si l'objet JSON est correctement formé, null sinon
     */
    @Nullable
    static public ClassConstanteValeur getFromJson(@NonNull JSONObject json_data, @NonNull String cleUsager, long idConstante) {
        // An empty user key returns null before any parsing.
        if(json_data == null || TextUtils.isEmpty(cleUsager))
            return null;

        ClassConstanteValeur obj = null;
        try {
            obj = new ClassConstanteValeur();

            // idValeur is required: getLong throws when it is missing and the catch returns null.
            // valeur, valeur2, commentaire and nomAuteur are optional.
            obj.setIdValeur(json_data.getLong(JSON_CLE_ID_VALEUR));
            if (json_data.has(JSON_CLE_VALEUR)) {
                obj.setValeur(json_data.getString(JSON_CLE_VALEUR));
            }

            if (json_data.has(JSON_CLE_VALEUR2)) {
                obj.setValeur2(json_data.getString(JSON_CLE_VALEUR2));
            }

            // dateSaisie is also required. A timestamp of 0 or less rejects the whole value.
            long ts = DateUtility.getTimestampFromConstanteTimeString(json_data.getString(JSON_CLE_DATE_CREATION));
            if(ts <= 0) {
                Log.e("etchetag", LOG_TAG + " getFromJson : getTimestampFromConstanteTimeString() Date format error");
                return null;
            }
            obj.setDateCreation(ts);

            if (json_data.has(JSON_CLE_COMMENTAIRE)) {
                obj.setCommentaire(json_data.getString(JSON_CLE_COMMENTAIRE));
            }

            if (json_data.has(JSON_CLE_AUTEUR)) {
                obj.setAuteur(json_data.getString(JSON_CLE_AUTEUR));
            } else {
                // Values without an author get this fixed label.
                obj.setAuteur("Solution Web");
            }

            if (json_data.has(JSON_ID_USAGER_SERVEUR)){
                obj.setIdUsagerServeur(json_data.getLong(JSON_ID_USAGER_SERVEUR));
            }else{
                obj.setIdUsagerServeur(-1L);
            }


            // dateReception is the local receipt time, not a date from the service.
            obj.setDateReception(DateUtility.getNowTimestampMs());
            obj.setIdConstante(idConstante);
            obj.setCleUsager(cleUsager);

        }catch(Exception e) {
            obj = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }
        return obj;
    }

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        id = newId;
    }

    public long getIdValeur() {
        return idValeur;
    }
    public void setIdValeur(long idValeur) {
        this.idValeur = idValeur;
    }

    public long getIdConstante() {
        return idConstante;
    }
    public void setIdConstante(long idConstante) {
        this.idConstante = idConstante;
    }

    @Nullable
    public String getValeur() {
        return valeur;
    }
    public void setValeur(@Nullable String valeur) {
        this.valeur = valeur;
    }

    @Nullable
    public String getStringValeur() {
        return valeur;
    }

    @Nullable
    public String getIntegerValeur() {
        try {
            // Only checks that the text parses, then returns the string unchanged, so "007" comes
            // back as "007". A null valeur also makes parseInt throw and yields null.
            Integer.parseInt(valeur);

        } catch (Exception e) {
            return null;
        }
        return valeur; // Si on arrive là, on a pas d'exception, donc on a un entier dans la valeur
    }

    /**
     * @throws NumberFormatException si la valeur est vide ou n'est pas un entier
     */
    public void setIntegerValeur(@Nullable String value) throws NumberFormatException {
        if (TextUtils.isEmpty(value)) {
            throw new NumberFormatException();
        }

        // Stores the parsed form, so "007" is saved as "7" and "+5" as "5".
        int val = Integer.parseInt(value);  // Peut provoquer une exception
        this.valeur = String.valueOf(val);
    }

    @Nullable
    public String getDecimalValeur() {
        try{
            // Accepts either decimal separator: "12,5" and "12.5" both parse to 12.5. A null
            // valeur throws inside the try and yields null.
            float val = Float.parseFloat(valeur.replace(",", "."));
            return String.format("%.2f", val);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @throws NumberFormatException si la valeur est vide ou n'est pas un nombre
     */
    public void setDecimalValeur(@Nullable String vValue) throws NumberFormatException {
        if (TextUtils.isEmpty(vValue)) {
            throw new NumberFormatException();
        }

        float value = Float.parseFloat(vValue.replace(",", "."));
        // DecimalFormat uses the default locale's separator, so the comma is turned back into a
        // dot. For example, "3,456" gives "3,46" in a French locale and is stored as "3.46".
        DecimalFormat df = new DecimalFormat("0.00");

        this.valeur = df.format(value).replace(",", ".");
    }

    @Nullable
    public Float getFloatValeur() {
        try{
            // Same separator handling as getDecimalValeur, but returns the number unrounded.
            return Float.parseFloat(valeur.replace(",", ".")); // ToDo : ne pas ajouter le . si la langue par defaut est en
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public Float getFloatValeur2() {
        try{
            return Float.parseFloat(valeur2.replace(",", ".")); // ToDo : ne pas ajouter le . si la langue par defaut est en
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getIntegerValeur2() {
        try {
            Integer.parseInt(valeur2);

        } catch (NumberFormatException e) {
            return null;
        }
        return valeur2; // Si on arrive là, on a pas d'exception, donc on a un entier dans la valeur
    }

    /**
     * Valeur vide => "", valeur non entière => null
     */
    public void setIntegerValeur2(@Nullable String value) {
        // An empty input sets valeur2 to "", while an unparsable one sets it to null.
        // getJsonObject omits valeur2 in both cases.
        if (TextUtils.isEmpty(value)) {
            valeur2 = "";
            return;
        }

        try {
            int val = Integer.parseInt(value);  // Peut provoquer une exception
            valeur2 = String.valueOf(val);
        }catch (NumberFormatException e) {
            Log.v("etchtag", LOG_TAG + " " + e);
            valeur2 = null;
        }
    }

    public void setValeur2(@Nullable String valeur2) {
        this.valeur2 = valeur2;
    }

    public long getDateCreation() {
        return dateCreation;
    }
    public void setDateCreation(long dateCreation) {
        this.dateCreation = dateCreation;
    }
    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation.getTime();
    }

    @Nullable
    public String getCommentaire() {
        return commentaire;
    }
    public void setCommentaire(@Nullable String commentaire) {
        this.commentaire = commentaire;
    }

    @Nullable
    public String getAuteur() {
        return auteur;
    }
    public void setAuteur(@Nullable String auteur) {
        this.auteur = auteur;
    }

    @Nullable
    public String getCleUsager() {
        return cleUsager;
    }
    public void setCleUsager(@Nullable String cleUsager) {
        this.cleUsager = cleUsager;
    }

    public long getDateReception() {
        return dateReception;
    }
    public void setDateReception(long dateReception) {
        this.dateReception = dateReception;
    }
    public void setDateReception(@NonNull Date dateReception) {
        this.dateReception = dateReception.getTime();
    }

    public int getNbSend() {
        return nbSend;
    }
    public void setNbSend(int vNb) {
        nbSend = vNb;
    }

    /**
     * Valeur à envoyer seulement si idValeur <= 0 (pas d'identifiant serveur)
     */
    public boolean needToBeUploaded() {
        // Values read from the service carry their idValeur. Locally created ones keep the default
        // -1.
        return idValeur <= 0;
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    /**
     * Retourne l'objet JSON de l'objet si Id non nul et dateCreation et valeur sont renseignés
     * @return l'objet JSON ou null
     * @throws JSONException
     */
    @Nullable
    public JSONObject getJsonObject() throws JSONException {
        // On vérifie que la constante a bien été créée, qu'une date a été définie, qu'une valeur a été définie et une cle usager renseignée
        if (id <= 0 || idConstante <= 0 || dateCreation <= 0 || TextUtils.isEmpty(valeur) || TextUtils.isEmpty(cleUsager)) {
            return null;
        }

        // Only values saved locally (id > 0) that have a constant, a value and a user key reach
        // here. idValeur, auteur and idUsagerServeur are never sent.
        JSONObject jsonParam = new JSONObject();
        // idConstante is sent as a string, not a number.
        jsonParam.put("idConstante", String.valueOf(idConstante));
        jsonParam.put(JSON_CLE_VALEUR, valeur);
        if (!TextUtils.isEmpty(valeur2)) {
            jsonParam.put(JSON_CLE_VALEUR2, valeur2);
        }
        if (!TextUtils.isEmpty(commentaire)) {
            jsonParam.put(JSON_CLE_COMMENTAIRE, commentaire);
        }
        // dateCreation is sent as formatted by DateUtility, not as the millisecond timestamp
        // stored here.
        jsonParam.put(JSON_CLE_DATE_CREATION, DateUtility.getConstanteFormatFromTimestamp(dateCreation));

        return jsonParam;
    }


}
