/*
 * Row model for one target shown under one activity. It holds the target key and label copied from
 * the database object, plus the server id of the activity it is listed under. The same target
 * therefore yields separate items in separate groups. Parcelable support writes and reads the
 * three fields in the same order: key, label, id.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtabex.etchetag.Model.ClassTransmissionCibleeCible;

/**
 * Classe représentant les items d'une cible présentée dans
 * la liste de cibles -> contient une propriété supplémentaire
 */
public class TransmissionCibleeCibleItem implements Parcelable {

    private final String cleCible;
    private final String libelle;
    /**
     * Not final, unlike the other two fields, so it can be changed after creation through
     * setActiviteIdServer.
     */
    private Long activiteIdServer;

    public static final Parcelable.Creator<TransmissionCibleeCibleItem> CREATOR = new Parcelable.Creator<TransmissionCibleeCibleItem>() {
        @Override
        public TransmissionCibleeCibleItem createFromParcel(Parcel in) {
            return new TransmissionCibleeCibleItem(in);
        }

        @Override
        public TransmissionCibleeCibleItem[] newArray(int size) {
            return new TransmissionCibleeCibleItem[size];
        }
    };

    private TransmissionCibleeCibleItem(String cleCible, String libelle, Long activiteIdServer) {
        this.cleCible = cleCible;
        this.libelle = libelle;
        this.activiteIdServer = activiteIdServer;
    }

    /**
     * The read order must match writeToParcel exactly. Swapping two reads would shift every field.
     */
    private TransmissionCibleeCibleItem(Parcel in) {
        cleCible = in.readString();
        libelle = in.readString();
        activiteIdServer = in.readLong();
    }

    /**
     * Only the key and the label are taken from the database object. The activity id comes from
     * the group being built.
     */
    public static TransmissionCibleeCibleItem getFromClassTransmissionCibleeCible(ClassTransmissionCibleeCible tcCible, Long activiteIdServer) {
        return new TransmissionCibleeCibleItem(tcCible.getCleParamCible(), tcCible.getLibelle(), activiteIdServer);
    }

    public Long getActiviteIdServer() {
        return activiteIdServer;
    }

    public void setActiviteIdServer(Long activiteIdServer) {
        this.activiteIdServer = activiteIdServer;
    }

    public String getCleCible() {
        return cleCible;
    }

    public String getLibelle() {
        return libelle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cleCible);
        parcel.writeString(libelle);
        // writeLong takes a primitive, so the Long is unboxed here.
        parcel.writeLong(activiteIdServer);
    }
}
