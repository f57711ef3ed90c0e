package com.obtabex.etchetag.Model;

import android.util.Log;

import org.json.JSONObject;

/**
 * Contact person of a mission. An id of -1 means it has not been stored yet.
 */
public class ClassFicheMissionPersContacter {
	public static final String				JSON_CLE_NOMPRN		= "nomPrn";
	public static final String				JSON_CLE_LIEN		= "lien";
	public static final String				JSON_CLE_TELEPHONE	= "telephone";
	private static final String			EVALUATEUR	= "Evaluateur";

	private static final String				LOG_TAG				= ClassFicheMissionPersContacter.class.getSimpleName();

	private long							id					= -1l;
	private String							nomPrn				= null;
	private String							lien				= null;
	private String							telephone			= null;
	private long							idFicheMission		= -1l;

	/**
	 * All three keys are required. If any one is missing, getString throws and the whole contact
	 * is dropped as null.
	 */
	public static ClassFicheMissionPersContacter getFromJson( JSONObject json_data ) {
		ClassFicheMissionPersContacter obj = null;
		if ( json_data == null )
			return obj;
		try {
			obj = new ClassFicheMissionPersContacter();
			obj.setNomPrn(json_data.getString(JSON_CLE_NOMPRN));
			obj.setLien(json_data.getString(JSON_CLE_LIEN));
			obj.setTelephone(json_data.getString(JSON_CLE_TELEPHONE));
		} catch ( Exception e ) {
			obj = null;
			Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
		}
		return obj;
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
	 * @return the nomPrn
	 */
	public String getNomPrn() {
		return nomPrn;
	}

	/**
	 * @param nomPrn
	 *            the nomPrn to set
	 */
	public void setNomPrn( final String nomPrn ) {
		this.nomPrn = nomPrn;
	}

	/**
	 * @return the lien
	 */
	public String getLien() {
		return lien;
	}

	/**
	 * @param lien
	 *            the lien to set
	 */
	public void setLien( final String lien ) {
		this.lien = lien;
	}

	/**
	 * @return the telephone
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * @param telephone
	 *            the telephone to set
	 */
	public void setTelephone( final String telephone ) {
		this.telephone = telephone;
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

	/**
	 * Case-insensitive match on the relation. A null lien gives false because
	 * equalsIgnoreCase(null) is false.
	 */
	public boolean isEvaluateur() {
		return EVALUATEUR.equalsIgnoreCase(lien);
	}

}
