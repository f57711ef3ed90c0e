package com.obtabex.etchetag.Model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Cette classe encapsule l'acquittement de réception d'une plage
 * prévisionnelle, à envoyer au serveur.
 * Attributs à gérer:
 * <ul>
 * <li>mClePlanPrevi</li>
 * <li>mVersion</li>
 * <li>mType (NO_MESSAGE, TO_BE_DECIDED, ACQUIT_OK, ACQUIT_KO)</li>
 * <li>mInterval (INTERVAL_ERROR (-1), INTERVAL_URGENT (1), INTERVAL_LIMIT (2), INTERVAL_INFO (3), INTERVAL_FUTURE (4) ou INTERVAL_PASSED (5))</li>
 * </ul>
 */
public class ClassPlanPreviAcquittement implements Uploadable {
	/**
	 * Il n'y a pas de message à traiter
	 */
	public static final int NO_MESSAGE = 0;

	/**
	 * La réception du message est à décider
	 */
	public static final int TO_BE_DECIDED = 1;

	/**
	 * Acquittement positif
	 */
	public static final int ACQUIT_OK = 2;

	/**
	 * Acquittement négatif
	 */
	public static final int ACQUIT_KO = 3;

	/**
	 * Intervalle inconnu
	 */
	public static final int INTERVAL_ERROR = -1;

	/**
	 * Intervalle de type information
	 */
	public static final int INTERVAL_INFO = 3;

	/**
	 * Intervalle limite
	 */
	public static final int INTERVAL_LIMIT = 2;

	/**
	 * L'intervention va commencer d'ici peu
	 */
	public static final int INTERVAL_URGENT = 1;

	/**
	 * L'intervention commence plus tard
	 */
	public static final int INTERVAL_FUTURE = 4;

	/**
	 * l'intervention a déjà commencé
	 */
	public static final int INTERVAL_PASSED = 5;

	private static final String LOG_TAG = ClassPlanPreviAcquittement.class.getSimpleName();

	private static final String JSON_CLE_CLE_PLAN_PREVI = "clePlanPrevi";

	private static final String JSON_CLE_VERSION = "version";

	private static final String JSON_CLE_TYPE = "value";

	private static final String JSON_CLE_INTERVAL = "period";

	/**
	 * Stays -1 until setId is called. The log-based constructor does not set it.
	 */
	private long mIdPlanPreviLog = -1;  // Numéro de l'acquittement dans la table des acquittements planprevi

	private long mClePlanPrevi = -1;  // Identifiant de la plage prévisionnelle en question

	// Numéro de version de la plage prévisionnelle, communiqué au serveur
	private int mVersion;

	/**
	 * Type de message ayant été associé à cette réponse
	 */
	private int mType;

	/**
	 * Interval de la demande
	 */
	private int mInterval;

	public ClassPlanPreviAcquittement() {
	}

	/**
	 * Minor status overrides the interval: it always yields NO_MESSAGE.
	 */
	public static int getTypeReception(int intervalReception, boolean isMinor) {

		if (isMinor) {
			return NO_MESSAGE;
		}
		if (intervalReception == INTERVAL_PASSED) {
			return NO_MESSAGE;
		} else if (intervalReception == INTERVAL_URGENT || intervalReception == INTERVAL_LIMIT || intervalReception == INTERVAL_INFO) {
			return TO_BE_DECIDED;
		} else {
			return ACQUIT_OK;
		}
	}

	/**
	 * Construit un acquittement basé sur le log de plage prévisionnelle indiqué
	 *
	 * @param vPlanPreviLog - log de plage prévisionnelle à acquitter
	 */
	public ClassPlanPreviAcquittement(ClassPlanPreviLog vPlanPreviLog) {
		// Copies the key, version, reception type and interval, but not the log row id, which must
		// be set separately with setId.
		mClePlanPrevi = vPlanPreviLog.getClePlanPrevi();
		mVersion = vPlanPreviLog.getVersion();
		mType = vPlanPreviLog.getTypeReception();
		mInterval = vPlanPreviLog.getInterval();
	}

	/**
	 * Renvoie l'interval associé au message de cet acquittement
	 *
	 * @return l'interval associé au message de cet acquittement
	 */
	public int getInterval() {
		return mInterval;
	}

	/**
	 * Définit l'interval associé à cette réponse
	 *
	 * @param vInterval - interval associé à cette réponse
	 */
	public void setInterval(int vInterval) {
		mInterval = vInterval;
	}

	public long getClePlanPrevi() {
		return mClePlanPrevi;
	}

	public void setClePlanPrevi(long mClePlanPrevi) {
		this.mClePlanPrevi = mClePlanPrevi;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int mVersion) {
		this.mVersion = mVersion;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	@Override
	public ClassUpload getClassUpload() {
		// The upload refers to the acquittement row, so setId must have been called before this,
		// or the upload carries -1.
		return new ClassUpload(ClassUpload.DATATYPE_PLAN_PREVI_ACQUITTEMENT, mIdPlanPreviLog);
	}

	@Nullable
	@Override
	public JSONObject getJSONEncode(Context context, String codeService, String version) {
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put(JSON_CLE_CLE_PLAN_PREVI, mClePlanPrevi);
			jsonobj.put(JSON_CLE_VERSION, mVersion);
			jsonobj.put(JSON_CLE_TYPE, mType);
			jsonobj.put(JSON_CLE_INTERVAL, mInterval);
		} catch (Exception e) {
			Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
			jsonobj = null;
		}
		return jsonobj;
	}

	public void setId(long id) {
		mIdPlanPreviLog = id;
	}
}
