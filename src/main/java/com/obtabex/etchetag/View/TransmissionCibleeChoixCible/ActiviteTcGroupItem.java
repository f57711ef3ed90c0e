package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Affichage des cibles à afficher dans le cas où plusieurs
 * transmissions ciblées sont proposées, un affichage
 * groupé par activité est proposé.
 *
 * Classe utilitaire servant à regrouper les différents items
 */
public class ActiviteTcGroupItem {

    /**
     * Label of the activity, shown as the group title; its targets are kept in insertion order.
     */
    private final String mLibelle;

    private final List<TransmissionCibleeCibleItem> mCibles = new ArrayList<>();

    ActiviteTcGroupItem(@NonNull String libelle) {
        this.mLibelle = libelle;
    }

    @NonNull
    public String getLibelle() {
        return mLibelle;
    }

    @NonNull
    public List<TransmissionCibleeCibleItem> getCibles() {
        // Returns the internal list itself, so changes made through it change the group.
        return mCibles;
    }

    public int size() {
        return mCibles.size();
    }

    /**
     * Vérification de l'existence de la cible dans la liste
     * @param cleCible clé de la cible à vérifier
     * @return true si la cle existe dans la liste des cibles
     */
    public boolean exist (String cleCible) {
        if (mCibles == null) return false;

        for (TransmissionCibleeCibleItem cibleItem : mCibles) {
            // TextUtils.equals treats two null keys as equal.
            if (TextUtils.equals(cibleItem.getCleCible(), cleCible))
                return true;
        }
        return false;
    }

    /**
     * Ajout de la cible à la liste des cibles associée au
     * groupe
     * @param cible cible à ajouter au groupe
     */
    void addCible(TransmissionCibleeCibleItem cible) {
        // No duplicate check here, so a key already present is added again.
        mCibles.add(cible);
    }

    /**
     * Ajout de la cible à la liste des cibles uniquement si
     * la cible n'est pas déjà présente dans la liste des cibles
     * @param cible cible à ajouter au groupe
     */
    void addCibleIfNotExist(TransmissionCibleeCibleItem cible) {
        // Linear scan, so each call costs the current group size.
        if (exist(cible.getCleCible())) return;
        addCible(cible);
    }
}
