/*
 * Holds one option of a list-type complement: its id, label, deleted flag, parent complement id,
 * act code and a nullable prestat key. getFromJson builds an option from a JSON object, copying
 * only keys that are present and not null. It never reads the parent complement id, so the caller
 * must set it with setComplementId before storing the option.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassComplementListe {
	
	public static final String	JSON_CLE_ID 			= "id";
	public static final String	JSON_CLE_LIBELLE 		= "libelle";
	public static final String	JSON_CLE_EST_SUPPRIME 	= "estSupprime";
	public static final String	JSON_CLE_CODE_ACTE 		= "codeActe";
	public static final String	JSON_CLE_CLE_PRESTAT 	= "clePrestat";
	
	private static final String LOG_TAG = ClassComplementListe.class.getSimpleName();
	
	private long		mId;
	private String 		mLibelle;
    private boolean 	mEstSupprime;
    private long		mComplementId;
    private String 		mCodeActe;
    /**
     * A Long rather than a long, so that a missing key stays null instead of becoming 0.
     */
    private Long 		mClePrestat;

	
	
	public ClassComplementListe(long vId, String vLibelle, boolean vEstSupprime, long vComplementId, String vCodeActe, Long vClePrestat) {
		this.mId = vId;
		this.mLibelle = vLibelle;
		this.mEstSupprime = vEstSupprime;
		this.mComplementId = vComplementId;
		this.mCodeActe = vCodeActe;
		this.mClePrestat = vClePrestat;
	}
	
	public ClassComplementListe() {
	}
	
	/*
	 * Description : récupere un complément liste depuis le json
	 * 
	 * @param vJson object jso,
	 * 
	 * @return un complément liste
	 */
	public static ClassComplementListe getFromJson(JSONObject vJson) {
		
		// A null input gives null back, not an empty option.
		if (vJson==null) return null;
		
		ClassComplementListe lComplementListe = new ClassComplementListe();
		
		try {
			
			// Absent or JSON-null keys leave the defaults: id 0, not deleted, and label, act code
			// and prestat key null.
			if (!vJson.isNull(JSON_CLE_ID)) 				lComplementListe.setId(vJson.getLong(JSON_CLE_ID));
			if (!vJson.isNull(JSON_CLE_EST_SUPPRIME)) 		lComplementListe.setEstSupprime(vJson.getInt(JSON_CLE_EST_SUPPRIME));
			if (!vJson.isNull(JSON_CLE_LIBELLE)) 			lComplementListe.setLibelle(vJson.getString(JSON_CLE_LIBELLE));
			if (!vJson.isNull(JSON_CLE_CODE_ACTE)) 			lComplementListe.setCodeActe(vJson.getString(JSON_CLE_CODE_ACTE));
			if (!vJson.isNull(JSON_CLE_CLE_PRESTAT)) 		lComplementListe.setClePrestat(vJson.getLong(JSON_CLE_CLE_PRESTAT));
			
		}catch (JSONException e) {
			// A key with the wrong type, such as "id":"abc", throws JSONException, so the whole
			// option is dropped and null is returned.
			lComplementListe = null;
			Log.v("etchetag", LOG_TAG+" getFromJson error: " + vJson);
		}
		
		return lComplementListe;
	}


	public long getId() {
		return mId;
	}

	public void setId(long vId) {
		this.mId = vId;
	}

	public String getLibelle() {
		return mLibelle;
	}

	public void setLibelle(String vLibelle) {
		this.mLibelle = vLibelle;
	}

	public boolean isEstSupprime() {
		return mEstSupprime;
	}

	public void setEstSupprime(int vEstSupprime) {
		// Only exactly 1 means deleted; 0, 2 or -1 all give false.
		this.mEstSupprime = (vEstSupprime == 1) ? true : false;
	}

	public long getComplementId() {
		return mComplementId;
	}

	public void setComplementId(long vComplementId) {
		this.mComplementId = vComplementId;
	}

	public String getCodeActe() {
		return mCodeActe;
	}

	public void setCodeActe(String vCodeActe) {
		this.mCodeActe = vCodeActe;
	}
	
	public Long getClePrestat() {
		return mClePrestat;
	}

	public void setClePrestat(Long vClePrestat) {
		this.mClePrestat = vClePrestat;
	}
	
	@Override
	public String toString() {
		// Returns an empty string when there is no label, so it never returns null.
		return (mLibelle != null) ? mLibelle : "";  
	}
}
