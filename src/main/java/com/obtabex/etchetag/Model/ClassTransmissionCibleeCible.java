/*
 * Describes a transmission target: its key, label, sort order, deletion flag and the server ids of
 * the activities it applies to. getFromJson builds one from a server JSON object.
 * ClassTransmissionCibleeCibleDataSource builds others from database rows and adds their activity
 * ids one by one. The activity id list is created lazily and is never handed out as null, and
 * loadActiviteIdList can fill it from the activity table.
 */
package com.obtabex.etchetag.Model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassTransmissionCibleeCible {

    public static final String JSON_CLE_ACTITE_ID_LIST = "listIdActivite";
    public static final String JSON_CLE_CLE_CIBLE = "CleParamCible";
    public static final String JSON_CLE_LIBELLE_CIBLE = "Libelle";
    public static final String JSON_CLE_ORDRE = "Ordre";
    public static final String JSON_CLE_EST_SUPPRIME = "EstSupprime";

    private String cleCible;
    private String libelle;
    private int ordre;
    private int estSupprime;
    private List<Long> activiteIdList;

    public static ClassTransmissionCibleeCible getFromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        ClassTransmissionCibleeCible tc_cible;
        // Every key is read with a strict getter, so a missing key or a wrong type throws and the
        // whole target comes back as null.
        try {
            tc_cible = new ClassTransmissionCibleeCible();
            tc_cible.setCleParamCible(jsonObject.getString(JSON_CLE_CLE_CIBLE));
            tc_cible.setLibelle(jsonObject.getString(JSON_CLE_LIBELLE_CIBLE));
            tc_cible.setOrdre(jsonObject.getInt(JSON_CLE_ORDRE));
            tc_cible.setEstSupprime(jsonObject.getInt(JSON_CLE_EST_SUPPRIME));

            JSONArray jsonActiviteList = jsonObject.getJSONArray(JSON_CLE_ACTITE_ID_LIST);
            List<Long> arrayList = new ArrayList<Long>();
            int nb_activite = jsonActiviteList.length();

            for (int i = 0; i < nb_activite; ++i) {
                long activiteId = jsonActiviteList.getLong(i);
                // Non-positive ids are skipped, so [3, 0, -1, 7] keeps only 3 and 7.
                if (activiteId > 0) {
                    arrayList.add(activiteId);
                }
            }

            tc_cible.setActiviteIdList(arrayList);
        }
        catch (Exception e) {
            tc_cible = null;
        }

        return tc_cible;
    }

    public String getCleParamCible() {
        return cleCible;
    }
    public void setCleParamCible(String param) {
        this.cleCible = param;
    }

    public String getLibelle() {
        return libelle;
    }
    public void setLibelle(String param) {
        this.libelle = param;
    }

    public int getOrdre() {
        return ordre;
    }

    /**
     * Database rows hand the order over as text; null or non-numeric text such as "" or "a" gives
     * 0.
     */
    public void setOrdre(String param) {
        try {
            ordre = Integer.parseInt(param);
        }
        catch (Exception e) {
            ordre = 0;
        }
    }

    public void setOrdre(int param) {
        this.ordre = param;
    }

    @Override
    public String toString(){
        return this.libelle;
    }

    public int getEstSupprime() { return estSupprime; }

    public void setEstSupprime(int param) { estSupprime = param; }

    public void addActiviteId(long activiteId) {
        if (activiteIdList == null) {
            activiteIdList = new ArrayList<Long>();
        }

        // Same rule as getFromJson: ids of 0 or below are ignored, although the list is still
        // created.
        if (activiteId > 0) {
            activiteIdList.add(activiteId);
        }
    }

    public @NonNull
    List<Long> loadActiviteIdList() {
        // The database is queried only while the list is still null; once any list exists, even an
        // empty one made by getActiviteIdList, no lookup happens, so this must run first to get
        // stored ids; with a null key the list stays empty.
        if (activiteIdList == null) {
            activiteIdList = new ArrayList<>();
            if (cleCible != null) {
                ClassActiviteDataSource activiteDS = new ClassActiviteDataSource();
                activiteDS.open();
                List<ClassActivite> activiteClasseList = activiteDS.getActivityListForTcCible(getCleParamCible());
                activiteDS.close();
                for (ClassActivite activiteClasse : activiteClasseList) {
                    activiteIdList.add(activiteClasse.getIdServer());
                }
            }
        }
        return activiteIdList;
    }

    public @NonNull
    List<Long> getActiviteIdList() {
        // Unlike loadActiviteIdList this never reads the database; it only guarantees a non-null
        // list.
        if (activiteIdList == null) {
            activiteIdList = new ArrayList<>();
        }
        return activiteIdList;
    }

    public void setActiviteIdList(@NonNull List<Long> activiteIdList) {
        this.activiteIdList = activiteIdList;
    }
}
