/*
 * Groups acts under an activity label. A null label is stored as an empty string, and acts are
 * appended in order to a list that getActes returns itself, not a copy.
 */
package com.obtabex.etchetag.View.Actes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ActivityGroupItem {

    @NonNull
    private final String mLibelle;

    @NonNull
    private final List<ActeItem> mActes = new ArrayList<>();

    ActivityGroupItem(@Nullable String libelle) {
        mLibelle = libelle != null ? libelle : "";
    }

    @NonNull
    public String getLibelle() {
        return mLibelle;
    }

    @NonNull
    public List<ActeItem> getActes() {
        return mActes;
    }

    void addActe(ActeItem acte) {
        mActes.add(acte);
    }

    public int size() { return  mActes.size(); }

}
