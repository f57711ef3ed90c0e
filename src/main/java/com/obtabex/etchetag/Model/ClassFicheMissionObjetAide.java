/*
 * Holds one help object of a mission sheet: a label, plus a local id and an owning sheet id that
 * are both -1 until set. getFromJson fills only the label, from the libelle key, and leaves the
 * other fields at their defaults.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import org.json.JSONObject;

public class ClassFicheMissionObjetAide {
	public static final String				JSON_CLE_LIBELLE	= "libelle";

	private static final String				LOG_TAG				= ClassFicheMissionObjetAide.class.getSimpleName();

	private long							id					= -1l;
	private String							libelle				= null;
	private long							idFicheMission		= -1l;

	/**
	 * Returns null for null input, and also when libelle is missing or cannot be read, in which
	 * case the parse error is logged. A partly built object is never returned.
	 */
	public static ClassFicheMissionObjetAide getFromJson( JSONObject json_data ) {
		ClassFicheMissionObjetAide obj = null;
		if ( json_data == null )
			return obj;
		try {
			obj = new ClassFicheMissionObjetAide();
			obj.setLibelle(json_data.getString(JSON_CLE_LIBELLE));
		} catch ( Exception e ) {
			obj = null;
			Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
		}
		return obj;
	}

	@Override
	public String toString() {
		// The text form is the label, which may be null.
		return libelle;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId( final long id ) {
		this.id = id;
	}

	/**
	 * @return the libelle
	 */
	public String getLibelle() {
		return libelle;
	}

	/**
	 * @param libelle
	 *            the libelle to set
	 */
	public void setLibelle( final String libelle ) {
		this.libelle = libelle;
	}

	/**
	 * @return the idFicheMission
	 */
	public long getIdFicheMission() {
		return idFicheMission;
	}

	/**
	 * @param idFicheMission
	 *            the idFicheMission to set
	 */
	public void setIdFicheMission( final long idFicheMission ) {
		this.idFicheMission = idFicheMission;
	}

}
