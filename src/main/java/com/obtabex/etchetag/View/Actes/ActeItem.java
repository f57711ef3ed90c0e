/*
 * Holds one acte for display in the list, copied from a ClassActes model, and can be passed as a
 * Parcelable. Only clePrestat and done can change after creation; the list flips done each time
 * the acte's checkbox is clicked. The private Parcel constructor and writeToParcel form a pair,
 * and Android uses CREATOR to rebuild instances.
 */
package com.obtabex.etchetag.View.Actes;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtabex.etchetag.Model.ClassActes;

public class ActeItem implements Parcelable {
	private Long clePrestat;
	private final String code;
	private final String libelle;
	private final String type;
	private boolean done;
	private final boolean toBeDone;
	private final int estSupprime;
	private final long idActivite;
	
	private ActeItem(Long clePrestat, String code, String libelle, String type, boolean done, boolean toBeDone, int estSupprime, long idActivite)
	{
		this.clePrestat = clePrestat;
		this.code = code;
		this.libelle = libelle;
		this.type = type;
		this.done = done;
		this.toBeDone = toBeDone;
		this.estSupprime = estSupprime;
		this.idActivite = idActivite;
	}
	
	/**
	 * Copies each field from the model, so a later setDone on the ActeItem does not change the
	 * ClassActes.
	 */
	public static ActeItem getFromClassActes(ClassActes acte)
	{
		return new ActeItem(acte.getClePrestat(), acte.getCode(), acte.getLibelle(), acte.getType(), acte.getDone(), acte.getToBeDone(), acte.getEstSupprime(), acte.getIdActivite());
	}
	
	public Long getClePrestat() {
		return clePrestat;
	}
	
	public void setClePrestat(Long clePrestat) {
		this.clePrestat = clePrestat;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLibelle() {
		return libelle;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean getDone() {
		return done;
	}
	
	public void setDone(boolean done) {
		this.done = done;
	}
	
	public int getEstSupprime() {
		return estSupprime;
	}
	
	public long getIdActivite() {
		return idActivite;
	}
	
	// Read order must match the write order in writeToParcel
	private ActeItem(Parcel in){
		this.clePrestat = in.readLong();
		this.code = in.readString();
		this.libelle = in.readString();
		this.type = in.readString();
		// Booleans travel as ints: 1 means true and 0 means false, matching writeToParcel.
		this.done = in.readInt() == 1;
		this.toBeDone = in.readInt() == 1;
		this.estSupprime = in.readInt();
		this.idActivite = in.readLong();
	}
	
	public static final Parcelable.Creator<ActeItem> CREATOR = new Parcelable.Creator<ActeItem>() {
		@Override
		public ActeItem createFromParcel(Parcel in) {
			return new ActeItem(in);
		}
		
		@Override
		public ActeItem[] newArray(int size) {
			return new ActeItem[size];
		}
	};
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// clePrestat must be non-null here: writeLong takes a primitive long, so the Long is
		// unboxed.
		parcel.writeLong(this.clePrestat);
		parcel.writeString(this.code);
		parcel.writeString(this.libelle);
		parcel.writeString(this.type);
		parcel.writeInt(this.done ? 1 : 0);
		parcel.writeInt(this.toBeDone ? 1 : 0);
		parcel.writeInt(this.estSupprime);
		parcel.writeLong(this.idActivite);
	}
}
