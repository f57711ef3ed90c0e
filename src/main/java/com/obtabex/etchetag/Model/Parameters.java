/*
 * Holds the app's settings in one lazily built singleton. The values come from two local stores: a
 * single row of device and registration state read through ClassParametersDataSource, and a
 * key/value list read through ClassListeParametreDataSource, with one String field per key. The
 * constructor fills HASHMAP_CLE_DEFAULT and then refreshDatasFromBDD copies both stores into
 * fields; resetParam repeats that copy later. Most setters write to the database first and change
 * the in-memory field only when the write reports success. Getters turn the stored strings into
 * booleans, ints or enums, falling back to a default or to zero when parsing fails. Pushed JSON
 * settings enter through setPushParameters, which filters keys against ALL_CLE and saves each one
 * through setParameterByCleValeur.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.ImageDownloadUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Static members hold process-wide values that need no instance: the cached app version, SIM
 * state, the last push time and the planned-ring timestamp. Instance members hold the loaded
 * settings; the list-backed String fields are assigned by refreshDatasFromBDD during construction
 * and keep whatever getValeurByCle returned, which may be null.
 */
public final class Parameters {

	/*** LoG ***/
	private static final String LOG_TAG = Parameters.class.getSimpleName();

	/*** SINGLETON ***/
	private static volatile Parameters instance = null;

	/*** GETTER ***/
	@NonNull
	public static Parameters getInstance() {

		// Double-checked locking. The first null test skips the class lock once the instance
		// exists, and the second stops two threads that both saw null from each building an
		// instance. Because instance is volatile, a thread that sees it non-null also sees the
		// fields the constructor set. The constructor reads the database, so the first call does
		// that I/O on whichever thread makes it.
		if (instance == null) {
			synchronized (Parameters.class) {
				if (instance == null) {
					instance = new Parameters();
				}
			}
		}
		return instance;
	}

	/**
	 * Any failure is caught and becomes a null result, so callers must handle null. A null
	 * WifiManager or null connection info both end in a NullPointerException here and take that
	 * path.
	 */
	@Nullable
	public static String getMacAdress(@NonNull Context context) {

		try {
			final WifiManager wimanager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			return wimanager.getConnectionInfo().getMacAddress();
		} catch (final Exception e) {
			return null;
		}

	}

	/**
	 * Returns the versionName of the hard-coded package name and caches it in a static field after
	 * the first success. A null context returns an empty string without touching the cache. A
	 * lookup failure also returns an empty string and caches nothing, so the next call retries.
	 */
	public static String getCurrentVersionLibelle(Context c) {
		if (c == null) {
			return "";
		}
		if (Parameters.currentVersionLibelle != null) {
			return Parameters.currentVersionLibelle;
		}
		PackageInfo pInfo;
		try {
			pInfo = c.getPackageManager().getPackageInfo(
					"com.obtabex.etchetag", 0);
		} catch (Exception e) {
			Log.e("etchetag", LOG_TAG
					+ " / getCurrentVersion - Exception on version retrieve --> should not happen");
			return "";
		}
		// Only a successful lookup fills the cache; if versionName is null the cache stays null
		// and later calls query the package manager again.
		Parameters.currentVersionLibelle = pInfo.versionName;
		return Parameters.currentVersionLibelle;
	}

	/**
	 * Uses the same caching scheme as getCurrentVersionLibelle for versionCode, with -1 as the
	 * failure value. Because the cache test is > 0, a versionCode of 0 is stored but never served
	 * from the cache, so it is looked up again on each call.
	 */
	public static int getCurrentVersion(Context c) {
		if (c == null) {
			return -1;
		}
		if (Parameters.currentVersion > 0) {
			return Parameters.currentVersion;
		}
		PackageInfo pInfo;
		try {
			pInfo = c.getPackageManager().getPackageInfo(
					"com.obtabex.etchetag", 0);
		} catch (Exception e) {
			Log.e("etchetag", LOG_TAG
					+ " / getCurrentVersion - Exception on version retrieve --> should not happen");
			return -1;
		}
		Parameters.currentVersion = pInfo.versionCode;
		return Parameters.currentVersion;
	}

	/**
	 * Returns TelephonyManager.SIM_STATE_UNKNOWN when there is no context or no telephony service;
	 * otherwise it returns whatever the service's getSimState reports.
	 */
	public static int getSimState(Context context) {

		if (context == null) {
			return TelephonyManager.SIM_STATE_UNKNOWN;
		}

		final TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			return TelephonyManager.SIM_STATE_UNKNOWN;
		} else {
			return telMgr.getSimState();
		}
	}

	/**
	 * last_push_time exists only in a static field: it starts at 0 in each process and is never
	 * saved, so it resets whenever the process restarts.
	 */
	public static long getLastPushTime() {
		return last_push_time;
	}

	public static void setLastPushTime(long vLashPush) {
		last_push_time = vLashPush;
	}

	// Version de l'application mise en cache
	private static int currentVersion = -1;

	// Libellé de version de l'application mis en cache
	private static String currentVersionLibelle = null;

	// Valeurs par défaut des clés de paramètres
	public HashMap<String, String> HASHMAP_CLE_DEFAULT = null;

	// DUREES MIN EN JOUR POUR LA CONSERVATION DES DONNEES SUR LE
	// TELEPHONE
	private static final int MIN_DUREE_CONSERVATION_PLANNING = 3;
	/**
	 * These day floors, together with the planning one above, are applied with Math.max by the
	 * three matching getDureeConservation getters. A stored "1" yields 3 and a stored "200" stays
	 * 200.
	 */
	private static final int MIN_DUREE_CONSERVATION_MESSAGE = 3;
	private static final int MIN_DUREE_CONSERVATION_USAGER = 3;

	// DAXIUM CLES ET DEFAUTS
	public static final String CLE_DAXIUM_USER = "daxium_user";
	public static final String CLE_DAXIUM_USER_DEFAULT = "example_user";
	public static final String CLE_DAXIUM_PASSWORD = "daxium_password";
	public static final String CLE_DAXIUM_PASSWORD_DEFAULT = "CHANGE_ME";
	public static final String CLE_DAXIUM_SOCIETE = "daxium_societe";
	public static final String CLE_DAXIUM_SOCIETE_DEFAULT ="YOUR_DAXIUM_SOCIETE";
	public static final String CLE_LAST_SYNCHRONISATION_DATE = "last_syncrhonisation_date";
	/**
	 * getLastSynchronisationDate hands this string to DateUtility when no date is stored.
	 * updateLastSynchronisationDateToNow replaces it with a string built by
	 * DateUtility.getStringFromGregorianCalendar.
	 */
	public static final String CLE_LAST_SYNCHRONISATION_DATE_DEFAULT ="00000000 00:00";

	// Code service => identification du client
	private String codeService;
	// Url de la plateforme
	private String platformUrl;
	/**
	 * Set from the parameters row on refresh and replaced by setSenderIds. After a successful
	 * clear, clearSenderIds sets it to an empty string, not null.
	 */
	private String sender_ids;
	// Message d'enregistrement
	private String registeredMessage;
	private String reg_id;
	private int registered = 0;
	// Ack Id de l'enregistrement
	private int ack_id = 0;

	// Identifiant utilisateur
	private String identifier;
	// Etat du téléphone
	private int status_telephone = ClassParameters.TELEPHONE_STATUS_NON_PARAMETRE;
	// Etat en lien avec le serveur
	private int status_on_server = ClassParameters.SERVER_STATUS_SUPPRIME;
	// Est-ce que le téléphone a une demande de mise à jour du planning
	private int planning_update = 0;
	// Est-ce que le téléphone à une demande de mise à jour des messages
	private int message_update = 0;
	// Est-ce que le téléphone à une demande de mise à jour des sms
	private int sms_update = 0;
	/**
	 * Held only in memory. setBatterie writes it without touching the database and
	 * refreshDatasFromBDD never reloads it, so it reads 0 until the first setBatterie call.
	 */
	private int batterie;
	// Est-ce que le téléphone à une demande de mise à jour des informations usim
	private int usim_sync = 0;
	/**
	 * Loaded from the parameters row and changed through setUsim, which persists the value before
	 * updating this copy.
	 */
	private String usim;
	// Indicateur de DATI en cours
	private boolean datiEnCours = false;
	// Est-ce que l'enregistrement est démarré
	private boolean registrationStarted=false;
	// Etape d'enregistrement
	private ClassParameters.RegistrationStep registrationStep = ClassParameters.RegistrationStep.NOT_REGISTERED;
	// Etape de l'enregistrement MQTT
	private ClassParameters.RegistrationMqttStep registrationMqttStep =ClassParameters.RegistrationMqttStep.NOT_REGISTERED;
	// Est-ce que l'utilisateur est connecté
	private boolean isLogged=false;



	/*** CLE DE LA TABLE LISTE PARAMETRE ***/
	// Contrôle si on accède aux infos des autres salariés
	public static final String CLE_CONTACT_EXTERNE_VISIBLE="contact_externe_visible";
	public static final String CLE_CONTACT_EXTERNE_VISIBLE_DEFAULT="0";
	// Clé de durée de validité des constantes
	public static final String CLE_DUREE_VALIDITE_CONSTANTES="duree_validite_constantes";
	/**
	 * getDureeValiditeConstantes does not read this constant; it starts from its own literal
	 * 300000, so changing the default means changing both places.
	 */
	public static final String CLE_DUREE_VALIDITE_CONSTANTES_DEFAULT="300000";
	// Permet de stocker le temps maximum de conservation des données d'intervention sur le télépone
	public static final String CLE_DUREE_CONSERVATION_PLANNING="duree_conservation_planning";
	/**
	 * Used as the parse-failure fallback by getDureeConservationPlanning; the result is then
	 * raised to at least MIN_DUREE_CONSERVATION_PLANNING.
	 */
	public static final String CLE_DUREE_CONSERVATION_PLANNING_DEFAULT="120";
	// Permet de stocker le temps maximum de conservation des messages sur le télépone
	public static final String CLE_DUREE_CONSERVATION_MESSAGE="duree_conservation_message";
	public static final String CLE_DUREE_CONSERVATION_MESSAGE_DEFAULT="120";
	// Permet de stocker le temps maximum de conservation des informations usager sur le télépone
	public static final String CLE_DUREE_CONSERVATION_USAGER="duree_conservation_usager";
	public static final String CLE_DUREE_CONSERVATION_USAGER_DEFAULT="120";
	public static final String CLE_DUREE_CONSERVATION_MINIFORM_INPUT="duree_conservation_miniform_input";
	/**
	 * Unlike the planning, message and user retention values, the miniform input retention read by
	 * getDureeConservationMiniformInput has no minimum: a stored "0" or "-2" is returned as is.
	 */
	public static final String CLE_DUREE_CONSERVATION_MINIFORM_INPUT_DEFALUT="3";
	// Délais d'avance avant le sonnerie
	public  static final String CLE_DELAI_AV_SONNERIE="delai_av_sonnerie";
	/**
	 * getDelaiAvSonnerie does not fall back to this value. An unparseable stored string gives 0
	 * there, not 10.
	 */
	public static final String CLE_DELAI_AV_SONNERIE_DEFAULT = "10";
	// Affiche t-on des picto sur la page d'un usager
	public static final String CLE_AFFICHE_PICTOS="affich_pictos";
	public static final String CLE_AFFICHE_PICTOS_DEFAULT = "1";
	// Nom du fichier logo image
	public static final String CLE_NOM_FICHIER_LOGO="nom_fichier_logo";
	/**
	 * getLogoFilename returns the stored filename. manageParameterChange uses it to locate the
	 * logo file to delete when a new logo hash arrives.
	 */
	public static final String CLE_NOM_FICHIER_LOGO_DEFAULT="0822.png";
	// Appels bloqués
	public static final String CLE_APPELS_BLOQUES="appels_bloques";
	public static final String CLE_APPELS_BLOQUES_DEFAULT="0";
	// Nombre de jours du filtre nouveau
	public static final String CLE_NB_JOUR_FILTRE_NOUVEAU="nb_jour_filtre";
	public static final String CLE_NB_JOUR_FILTRE_NOUVEAU_DEFAULT="1";
	// Affichage du premier commentaire
	public static final String CLE_AFFICHE_COMMENTAIRE1="affich_commentaires1";
	public static final String CLE_AFFICHE_COMMENTAIRE1_DEFAULT="1";
	// Affichage du second commentaire
	public static final String CLE_AFFICHE_COMMENTAIRE2="affich_commentaires2";
	public static final String CLE_AFFICHE_COMMENTAIRE2_DEFAULT="1";
	// Affichage / appel du téléphone domicile
	public static final String CLE_AFFICHE_TEL_DOMICILE="affich_tel_domicile";
	public static final String CLE_AFFICHE_TEL_DOMICILE_DEFAULT="1";
	// Affichage / appel du numéro portable de l'usager
	public static final String CLE_AFFICHE_TEL_MOBILE="affich_tel_mobile";
	public static final String CLE_AFFICHE_TEL_MOBILE_DEFAULT="1";
	// Affichage / appel du numéro pro de l'usager
	public static final String CLE_AFFICHE_TEL_TRAVAIL="affich_tel_travail";
	public static final String CLE_AFFICHE_TEL_TRAVAIL_DEFAULT="1";
	//	 Affichage des commentaires liée aux accès
	public static final String CLE_AFFICHE_COMMENTAIRE_ACCES="affich_commentaires_acces";
	public static final String CLE_AFFICHE_COMMENTAIRE_ACCES_DEFAULT="1";
	//	 Affichage de l'adresse de l'usager
	public static final String CLE_AFFICHE_ADRESSE="affich_adresse";
	public static final String CLE_AFFICHE_ADRESSE_DEFAULT="1";
	//	 Navigation sur son téléphone vers l'adresse de l'usager
	public static final String CLE_AFFICHE_NAVIGATION="affich_navigation";
	public static final String CLE_AFFICHE_NAVIGATION_DEFAULT="0";
	//	 Afficher la carte pour aller vers l'adresse de l'usager
	public static final String CLE_AFFICHE_CARTE="affich_carte";
	public static final String CLE_AFFICHE_CARTE_DEFAULT="0";
	// Nombre de jours de refus
	public static final String CLE_NB_JOUR_REFUS="nb_jour_refus";
	public static final String CLE_NB_JOUR_REFUS_DEFAULT="3";
	// Nombre de jours limite de refus
	public static final String CLE_NB_JOUR_REFUS_LIMITE="nb_jour_refus_limite";
	public static final String CLE_NB_JOUR_REFUS_LIMITE_DEFAULT="7";
	// Nombre de jours d'affichage des alertes planning
	public static final String CLE_NB_JOUR_AFFICHE_ALERTE_PLANNING="nb_jour_affiche";
	public static final String CLE_NB_JOUR_AFFICHE_ALERTE_PLANNING_DEFAULT="8";
	// La sonnerie est-elle activé
	public static final String CLE_ALERTE_SONNERIE_ACTIVE="alerte_sonnerie_active";
	public static final String CLE_ALERTE_SONNERIE_ACTIVE_DEFAULT="1";

	// Alerte de rappel activée
	public static final String CLE_ALERTE_RAPPEL_ACTIVE="alerte_rappel_active";
	public static final String CLE_ALERTE_RAPPEL_ACTIVE_DEFAULT="1";
	// Identifiant
	public static final String CLE_IDENTIFIER="identifier";
	public static final String CLE_IDENTIFIER_DEFAULT="";
	//	 Code de verrouillage de l'application
	public static final String CLE_CODE_VERROUILLAGE="code_verrouillage";
	/**
	 * setStatusOnServer writes this default back through setCodeVerrouillage when the server
	 * status is set to SERVER_STATUS_SUPPRIME.
	 */
	public static final String CLE_CODE_VERROUILLAGE_DEFAULT="0000";
	// Verrouillable
	public static final String CLE_CODE_VERROUILLAGE_ACTIVE="code_verrouillage_active";
	public static final String CLE_CODE_VERROUILLAGE_ACTIVE_DEFAULT="0";

	// Tournée active
	public static final String CLE_TOURNEE_ACTIVE="tournee_active";
	public static final String CLE_TOURNEE_ACTIVE_DEFAULT="0";
	// Portage repas affichage
	public static final String CLE_PORTAGE_REPAS_AFFICHAGE = "portage_repas_affichage";
	public static final String CLE_PORTAGE_REPAS_AFFICHAGE_DEFAULT = "0";
	// Scan manuel en début de tournée
	public static final String CLE_MANUAL_SCAN_DEBUT_ACTIVE = "manual_scan_debut_active";
	public static final String CLE_MANUAL_SCAN_DEBUT_ACTIVE_DEFAULT = "1";
	// Scan manuel en fin de tournée
	public static final String CLE_MANUAL_SCAN_FIN_ACTIVE = "manual_scan_fin_active";
	public static final String CLE_MANUAL_SCAN_FIN_ACTIVE_DEFAULT="1";
	// Mode de scan tournée
	public static final String CLE_TOURNEE_MODE_SCAN = "tournee_mode_scan";
	public static final String TOURNEE_MODE_SCAN_MANUAL = "0";
	public static final String TOURNEE_MODE_SCAN_AUTO = "1";
	/**
	 * getTourneeModeScan substitutes this value when the field is null and reports true only for
	 * TOURNEE_MODE_SCAN_AUTO, so any value other than "1" means manual.
	 */
	public static final String CLE_TOURNEE_MODE_SCAN_DEFAULT = TOURNEE_MODE_SCAN_MANUAL;
	// Mode de scan visite portage de repas
	public static final String CLE_PORTAGE_REPAS_MODE_SCAN = "portage_repas_scan_auto";
	public static final String PORTAGE_REPAS_MODE_SCAN_MANUAL = "0";
	public static final String PORTAGE_REPAS_MODE_SCAN_AUTO = "1";
	/**
	 * getPortageRepasModeScan applies the same null substitution and "1"-only rule to
	 * meal-delivery scanning.
	 */
	public static final String CLE_PORTAGE_REPAS_SCAN_DEFAULT = PORTAGE_REPAS_MODE_SCAN_MANUAL;

	// Messagerie inter-collègue
	public static final String CLE_ACTIVATION_MESSAGERIE_INTERCOLLEGUES="activation_messagerie_intercollegues";
	public static final String CLE_ACTIVATION_MESSAGERIE_INTERCOLLEGUES_DEFAULT="0";

	// Vérouillage du téléphone
	public static final String CLE_PHONE_LOCK="phone_lock";
	public static final String CLE_PHONE_LOCK_DEFAULT ="0";
	// actes pré coché
	public static final String CLE_ACTES_PRECOCHE="actes_precoche";
	public static final String CLE_ACTES_PRECOCHE_DEFAULT="1";

	// Liste blanche du vérouillage du téléphone
	public static final String CLE_PHONE_LOCK_WHITE_LIST="phone_lock_white_list";
	/**
	 * getPhoneLockWhiteList splits the stored value on ";", so this default yields four package
	 * names. An empty stored string yields a one-element array holding an empty string.
	 */
	public static final String CLE_PHONE_LOCK_WHITE_LIST_DEFAULT="com.android.phone;com.android.packageinstaller;com.android.incallui;com.android.contacts";
	// Edition des commentaires
	public static final String CLE_EDITION_COMMENTAIRE_ACTIVE="edition_commentaire_active";
	public static final String CLE_EDITION_COMMENTAIRE_ACTIVE_DEFAULT = "1";
	// Gestion des commentaires d'exception
	public static final String CLE_GERER_EXCEPTION_COMMENTAIRE="gerer_exception_commentaire";
	public static final String CLE_GERER_EXCEPTION_COMMENTAIRE_DEFAULT="0";

	// Droits serrure
	public static final String CLE_DROITS_SERRURE="droits_serrure";
	public static final String CLE_DROITS_SERRURE_DEFAULT="0";
	// Amplitude des droits serrure
	public static final String CLE_DROITS_SERRURE_AMPLITUDE="droits_serrure_amplitude";
	public static final String CLE_DROITS_SERRURE_AMPLITUDE_DEFAULT="30";
	// à quelle jour on remet à zero le compteur de donnée
	public static final String CLE_DAY_RESET_CONSO="day_reset_conso";
	/**
	 * The consumption getters parse with Integer.valueOf and have no fallback, so this "-1"
	 * default and any stored value must stay numeric. A null or non-numeric value makes them throw
	 * NumberFormatException.
	 */
	public static final String CLE_DAY_RESET_CONSO_DEFAULT="-1";
	// consommation de données maximale
	public static final String CLE_MAX_DATA_CONSO="max_data_conso";
	public static final String CLE_MAX_DATA_CONSO_DEFAULT="-1";
	// niveau de donnée à atteindre pour recevoir une alerte
	public static final String CLE_ALERTE_SEUIl_CONSO="alerte_seuil_conso";
	public static final String CLE_ALERTE_SEUIl_CONSO_DEFAULT="-1";

	// Localisation
	public static final String CLE_SEUIL_LOCATION="seuil_location";
	/**
	 * getSeuilLocation and getIntervalLocation fall back to these two defaults on any parse
	 * failure, including a null field.
	 */
	public static final String CLE_SEUIL_LOCATION_DEFAULT="20";
	public static final String CLE_INTERVAL_LOCATION="interval_location";
	public static final String CLE_INTERVAL_LOCATION_DEFAULT="120";

	// Activation des paramètres libres
	public static final String CLE_ACTIVER_PARAMETRES_LIBRES="parametre_libre";
	public static final String CLE_ACTIVER_PARAMETRES_LIBRES_DEFAULT="0";

	public static final String CLE_GUIDAGE_VOCAL="guidage_vocal";
	public static final String CLE_GUIDAGE_VOCAL_DEFAULT="0";

	public static final String CLE_AFFICHAGE_LAMPE_TORCHE="affichage_lampe_torche";
	public static final String CLE_AFFICHAGE_LAMPE_TOCHE_DEFAULT ="0";

	public static final String CLE_TC_ACTIVE="tc_active";
	public static final String CLE_TC_ACTIVE_DEFAULT="0";
	public static final String CLE_ACTES_ACTIVE="actes_active";
	public static final String CLE_ACTES_ACTIVE_DEFAULT="0";

	// Intervalle de sélection du planning prévisionnel
	public static final String CLE_INTERVAL_SELECTION_PLAN_PREVI= "interval_selection_plan_previ";
	public static final String CLE_INTERVAL_SELECTION_PLAN_PREVI_DEFAULT ="30";

	// Choix du planning non prévu
	public static final String CLE_PLANNING_NON_PREVU_CHOICE_ACTIVE = "planning_non_prevu_choice_active";
	public static final String CLE_PLANNING_NON_PREVU_CHOICE_ACTIVE_DEFAULT="0";

	public static final String CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES = "affich_heures_total_planifiees";
	public static final String CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES_DEFAULT="1";

	public static final String CLE_INTERDIT_DEMARRAGE_EN_AVANCE = "interdit_demarrage_en_avance";
	public static final String CLE_INTERDIT_DEMARRAGE_EN_AVANCE_DEFAULT="0";

	public static final String CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE = "delai_interdit_demarrage_en_avance";
	/**
	 * getDelaiInterditDemarrageEnAvance falls back to this 0 on any parse failure, including a
	 * null field.
	 */
	public static final String CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE_DEFAULT="0";

	public static final String CLE_TPS_AVANT_CLOTURE = "tps_avant_cloture";
	// valeur minimale du temps avant clôture
	public static final int TPS_AVANT_CLOTURE_MIN = 1;
	/**
	 * getTpsAvantCloture returns this 6 only when parsing fails. A parsed value below
	 * TPS_AVANT_CLOTURE_MIN is raised to 1 instead.
	 */
	public static final String CLE_TPS_AVANT_CLOTURE_DEFAULT="6";

	// affiche contact de la famille sur le détail d'un bénéficiare
	public static final String CLE_AFFICHE_CONTACT_FAMILLE = "affiche_contact_famille";
	public static final String CLE_AFFICHE_CONTACT_FAMILLE_DEFAULT = "0";

	// Affiche le contact de intervenants extérieurs sur le détail d'un bénéficiare
	public static final String CLE_AFFICHE_CONTACT_INTERV_EXT = "affiche_contact_interv_ext";
	public static final String CLE_AFFICHE_CONTACT_INTERV_EXT_DEFAULT = "0";

	// AFFICHE LE NUMERO DE TELEPHONE DU CONTACT FAMILLE
	public static final String CLE_AFFICHE_TEL_CONTACT_FAMILLE = "affiche_tel_contact_famille";
	public static final String CLE_AFFICHE_TEL_CONTACT_FAMILLE_DEFAULT = "1";
	// AFFICHE LE NUMERO DE TELEPHONE DU CONTACT INTERVENANT EXTERIEUR
	public static final String CLE_AFFICHE_TEL_CONTACT_INTERV_EXT = "affiche_tel_contact_interv_ext";
	public static final String CLE_AFFICHE_TEL_CONTACT_INTERV_EXT_DEFAULT = "1";
	// Activation de la durée minimale des plannings
	public static final String CLE_ACTIVE_DUREE_MIN_PLANNING = "active_duree_min_planning";
	public static final String CLE_ACTIVE_DUREE_MIN_PLANNING_DEFAULT="0";

	// Durée minimale des plannings
	public static final String CLE_DUREE_MIN_PLANNING = "duree_min_planning";
	public static final String CLE_DUREE_MIN_PLANNING_DEFAULT="0";
	// Affichage des PEC
	public static final String CLE_AFFICH_PEC = "affich_pec";
	public static final String CLE_AFFICH_PEC_DEFAULT="0";

	// Synthèse des miniforms
	public static final String CLE_SYNTHESE_MINIFORM = "synthese_miniform";
	public static final String CLE_SYNTHESE_MINIFORM_DEFAULT="0";

	// Visibilité des évaluateurs
	public static final String CLE_EVALUATEURS_VISIBLE = "evaluateurs_visible";
	public static final String CLE_EVALUATEURS_VISIBLE_DEFAULT="0";

	// Modes d'affichage
	public static final String CLE_MODE_AFFICHAGE_ACTE = "mode_affichage_actes";
	/**
	 * The three display-mode defaults are enum constants, not strings. The constructor stores
	 * their toString() in HASHMAP_CLE_DEFAULT, while the getters parse the stored value as an int
	 * and return the enum constant itself when parsing fails.
	 */
	public static final ClassActes.ModeAffichage CLE_MODE_AFFICHAGE_ACTE_DEFAULT= ClassActes.ModeAffichage.MODE_ACTE_TOUTE_ACTIVITE;

	public static final String CLE_MODE_AFFICHAGE_TC = "mode_affichage_tc";
	public static final ClassTransmissionCiblee.ModeAffichage CLE_MODE_AFFICHAGE_TC_DEFAULT= ClassTransmissionCiblee.ModeAffichage.MODE_TC_TOUTE_ACTIVITE;

	public static final String CLE_MODE_AFFICHAGE_PEC = "mode_affichage_pec";
	public static final ClassPEC.ModeAffichage CLE_MODE_AFFICHAGE_PEC_DEFAULT= ClassPEC.ModeAffichage.MODE_PEC_TOUTE_ACTIVITE;

	// Gestion de l'agenda
	public static final String ClE_DOME_AGENDA = "dome_agenda";
	public static final String ClE_DOME_AGENDA_NOTIFICATION = "dome_agenda_notification";
	// Gestion du cahier de vie
	public static final String ClE_DOME_CAHIER_VIE = "dome_cahier_vie";
	public static final String ClE_DOME_CAHIER_VIE_NOTIFICATION = "dome_cahier_vie_notification";
	// Gestion des documents
	public static final String ClE_DOME_DOCUMENTS = "dome_documents";
	public static final String ClE_DOME_DOCUMENTS_NOTIFICATION = "dome_documents_notification";
	// Gestion des contacts
	public static final String ClE_DOME_CONTACTS = "dome_contacts";
	public static final String ClE_DOME_CONTACTS_NOTIFICATION = "dome_contacts_notification";
	// Gestion des autonomie
	public static final String ClE_DOME_AUTONOMIE = "dome_autonomie";
	public static final String ClE_DOME_AUTONOMIE_NOTIFICATION = "dome_autonomie_notification";
	// Gestion des équipements
	public static final String ClE_DOME_EQUIPEMENT = "dome_equipement";
	public static final String ClE_DOME_EQUIPEMENT_NOTIFICATION = "dome_equipement_notification";
	// Gestion du parcours de vie
	public static final String ClE_DOME_PARCOURS_VIE = "dome_parcours_vie";
	public static final String ClE_DOME_PARCOURS_VIE_NOTIFICATION = "dome_parcours_vie_notification";

	/**
	 * The ClE_DOME_* button keys and their _NOTIFICATION counterparts all share these two defaults
	 * in HASHMAP_CLE_DEFAULT. The isShowDome getters compare CLE_DOME_BUTTON_DEFAULT with "1", so
	 * a button whose stored value cannot be parsed stays hidden.
	 */
	public static final String CLE_DOME_NOTIFICATION_DEFAULT = "0";
	public static final String CLE_DOME_BUTTON_DEFAULT = "0";

	// Evaluation simplifié
	public static final String ClE_DOME_EVALUATION_SIMPLIFIE = "dome_evaluation_simplifie";
	// Grille de repérage
	public static final String CLE_DOME_GRILLE_REPERAGE = "dome_grille_reperage";
	public static final String CLE_DOME_GRILLE_REPERAGE_NOTIFICATION = "dome_grille_reperage_notification";

	// Clé activation des tache
	public static final String CLE_ACTIVATION_TACHES="activation_taches";
	public static final String CLE_ACTIVATION_TACHES_DEFAULT="0";
	// Position GPS lors de l'horodatage NFC
	public static final String CLE_POS_GPS_HORODATAGE_NFC = "pos_gps_horodatage_nfc";
	public static final String CLE_POS_GPS_HORODATAGE_NFC_DEFAULT = "0";

	// Clé qui défini si les actes sont affichés avec l'heure ou le nom
	public static final String CLE_ACTES_HISTORIQUES_AFFICHES_HEURE="actes_affiche_heure";
	public static final String CLE_ACTES_HISTORIQUES_AFFICHES_HEURE_DEFAULT="0";
	public static final String CLE_ACTES_HISTORIQUES_AFFICHES_NOM="actes_affiche_nom";
	public static final String CLE_ACTES_HISTORIQUES_AFFICHES_NOM_DEFAULT="0";

	public static final String CLE_FICHE_MISSION_MULTIPLE = "ficheMissionMultiple";
	public static final String CLE_FICHE_MISSION_MULTIPLE_DEFAULT="1";

	// Durée de saisie du complément
	public static final String CLE_DUREE_SAISIE_COMPLEMENT="duree_saisie_complement";
	public static final String CLE_DUREE_SAISIE_COMPLEMENT_DEFAULT="60";
	public static final String CLE_METHODE_UTILISATION_COMPLEMENT_DEFAULT="1";

	public static final String CLE_SHOW_SCAN_BENEFICIAIRY="show_scan_beneficiary";
	public static final String CLE_SHOW_SCAN_BENEFICIAIRY_DEFAULT="0";

	public static final String CLE_CARTE_PRO_BACKGROUND="carte_pro_background";
	public static final String CLE_CARTE_PRO_BACKGROUND_DEFAULT="";
	public static final String CLE_CARTE_PRO_BACKGROUND_HASH="carte_pro_background_hash";
	public static final String CLE_CARTE_PRO_BACKGROUND_HASH_DEFAULT="";

	public static final String CLE_LOGO_HASH="logo_hash";
	public static final String CLE_LOGO_HASH_DEFAULT="";

	public static final String CLE_TEMPS_TRAJET_PAR_DEFAUT="temps_trajet_par_defaut";
	public static final String CLE_TEMPS_TRAJET_PAR_DEFAUT_DEFAUT="5";
	public static final String CLE_TEMPS_INTERVACATION_PAR_DEFAUT="temps_intervacation_par_defaut";
	public static final String CLE_TEMPS_INTERVACATION_PAR_DEFAUT_DEFAULT="5";
	public static final String CLE_TEMPS_MAX_INTERVACATION="temps_max_intervacation";
	public static final String CLE_TEMPS_MAX_INTERVACATION_DEFAULT="30";

	public static final String CLE_INTERVACATION_DURATION_EDIT_ENABLED="intervacation_duration_edit_enabled";
	public static final String CLE_INTERVACATION_DURATION_EDIT_ENABLED_DEFAULT="1";

	public static final String CLE_TRAJET_DURATION_EDIT_ENABLED="trajet_duration_edit_enabled";
	public static final String CLE_TRAJET_DURATION_EDIT_ENABLED_DEFAULT="1";

	public static final String CLE_NUM_TEL_AGENCE="num_tel_agence";
	public static final String CLE_NUM_TEL_AGENCE_DEFAULT="";

	public static final String CLE_UTIL_TG_FINANCEUR_POPUP="util_tg_financeur_popup";
	public static final String CLE_UTIL_TG_FINANCEUR_POPUP_DEFAULT="0";

	public static final String CLE_OBLIGATE_READ_MESSAGE="obligate_read_message";
	public static final String CLE_OBLIGATE_READ_MESSAGE_DEFAULT="0";

	public static final String CLE_ACTIVE_BIP_MESSAGE="active_bip_message";
	public static final String CLE_ACTIVE_BIP_MESSAGE_DEFAULT="1";

	// Synchronisation de tous les usagers
	public static final String CLE_SYNCHRO_ALL_USAGERS = "synchro_all_usagers";
	public static final String CLE_SYNCHRO_ALL_USAGERS_DEFAULT="0";

	// Options de synchronisation par secteur
	public static final int SECTEUR_OPTIONS_NON_ACTIF = -1;
	/**
	 * These are the sector options returned by getSynchroSecteurUsager and
	 * getSynchroSecteurSalarie. Both return SECTEUR_OPTIONS_NON_ACTIF (-1) whenever their enabling
	 * flag is off.
	 */
	public static final int SECTEUR_OPTIONS_ALL = 0;
	public static final int SECTEUR_OPTIONS_SECTEUR_SALARIE = 1;
	public static final int SECTEUR_OPTIONS_CUSTOM_LIST = 2;

	// Secteur de synchronisation des usagers
	public static final String CLE_SYNCHRO_SECTEUR = "synchro_secteur";
	/**
	 * Kept as the string "-1" so it fits the string map, and is parsed back by Integer.parseInt in
	 * the sector getters.
	 */
	public static final String CLE_SYNCHRO_SECTEUR_DEFAULT=String.valueOf(SECTEUR_OPTIONS_NON_ACTIF);

	// Secteur de synchronisation des salariés
	public static final String CLE_SYNCHRO_SECTEUR_SALARIE = "synchro_secteur_salarie";
	public static final String CLE_SYNCHRO_SECTEUR_SALARIE_DEFAULT=String.valueOf(SECTEUR_OPTIONS_NON_ACTIF);


	// Autocorrection du nom sur le format des usagers
	public static final String CLE_AUTOCORRECTION_USAGER_ACTIVE = "autocorrection_usager_active";
	public static final String CLE_AUTOCORRECTION_USAGER_ACTIVE_DEFAULT= "0";

	// Valeur permetant d'afficher les commentaires operationnels
	public static final String CLE_AFFICHE_COMMENTAIRES_OPERATIONNELS = "affich_commentaires_operationnels";
	public static final String CLE_AFFICHE_COMMENTAIRES_OPERATIONNELS_DEFAULT= "0";
	// Valeur permetant d'afficher les fiche mission
	public static final String CLE_AFFICHE_FICHE_MISSION = "affich_fiche_mission";
	public static final String CLE_AFFICHE_FICHE_MISSION_DEFAULT= "0";

	public static final String CLE_NUM_TEL_DATI="num_tel_dati";
	public static final String CLE_NUM_TEL_DATI_DEFAULT="";
	public static final String CLE_NUM_TEL_DATI2="num_tel_dati2";
	public static final String CLE_NUM_TEL_DATI2_DEFAULT="";

	// Activation du dossier infirmier
	public static final String CLE_DOSSIER_INFIRMIER_ACTIVE = "dossier_infirmier_active";
	public static final String CLE_DOSSIER_INFIRMIER_ACTIVE_DEFAULT= "0";

	// Activer la définition des plages horaires spécifiques
	public static final String CLE_HEURES_CONTIGUES_ACTIVE = "heures_contigues_active";
	public static final String CLE_HEURES_CONTIGUES_ACTIVE_DEFAULT= "0";

	// Définir l'heure de début en seconder des plage horaires spécifiques
	public static final String CLE_HEURES_CONTIGUES_DEBUT = "heures_contigues_debut";
	// définir par defaut à 20h00
	public static final String CLE_HEURES_CONTIGUES_DEBUT_DEFAULT= "72000";
	// Définir la durée des plage horaires spécifiques
	public static final String CLE_HEURES_CONTIGUES_DUREE = "heures_contigues_duree";
	// définir par defaut à 10h00
	public static final String CLE_HEURES_CONTIGUES_DUREE_DEFAULT= "36000";

	public static final String CLE_ENABLE_BLUETOOTH="enable_bluetooth";
	public static final String CLE_ENABLE_BLUETOOTH_DEFAULT="0";

	//Clé de renommage de la transmission actions
	public static final String CLE_RENAME_TC_ACTION = "rename_transmission_ciblee_action";
	public static final String CLE_RENAME_TC_ACTION_DEFAULT = "Actions";

	//Clé de renommage de la transmission résultat
	public static final String CLE_RENAME_TC_RESULT = "rename_transmission_ciblee_result";
	public static final String CLE_RENAME_TC_RESULT_DEFAULT = "Résultat";

	//Clé de renommage de la transmission donnees
	public static final String CLE_RENAME_TC_DATA = "rename_transmission_ciblee_data";
	public static final String CLE_RENAME_TC_DATA_DEFAULT = "Données";

	//Clé de renommage de la transmission ciblée
	public static final String CLE_RENAME_TC = "rename_transmission_ciblee";
	public static final String CLE_RENAME_TC_DEFAULT = "Transmissions ciblées";

	// Pré-cochage des tâches
	public static final String CLE_TACHES_PRECOCHE="activate_tache_to_do";
	public static final String CLE_TACHES_PRECOCHE_DEFAULT="0";

	/**
	 * Each String field from here on is named exactly like its key's string value; for example,
	 * CLE_DELAI_AV_SONNERIE is "delai_av_sonnerie". setParameterByCleValeur finds the field by
	 * that name through reflection. If a field or key is renamed without the other, saved or
	 * pushed values reach the database but not memory.
	 */
	private String delai_av_sonnerie = null;
	private String nom_fichier_logo = null;
	private String num_tel_dati = null;
	private String num_tel_dati2 = null;

	private String appels_bloques = null;
	private String nb_jour_filtre = null;
	private String affich_commentaires1 = null;
	private String affich_commentaires2 = null;
	private String affich_tel_domicile = null;
	private String affich_tel_mobile = null;
	private String affich_tel_travail = null;
	private String affich_pictos = null;
	private String affich_commentaires_acces = null;
	private String affich_adresse = null;
	private String affich_navigation = null;
	private String affich_carte = null;
	private String nb_jour_refus = null;
	private String nb_jour_refus_limite = null;
	private String nb_jour_affiche = null;
	private String alerte_sonnerie_active = null;
	private String alerte_rappel_active = null;
	private String code_verrouillage = null;
	private String code_verrouillage_active = null;
	private String tournee_active = null;
	private String portage_repas_affichage = null;
	private String manual_scan_debut_active = null;
	private String manual_scan_fin_active = null;
	private String tournee_mode_scan = null;
	private String portage_repas_scan_auto = null;
	private String activation_messagerie_intercollegues = null;
	private String phone_lock = null;
	private String actes_precoche = null;
	private String phone_lock_white_list = null;
	private String edition_commentaire_active = null;
	private String droits_serrure = null;
	private String droits_serrure_amplitude = null;
	private String day_reset_conso = null;
	private String max_data_conso = null;
	private String alerte_seuil_conso = null;
	private String gerer_exception_commentaire = null;
	private String seuil_location = null;
	private String interval_location = null;
	private String show_scan_beneficiary= null;
	private String duree_saisie_complement = null;
	@SuppressWarnings("unused")
	private final String temps_complementaire_active = null;

	private String daxium_user   = null;
	private String daxium_password   = null;
	private String daxium_societe  = null;
	private String last_syncrhonisation_date = null;

	private String tc_active = null;
	private String actes_active = null;
	private String num_tel_agence = null;
	private String util_tg_financeur_popup = null;
	private String logo_hash = null;
	private String carte_pro_background = null;
	private String carte_pro_background_hash = null;
	private String affich_commentaires_operationnels = null;
	private String affich_fiche_mission = null;
	private String autocorrection_usager_active = null;
	private String dossier_infirmier_active = null;
	private String heures_contigues_active = null;
	private String heures_contigues_debut = null; // heure début en secondes
	private String heures_contigues_duree = null; // durée en secondes
	private String intervacation_duration_edit_enabled = null;
	private String trajet_duration_edit_enabled = null;
	private String obligate_read_message = null;
	private String active_bip_message = null;

	private String contact_externe_visible = null;
	private String temps_trajet_par_defaut= null;
	private String temps_max_intervacation = null;
	private String temps_intervacation_par_defaut= null;
	private String duree_validite_constantes = null;
	private String synchro_all_usagers= null;
	private String affich_heures_total_planifiees= null;
	private String interdit_demarrage_en_avance= null;
	private String affiche_contact_famille= null;
	private String affiche_contact_interv_ext= null;

	private String affiche_tel_contact_famille= null;
	private String affiche_tel_contact_interv_ext= null;
	private String synthese_miniform= null;

	//Clé de durée max de conservation
	private String duree_conservation_planning= null;
	private String duree_conservation_message= null;
	private String duree_conservation_usager= null;
	private String duree_conservation_miniform_input= null;

	private String evaluateurs_visible= null;
	private String affich_pec= null;
	private String delai_interdit_demarrage_en_avance= null;
	private String tps_avant_cloture= null;
	private String active_duree_min_planning= null;
	private String duree_min_planning= null;
	/**
	 * Read by getIntervalSelectionPlanPrevi, which clamps it to the range 0 to
	 * MAX_INTERVAL_SELECTION_PLAN_PREVI (45).
	 */
	private String interval_selection_plan_previ = null;
	private String planning_non_prevu_choice_active = null;

	private String ficheMissionMultiple= null;
	//affichage d'un actes
	private String mode_affichage_actes = null;
	private String mode_affichage_tc = null;
	private String mode_affichage_pec = null;
	// Intervalle max de sélection du planning prévisionnel
	private static final int MAX_INTERVAL_SELECTION_PLAN_PREVI = 45;

	// Activation utilisation de la lampe torche
	private String affichage_lampe_torche= null;
	// Cles DOME
	private String dome_grille_reperage = null;
	private String dome_grille_reperage_notification = null;
	private String dome_agenda = null;
	private String dome_agenda_notification = null;
	private String dome_cahier_vie = null;
	private String dome_cahier_vie_notification = null;
	private String dome_documents = null;
	private String dome_documents_notification = null;
	private String dome_contacts = null;
	private String dome_contacts_notification = null;
	private String dome_autonomie = null;
	private String dome_autonomie_notification = null;
	private String dome_equipement = null;
	private String dome_equipement_notification = null;
	private String dome_parcours_vie = null;
	private String dome_evaluation_simplifie = null;
	private String dome_parcours_vie_notification = null;

	/**
	 * Loaded from the parameters row rather than the key list, and changed through setMqttBroker,
	 * which persists the value before updating it.
	 */
	private String mqttBroker = null;

	// Guidage vocal
	private String guidage_vocal = null;

	//cle si les taches sont actives ou bien désactivé
	private String activation_taches = null;

	private String actes_affiche_heure = null;
	private String actes_affiche_nom = null;

	/**
	 * Loaded from the parameters row; setImei persists a new value before replacing it here.
	 */
	private String imei = null;

	// Activation du bluetooth
	private String enable_bluetooth = null;
	private String synchro_secteur = null;
	private String synchro_secteur_salarie = null;

	//Change les noms de transmission ciblée
	private String rename_transmission_ciblee = null;
	private String rename_transmission_ciblee_data = null;
	private String rename_transmission_ciblee_action = null;
	private String rename_transmission_ciblee_result = null;

	// Position GPS lors de l'horodatage NFC
	private String pos_gps_horodatage_nfc = null;

	//Active la possibilité de pré cocher les taches ou non
	private String activate_tache_to_do = null;

	//Active la possibilité d'activer les parametre libre
	private String parametre_libre = null;

	/**
	 * Acts as the whitelist for setPushParameters: a pushed key is stored only if it appears here.
	 * It includes CLE_IDENTIFIER, whose value matches the identifier field, so a pushed identifier
	 * updates the key list and the in-memory identifier used by getMqttClientHandle. For a new key
	 * to behave like the others, it needs an entry here, a field of the same name, a default in
	 * the constructor and a read in refreshDatasFromBDD.
	 */
	public static final String[] ALL_CLE = { CLE_DELAI_AV_SONNERIE,
			CLE_NOM_FICHIER_LOGO, CLE_NUM_TEL_DATI, CLE_NUM_TEL_DATI2,
			CLE_APPELS_BLOQUES, CLE_NB_JOUR_FILTRE_NOUVEAU,
			CLE_AFFICHE_COMMENTAIRE1, CLE_AFFICHE_COMMENTAIRE2,
			CLE_AFFICHE_TEL_DOMICILE, CLE_AFFICHE_TEL_MOBILE,
			CLE_AFFICHE_TEL_TRAVAIL, CLE_AFFICHE_PICTOS,
			CLE_AFFICHE_COMMENTAIRE_ACCES, CLE_AFFICHE_ADRESSE,
			CLE_AFFICHE_NAVIGATION, CLE_AFFICHE_CARTE, CLE_NB_JOUR_REFUS,
			CLE_NB_JOUR_REFUS_LIMITE, CLE_NB_JOUR_AFFICHE_ALERTE_PLANNING,
			CLE_ALERTE_SONNERIE_ACTIVE, CLE_ALERTE_RAPPEL_ACTIVE,
			CLE_IDENTIFIER, CLE_CODE_VERROUILLAGE, CLE_CODE_VERROUILLAGE_ACTIVE,
			CLE_TOURNEE_ACTIVE, CLE_PORTAGE_REPAS_AFFICHAGE,
			CLE_MANUAL_SCAN_DEBUT_ACTIVE, CLE_MANUAL_SCAN_FIN_ACTIVE,
			CLE_TOURNEE_MODE_SCAN, CLE_PORTAGE_REPAS_MODE_SCAN,
			CLE_ACTIVATION_MESSAGERIE_INTERCOLLEGUES, CLE_PHONE_LOCK,
			CLE_ACTES_PRECOCHE, CLE_PHONE_LOCK_WHITE_LIST,
			CLE_EDITION_COMMENTAIRE_ACTIVE, CLE_GERER_EXCEPTION_COMMENTAIRE,
			CLE_DROITS_SERRURE, CLE_DROITS_SERRURE_AMPLITUDE,
			CLE_DAY_RESET_CONSO, CLE_MAX_DATA_CONSO, CLE_ALERTE_SEUIl_CONSO,
			CLE_SEUIL_LOCATION, CLE_INTERVAL_LOCATION, CLE_SHOW_SCAN_BENEFICIAIRY,
			CLE_DUREE_SAISIE_COMPLEMENT, CLE_DAXIUM_USER, CLE_DAXIUM_PASSWORD,
			CLE_DAXIUM_SOCIETE, CLE_LAST_SYNCHRONISATION_DATE, CLE_TC_ACTIVE,
			CLE_ACTES_ACTIVE, CLE_NUM_TEL_AGENCE,
			CLE_UTIL_TG_FINANCEUR_POPUP, CLE_LOGO_HASH, CLE_CARTE_PRO_BACKGROUND,
            CLE_CARTE_PRO_BACKGROUND_HASH, CLE_AFFICHE_COMMENTAIRES_OPERATIONNELS, CLE_AFFICHE_FICHE_MISSION,
			CLE_AUTOCORRECTION_USAGER_ACTIVE, CLE_DOSSIER_INFIRMIER_ACTIVE,
			CLE_HEURES_CONTIGUES_ACTIVE, CLE_HEURES_CONTIGUES_DEBUT, CLE_HEURES_CONTIGUES_DUREE,
			CLE_INTERVACATION_DURATION_EDIT_ENABLED, CLE_TRAJET_DURATION_EDIT_ENABLED,
			CLE_OBLIGATE_READ_MESSAGE, CLE_ACTIVE_BIP_MESSAGE,
			CLE_CONTACT_EXTERNE_VISIBLE, CLE_DUREE_VALIDITE_CONSTANTES,
			CLE_DUREE_CONSERVATION_PLANNING, CLE_DUREE_CONSERVATION_MESSAGE,CLE_DUREE_CONSERVATION_USAGER,
			CLE_DUREE_CONSERVATION_MINIFORM_INPUT, CLE_INTERVAL_SELECTION_PLAN_PREVI,
			CLE_PLANNING_NON_PREVU_CHOICE_ACTIVE, CLE_TEMPS_TRAJET_PAR_DEFAUT, CLE_TEMPS_MAX_INTERVACATION,
            CLE_TEMPS_INTERVACATION_PAR_DEFAUT, CLE_SYNCHRO_ALL_USAGERS, CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES,
            CLE_INTERDIT_DEMARRAGE_EN_AVANCE, CLE_AFFICHE_CONTACT_FAMILLE, CLE_AFFICHE_CONTACT_INTERV_EXT,
            CLE_AFFICHE_TEL_CONTACT_FAMILLE, CLE_AFFICHE_TEL_CONTACT_INTERV_EXT, CLE_SYNTHESE_MINIFORM, CLE_EVALUATEURS_VISIBLE,
            CLE_AFFICH_PEC, CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE, CLE_TPS_AVANT_CLOTURE,
            CLE_ACTIVE_DUREE_MIN_PLANNING, CLE_DUREE_MIN_PLANNING, CLE_FICHE_MISSION_MULTIPLE,
            CLE_MODE_AFFICHAGE_ACTE, CLE_MODE_AFFICHAGE_TC, CLE_MODE_AFFICHAGE_PEC,
            ClE_DOME_AGENDA ,ClE_DOME_AGENDA_NOTIFICATION,CLE_DOME_GRILLE_REPERAGE, CLE_DOME_GRILLE_REPERAGE_NOTIFICATION,
            ClE_DOME_CAHIER_VIE, ClE_DOME_EVALUATION_SIMPLIFIE, ClE_DOME_CAHIER_VIE_NOTIFICATION,
            ClE_DOME_DOCUMENTS, ClE_DOME_DOCUMENTS_NOTIFICATION, ClE_DOME_CONTACTS,
            ClE_DOME_CONTACTS_NOTIFICATION, ClE_DOME_AUTONOMIE, ClE_DOME_AUTONOMIE_NOTIFICATION,
            ClE_DOME_EQUIPEMENT, ClE_DOME_EQUIPEMENT_NOTIFICATION, ClE_DOME_PARCOURS_VIE,
            ClE_DOME_PARCOURS_VIE_NOTIFICATION, CLE_GUIDAGE_VOCAL, CLE_ACTIVATION_TACHES, CLE_AFFICHAGE_LAMPE_TORCHE,
            CLE_ACTES_HISTORIQUES_AFFICHES_HEURE,CLE_ACTES_HISTORIQUES_AFFICHES_NOM, CLE_ENABLE_BLUETOOTH,
            CLE_SYNCHRO_SECTEUR, CLE_SYNCHRO_SECTEUR_SALARIE,CLE_RENAME_TC, CLE_RENAME_TC_DATA,
            CLE_RENAME_TC_ACTION, CLE_RENAME_TC_RESULT, CLE_POS_GPS_HORODATAGE_NFC, CLE_TACHES_PRECOCHE, CLE_ACTIVER_PARAMETRES_LIBRES};

	/**
	 * Private, so getInstance is the only way to build an instance; the first getInstance call
	 * runs it under the class lock.
	 */
	private Parameters() {

		// utilise pour la sauvegarde des clé au parametre si non present
		// dans la base
		HASHMAP_CLE_DEFAULT = new HashMap<>();

		// The map must be filled before refreshDatasFromBDD below, which passes this instance into
		// each getValeurByCle lookup. getLastSynchronisationDate also reads its fallback date from
		// here.
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_ADRESSE, CLE_AFFICHE_ADRESSE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_CARTE, CLE_AFFICHE_CARTE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_COMMENTAIRE1, CLE_AFFICHE_COMMENTAIRE1_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_COMMENTAIRE2, CLE_AFFICHE_COMMENTAIRE2_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_COMMENTAIRE_ACCES, CLE_AFFICHE_COMMENTAIRE_ACCES_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_NAVIGATION, CLE_AFFICHE_NAVIGATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_PICTOS, CLE_AFFICHE_PICTOS_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_TEL_DOMICILE, CLE_AFFICHE_TEL_DOMICILE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_TEL_MOBILE, CLE_AFFICHE_TEL_MOBILE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_TEL_TRAVAIL, CLE_AFFICHE_TEL_TRAVAIL_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_APPELS_BLOQUES, CLE_APPELS_BLOQUES_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DELAI_AV_SONNERIE, CLE_DELAI_AV_SONNERIE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NB_JOUR_AFFICHE_ALERTE_PLANNING, CLE_NB_JOUR_AFFICHE_ALERTE_PLANNING_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NB_JOUR_FILTRE_NOUVEAU, CLE_NB_JOUR_FILTRE_NOUVEAU_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NB_JOUR_REFUS, CLE_NB_JOUR_REFUS_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NB_JOUR_REFUS_LIMITE, CLE_NB_JOUR_REFUS_LIMITE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NOM_FICHIER_LOGO, CLE_NOM_FICHIER_LOGO_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NUM_TEL_DATI, CLE_NUM_TEL_DATI_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_NUM_TEL_DATI2, CLE_NUM_TEL_DATI2_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ALERTE_SONNERIE_ACTIVE, CLE_ALERTE_SONNERIE_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ALERTE_RAPPEL_ACTIVE,CLE_ALERTE_RAPPEL_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_IDENTIFIER, CLE_IDENTIFIER_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_CODE_VERROUILLAGE,	CLE_CODE_VERROUILLAGE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_CODE_VERROUILLAGE_ACTIVE,CLE_CODE_VERROUILLAGE_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_TOURNEE_ACTIVE,	CLE_TOURNEE_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_PORTAGE_REPAS_AFFICHAGE, CLE_PORTAGE_REPAS_AFFICHAGE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_MANUAL_SCAN_DEBUT_ACTIVE,CLE_MANUAL_SCAN_DEBUT_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_MANUAL_SCAN_FIN_ACTIVE,CLE_MANUAL_SCAN_FIN_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_TOURNEE_MODE_SCAN,CLE_TOURNEE_MODE_SCAN_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_PORTAGE_REPAS_MODE_SCAN,CLE_PORTAGE_REPAS_SCAN_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTIVATION_MESSAGERIE_INTERCOLLEGUES,CLE_ACTIVATION_MESSAGERIE_INTERCOLLEGUES_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_PHONE_LOCK,CLE_PHONE_LOCK_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTES_PRECOCHE,CLE_ACTES_PRECOCHE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_PHONE_LOCK_WHITE_LIST,CLE_PHONE_LOCK_WHITE_LIST_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_EDITION_COMMENTAIRE_ACTIVE,CLE_EDITION_COMMENTAIRE_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DROITS_SERRURE,CLE_DROITS_SERRURE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DROITS_SERRURE_AMPLITUDE,CLE_DROITS_SERRURE_AMPLITUDE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DAY_RESET_CONSO,CLE_DAY_RESET_CONSO_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_MAX_DATA_CONSO,CLE_MAX_DATA_CONSO_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ALERTE_SEUIl_CONSO,CLE_ALERTE_SEUIl_CONSO_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_GERER_EXCEPTION_COMMENTAIRE,CLE_GERER_EXCEPTION_COMMENTAIRE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_SEUIL_LOCATION,CLE_SEUIL_LOCATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_INTERVAL_LOCATION,CLE_INTERVAL_LOCATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_SHOW_SCAN_BENEFICIAIRY,CLE_SHOW_SCAN_BENEFICIAIRY_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_SAISIE_COMPLEMENT, CLE_DUREE_SAISIE_COMPLEMENT_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_DAXIUM_USER, CLE_DAXIUM_USER_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DAXIUM_PASSWORD, CLE_DAXIUM_PASSWORD_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DAXIUM_SOCIETE, CLE_DAXIUM_SOCIETE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_LAST_SYNCHRONISATION_DATE, CLE_LAST_SYNCHRONISATION_DATE_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_TC_ACTIVE, CLE_TC_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTES_ACTIVE, CLE_ACTES_ACTIVE_DEFAULT);
		
		HASHMAP_CLE_DEFAULT.put(CLE_NUM_TEL_AGENCE, CLE_NUM_TEL_AGENCE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_UTIL_TG_FINANCEUR_POPUP, CLE_UTIL_TG_FINANCEUR_POPUP_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_LOGO_HASH, CLE_LOGO_HASH_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_CARTE_PRO_BACKGROUND, CLE_CARTE_PRO_BACKGROUND_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_CARTE_PRO_BACKGROUND_HASH, CLE_CARTE_PRO_BACKGROUND_HASH_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_COMMENTAIRES_OPERATIONNELS, CLE_AFFICHE_COMMENTAIRES_OPERATIONNELS_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_FICHE_MISSION, CLE_AFFICHE_FICHE_MISSION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AUTOCORRECTION_USAGER_ACTIVE, CLE_AUTOCORRECTION_USAGER_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DOSSIER_INFIRMIER_ACTIVE, CLE_DOSSIER_INFIRMIER_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_HEURES_CONTIGUES_ACTIVE, CLE_HEURES_CONTIGUES_ACTIVE_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_HEURES_CONTIGUES_DEBUT, CLE_HEURES_CONTIGUES_DEBUT_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_HEURES_CONTIGUES_DUREE, CLE_HEURES_CONTIGUES_DUREE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_TRAJET_DURATION_EDIT_ENABLED, CLE_TRAJET_DURATION_EDIT_ENABLED_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_INTERVACATION_DURATION_EDIT_ENABLED, CLE_INTERVACATION_DURATION_EDIT_ENABLED_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_OBLIGATE_READ_MESSAGE, CLE_OBLIGATE_READ_MESSAGE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTIVE_BIP_MESSAGE, CLE_ACTIVE_BIP_MESSAGE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_CONTACT_EXTERNE_VISIBLE, CLE_CONTACT_EXTERNE_VISIBLE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_VALIDITE_CONSTANTES, CLE_DUREE_VALIDITE_CONSTANTES_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_CONSERVATION_PLANNING, CLE_DUREE_CONSERVATION_PLANNING_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_CONSERVATION_MESSAGE, CLE_DUREE_CONSERVATION_MESSAGE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_CONSERVATION_USAGER, CLE_DUREE_CONSERVATION_USAGER_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_INTERVAL_SELECTION_PLAN_PREVI, CLE_INTERVAL_SELECTION_PLAN_PREVI_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_PLANNING_NON_PREVU_CHOICE_ACTIVE,CLE_PLANNING_NON_PREVU_CHOICE_ACTIVE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_TEMPS_TRAJET_PAR_DEFAUT,CLE_TEMPS_TRAJET_PAR_DEFAUT_DEFAUT);
		HASHMAP_CLE_DEFAULT.put(CLE_TEMPS_INTERVACATION_PAR_DEFAUT,CLE_TEMPS_INTERVACATION_PAR_DEFAUT_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_TEMPS_MAX_INTERVACATION,CLE_TEMPS_MAX_INTERVACATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_SYNCHRO_ALL_USAGERS,CLE_SYNCHRO_ALL_USAGERS_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES,CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_INTERDIT_DEMARRAGE_EN_AVANCE, CLE_INTERDIT_DEMARRAGE_EN_AVANCE_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_CONTACT_FAMILLE,CLE_AFFICHE_CONTACT_FAMILLE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_CONTACT_INTERV_EXT,CLE_AFFICHE_CONTACT_INTERV_EXT_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_TEL_CONTACT_FAMILLE, CLE_AFFICHE_TEL_CONTACT_FAMILLE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHE_TEL_CONTACT_INTERV_EXT, CLE_AFFICHE_TEL_CONTACT_INTERV_EXT_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_SYNTHESE_MINIFORM,CLE_SYNTHESE_MINIFORM_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_EVALUATEURS_VISIBLE, CLE_EVALUATEURS_VISIBLE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICH_PEC,CLE_AFFICH_PEC_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE,CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_TPS_AVANT_CLOTURE,CLE_TPS_AVANT_CLOTURE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTIVE_DUREE_MIN_PLANNING,CLE_ACTIVE_DUREE_MIN_PLANNING_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_MIN_PLANNING,CLE_DUREE_MIN_PLANNING_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_FICHE_MISSION_MULTIPLE,CLE_FICHE_MISSION_MULTIPLE_DEFAULT);

		// toString() converts each enum default to a String so it fits the map's value type; the
		// stored text is whatever that enum's toString returns.
		HASHMAP_CLE_DEFAULT.put(CLE_MODE_AFFICHAGE_ACTE,CLE_MODE_AFFICHAGE_ACTE_DEFAULT.toString());
		HASHMAP_CLE_DEFAULT.put(CLE_MODE_AFFICHAGE_TC,CLE_MODE_AFFICHAGE_TC_DEFAULT.toString());
		HASHMAP_CLE_DEFAULT.put(CLE_MODE_AFFICHAGE_PEC,CLE_MODE_AFFICHAGE_PEC_DEFAULT.toString());

		HASHMAP_CLE_DEFAULT.put(ClE_DOME_AGENDA,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_CAHIER_VIE,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_DOCUMENTS,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_CONTACTS,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_AUTONOMIE,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_EQUIPEMENT,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_PARCOURS_VIE,CLE_DOME_BUTTON_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_EVALUATION_SIMPLIFIE,CLE_DOME_BUTTON_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_DOME_GRILLE_REPERAGE,CLE_DOME_BUTTON_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(ClE_DOME_AGENDA_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_CAHIER_VIE_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_DOCUMENTS_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_CONTACTS_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_AUTONOMIE_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_EQUIPEMENT_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(ClE_DOME_PARCOURS_VIE_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_DOME_GRILLE_REPERAGE_NOTIFICATION,CLE_DOME_NOTIFICATION_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_DUREE_CONSERVATION_MINIFORM_INPUT, CLE_DUREE_CONSERVATION_MINIFORM_INPUT_DEFALUT);
		HASHMAP_CLE_DEFAULT.put(CLE_GUIDAGE_VOCAL, CLE_GUIDAGE_VOCAL_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_ACTIVATION_TACHES, CLE_ACTIVATION_TACHES_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_AFFICHAGE_LAMPE_TORCHE, CLE_AFFICHAGE_LAMPE_TOCHE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTES_HISTORIQUES_AFFICHES_HEURE, CLE_ACTES_HISTORIQUES_AFFICHES_HEURE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTES_HISTORIQUES_AFFICHES_NOM, CLE_ACTES_HISTORIQUES_AFFICHES_NOM_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_ENABLE_BLUETOOTH,CLE_ENABLE_BLUETOOTH_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_SYNCHRO_SECTEUR,CLE_SYNCHRO_SECTEUR_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_SYNCHRO_SECTEUR_SALARIE,CLE_SYNCHRO_SECTEUR_SALARIE_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_RENAME_TC,CLE_RENAME_TC_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_RENAME_TC_ACTION,CLE_RENAME_TC_ACTION_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_RENAME_TC_DATA,CLE_RENAME_TC_DATA_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_RENAME_TC_RESULT,CLE_RENAME_TC_RESULT_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_POS_GPS_HORODATAGE_NFC,CLE_POS_GPS_HORODATAGE_NFC_DEFAULT);

		HASHMAP_CLE_DEFAULT.put(CLE_TACHES_PRECOCHE, CLE_TACHES_PRECOCHE_DEFAULT);
		HASHMAP_CLE_DEFAULT.put(CLE_ACTIVER_PARAMETRES_LIBRES, CLE_ACTIVER_PARAMETRES_LIBRES_DEFAULT);

		// Last step of construction: it loads both stores into the fields, so the singleton is
		// populated as soon as getInstance returns it.
		refreshDatasFromBDD();

	}

	/**
	 * The value is static rather than per instance, and -1 means no ring is pending. hasNoPopup
	 * treats any value above 0 as an alert waiting to be shown. The value is not persisted.
	 */
	private static long sonnerie_pour_planprevi = -1;
	private static long last_push_time = 0;


	public boolean isRegistrationStarted() {return registrationStarted;	}

	/**
	 * Persists the flag first and updates memory only when the datasource reports at least one row
	 * changed. A failed write keeps the old in-memory value, and no error reaches the caller.
	 */
	public void setRegistrationStarted(boolean registrationStarted) {

		final ClassParametersDataSource datasourceParameter = new ClassParametersDataSource();
		final boolean updateIsOk;
		datasourceParameter.open();
		updateIsOk = datasourceParameter.setRegistrationStarted(registrationStarted) >= 1;
		datasourceParameter.close();
		if (updateIsOk) {
			this.registrationStarted = registrationStarted;
		}
	}

	/**
	 * Hides the zip-list steps while the device has no ack id. With getAckId() <= 0,
	 * LIST_OF_ZIP_DOWNLOADED and LIST_OF_ZIP_RETRIEVED are reported as NOT_REGISTERED and every
	 * other step is returned unchanged. The stored field itself is not modified.
	 */
	public ClassParameters.RegistrationStep getRegistrationStep() {

        if(this.getAckId() <=0) {
            switch (registrationStep) {
                case LIST_OF_ZIP_DOWNLOADED:
                case LIST_OF_ZIP_RETRIEVED:
                    return ClassParameters.RegistrationStep.NOT_REGISTERED;
                default:
                    return registrationStep;
            }
        } else {
            return registrationStep;
        }

	}

	/**
	 * Follows the same persist-then-cache pattern as setRegistrationStarted. A zip step written
	 * here still reads as NOT_REGISTERED through getRegistrationStep until an ack id is stored.
	 */
	public void setRegistrationStep(@NonNull final ClassParameters.RegistrationStep registrationStep) {

		final ClassParametersDataSource datasourceParameter = new ClassParametersDataSource();
		final boolean updateIsOk;
		datasourceParameter.open();
		updateIsOk = datasourceParameter.setRegistrationStep(registrationStep) >= 1;
		datasourceParameter.close();
		if (updateIsOk) {
			this.registrationStep = registrationStep;
		}
	}

	public ClassParameters.RegistrationMqttStep getMqttRegistrationStep() {
		return registrationMqttStep;
	}

	/**
	 * Follows the same persist-then-cache pattern. getMqttRegistrationStep returns the field as
	 * stored, with no ack-id filtering.
	 */
	public void setMqttRegistrationStep(final ClassParameters.RegistrationMqttStep registrationStep) {

		final ClassParametersDataSource datasourceParameter = new ClassParametersDataSource();
		final boolean updateIsOk;
		datasourceParameter.open();
		updateIsOk = datasourceParameter.setRegistrationMqttStep(registrationStep) >= 1;
		datasourceParameter.close();
		if (updateIsOk) {
			registrationMqttStep = registrationStep;
		}
	}

	/**
	 * Returns 300000 when the stored value is null or not a long. Any parsed value, including 0 or
	 * a negative number, is returned unchanged.
	 */
	public long getDureeValiditeConstantes(){
		long l=300000;
		try {
			l=Long.parseLong(duree_validite_constantes);

		} catch (final Exception e) {
			//valeur par défaut que l'on ne vas pas changer
		}
		return l;
	}

	/**
	 * Parses the stored value, falls back to CLE_DUREE_CONSERVATION_PLANNING_DEFAULT (120) on any
	 * exception, then raises the result to at least 3. For example, "1" gives 3, "abc" gives 120
	 * and "45" gives 45.
	 */
	public int getDureeConservationPlanning(){

		int i;
		try {
			i=Integer.parseInt(duree_conservation_planning);

		} catch (final Exception e) {
			i=Integer.parseInt(CLE_DUREE_CONSERVATION_PLANNING_DEFAULT);
		}

		i=Math.max(MIN_DUREE_CONSERVATION_PLANNING, i);
		return i;
	}

	/**
	 * Applies the same parse, fallback and floor steps as getDureeConservationPlanning, using the
	 * message key and MIN_DUREE_CONSERVATION_MESSAGE.
	 */
	public int getDureeConservationMessage(){

		int i;
		try {
			i=Integer.parseInt(duree_conservation_message);

		} catch (final Exception e) {
			i=Integer.parseInt(CLE_DUREE_CONSERVATION_MESSAGE_DEFAULT);
		}

		i=Math.max(MIN_DUREE_CONSERVATION_MESSAGE, i);

		return i;
	}

	/**
	 * Applies the same parse, fallback and floor steps, using the user key and
	 * MIN_DUREE_CONSERVATION_USAGER.
	 */
	public int getDureeConservationUsager(){

		int i;
		try {
			i=Integer.parseInt(duree_conservation_usager);

		} catch (final Exception e) {
			i=Integer.parseInt(CLE_DUREE_CONSERVATION_USAGER_DEFAULT);
		}

		i=Math.max(MIN_DUREE_CONSERVATION_USAGER, i);

		return i;
	}


	/**
	 * Unparseable values become 0, and the value is then clamped to the range 0 to 45. For
	 * example, "60" gives 45, "-5" gives 0 and "30" gives 30.
	 */
	public int getIntervalSelectionPlanPrevi(){
		int intervalValue = 0;
		try {
			intervalValue = Integer.parseInt(interval_selection_plan_previ);
		} catch (final Exception e) {
			// Ignore
		}
		return Math.min(Math.max(0, intervalValue), MAX_INTERVAL_SELECTION_PLAN_PREVI);
	}

	/**
	 * A null or non-numeric value makes parseInt throw NumberFormatException, which gives false.
	 * "01" parses to 1, so it gives true.
	 */
	public boolean getPlanninNonPrevuChoiceActive() {
		try {
			return Integer.parseInt(planning_non_prevu_choice_active) == 1;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Reloads every field from the database under the same class lock that getInstance uses, so a
	 * reload cannot overlap creation of the singleton. It returns the singleton so calls can be
	 * chained.
	 */
	public Parameters resetParam(final Context context) {
		synchronized (Parameters.class) {
			refreshDatasFromBDD();
		}
		return instance;
	}

	public boolean isLogged() {
		return isLogged;
	}

	/**
	 * isLogged exists only in memory: it is never written to the database and refreshDatasFromBDD
	 * does not reset it.
	 */
	public void setIsLogged(final boolean isLogged) {
		this.isLogged = isLogged;
	}

	// Reset la totalité des variables du singleton depuis la base de données
	private void refreshDatasFromBDD() {

		// The parameters datasource is closed before the list datasource is opened. The list
		// datasource then stays open across all the getValeurByCle calls and is closed once at the
		// end.
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		// par is used below without a null check, so this method needs the parameters row to
		// exist.
		final ClassParameters par = datasourceparameter.getParameters();
		datasourceparameter.close();

		final ClassListeParametreDataSource datasourcelp = new ClassListeParametreDataSource();
		datasourcelp.open();

		// remplissage des clés
		identifier = par.getIdentifier();
		// Strips the trailing "DataPush/" but keeps the slash before it. "/DataPush/" is 10
		// characters and only 9 are removed, so "base/DataPush/" becomes "base/", which
		// getPlatformUrlWithDataPush can rebuild by appending "DataPush/". A URL without that
		// suffix is kept as is.
		if (par.getPlatformUrl().endsWith("/DataPush/")) {
			platformUrl = par.getPlatformUrl().substring(0, par.getPlatformUrl().length() - 9);
		} else {
			platformUrl = par.getPlatformUrl();
		}
		codeService = par.getCodeService();
		sender_ids = par.getSender_ids();
		// registered and ack_id both come from getAckId. isRegistered, getStatusOnServer,
		// getStatusTelephone, getRegistrationStep and getMqttClientHandle all read ack_id for
		// their registration checks.
		registered = par.getAckId();
		registeredMessage = par.getRegisteredMessage();
		ack_id = par.getAckId();
		planning_update = par.getPlanningUpdate();
		message_update = par.getMessageUpdate();
		usim = par.getUsim();
		mqttBroker= par.getMqttBroker();
		imei= par.getImei();
		usim_sync = par.getUsimSync();
		// The row stores this flag as a number, and any value above 0 counts as running.
		datiEnCours = par.getDatiRunning() > 0;
		status_telephone = par.getStatusTelephone();
		status_on_server = par.getStatusOnServer();
		registrationStep =par.getRegistrationStep();
		registrationMqttStep =par.getRegistrationMqttStep();
		// sms_update, batterie and isLogged are not touched by this method, so a reload keeps
		// their in-memory values.
		registrationStarted =par.isRegistrationStarted();

		// From here, each list-backed field is read by its key. A field updated by pushes must
		// also have its key listed in ALL_CLE.
		contact_externe_visible = datasourcelp.getValeurByCle(CLE_CONTACT_EXTERNE_VISIBLE, this);
		delai_av_sonnerie = datasourcelp.getValeurByCle(CLE_DELAI_AV_SONNERIE, this);
		nom_fichier_logo = datasourcelp.getValeurByCle(CLE_NOM_FICHIER_LOGO, this);
		num_tel_dati = datasourcelp.getValeurByCle(CLE_NUM_TEL_DATI, this);
		num_tel_dati2 = datasourcelp.getValeurByCle(CLE_NUM_TEL_DATI2, this);
		appels_bloques = datasourcelp.getValeurByCle(CLE_APPELS_BLOQUES, this);
		nb_jour_filtre = datasourcelp.getValeurByCle(CLE_NB_JOUR_FILTRE_NOUVEAU, this);
		affich_commentaires1 = datasourcelp.getValeurByCle(CLE_AFFICHE_COMMENTAIRE1, this);
		affich_commentaires2 = datasourcelp.getValeurByCle(CLE_AFFICHE_COMMENTAIRE2, this);
		affich_tel_domicile = datasourcelp.getValeurByCle(CLE_AFFICHE_TEL_DOMICILE, this);
		affich_tel_mobile = datasourcelp.getValeurByCle(CLE_AFFICHE_TEL_MOBILE, this);
		affich_tel_travail = datasourcelp.getValeurByCle(CLE_AFFICHE_TEL_TRAVAIL, this);
		affich_pictos = datasourcelp.getValeurByCle(CLE_AFFICHE_PICTOS, this);
		affich_commentaires_acces = datasourcelp.getValeurByCle(CLE_AFFICHE_COMMENTAIRE_ACCES, this);
		affich_adresse = datasourcelp.getValeurByCle(CLE_AFFICHE_ADRESSE, this);
		affich_navigation = datasourcelp.getValeurByCle(CLE_AFFICHE_NAVIGATION, this);
		affich_carte = datasourcelp.getValeurByCle(CLE_AFFICHE_CARTE, this);
		nb_jour_refus = datasourcelp.getValeurByCle(CLE_NB_JOUR_REFUS, this);
		nb_jour_refus_limite = datasourcelp.getValeurByCle(CLE_NB_JOUR_REFUS_LIMITE, this);
		nb_jour_affiche = datasourcelp.getValeurByCle(CLE_NB_JOUR_AFFICHE_ALERTE_PLANNING, this);
		alerte_sonnerie_active = datasourcelp.getValeurByCle(CLE_ALERTE_SONNERIE_ACTIVE, this);
		alerte_rappel_active = datasourcelp.getValeurByCle(CLE_ALERTE_RAPPEL_ACTIVE, this);
		code_verrouillage = datasourcelp.getValeurByCle(CLE_CODE_VERROUILLAGE, this);
		code_verrouillage_active = datasourcelp.getValeurByCle(CLE_CODE_VERROUILLAGE_ACTIVE, this);
		tournee_active = datasourcelp.getValeurByCle(CLE_TOURNEE_ACTIVE, this);
		portage_repas_affichage = datasourcelp.getValeurByCle(CLE_PORTAGE_REPAS_AFFICHAGE, this);
		manual_scan_debut_active = datasourcelp.getValeurByCle(CLE_MANUAL_SCAN_DEBUT_ACTIVE, this);
		manual_scan_fin_active = datasourcelp.getValeurByCle(CLE_MANUAL_SCAN_FIN_ACTIVE, this);
		tournee_mode_scan = datasourcelp.getValeurByCle(CLE_TOURNEE_MODE_SCAN, this);
		portage_repas_scan_auto = datasourcelp.getValeurByCle(CLE_PORTAGE_REPAS_MODE_SCAN, this);
		activation_messagerie_intercollegues = datasourcelp.getValeurByCle(CLE_ACTIVATION_MESSAGERIE_INTERCOLLEGUES, this);
		phone_lock = datasourcelp.getValeurByCle(CLE_PHONE_LOCK, this);
		actes_precoche = datasourcelp.getValeurByCle(CLE_ACTES_PRECOCHE, this);
		phone_lock_white_list =datasourcelp.getValeurByCle(CLE_PHONE_LOCK_WHITE_LIST, this);
		edition_commentaire_active =datasourcelp.getValeurByCle(CLE_EDITION_COMMENTAIRE_ACTIVE, this);
		day_reset_conso =datasourcelp.getValeurByCle(CLE_DAY_RESET_CONSO, this);
		max_data_conso =datasourcelp.getValeurByCle(CLE_MAX_DATA_CONSO, this);
		alerte_seuil_conso =datasourcelp.getValeurByCle(CLE_ALERTE_SEUIl_CONSO, this);
		droits_serrure =datasourcelp.getValeurByCle(CLE_DROITS_SERRURE, this);
		droits_serrure_amplitude =datasourcelp.getValeurByCle(CLE_DROITS_SERRURE_AMPLITUDE, this);
		gerer_exception_commentaire =datasourcelp.getValeurByCle(CLE_GERER_EXCEPTION_COMMENTAIRE, this);
		seuil_location =datasourcelp.getValeurByCle(CLE_SEUIL_LOCATION, this);
		interval_location =datasourcelp.getValeurByCle(CLE_INTERVAL_LOCATION, this);
		show_scan_beneficiary =datasourcelp.getValeurByCle(CLE_SHOW_SCAN_BENEFICIAIRY, this);
		duree_saisie_complement =datasourcelp.getValeurByCle(CLE_DUREE_SAISIE_COMPLEMENT, this);

		daxium_user =datasourcelp.getValeurByCle(CLE_DAXIUM_USER, this);
		daxium_password =datasourcelp.getValeurByCle(CLE_DAXIUM_PASSWORD, this);
		daxium_societe =datasourcelp.getValeurByCle(CLE_DAXIUM_SOCIETE, this);
		last_syncrhonisation_date =datasourcelp.getValeurByCle(CLE_LAST_SYNCHRONISATION_DATE, this);

		tc_active =datasourcelp.getValeurByCle(CLE_TC_ACTIVE, this);
		actes_active =datasourcelp.getValeurByCle(CLE_ACTES_ACTIVE, this);
		
		num_tel_agence =datasourcelp.getValeurByCle(CLE_NUM_TEL_AGENCE, this);
		util_tg_financeur_popup =datasourcelp.getValeurByCle(CLE_UTIL_TG_FINANCEUR_POPUP, this);
		logo_hash =datasourcelp.getValeurByCle(CLE_LOGO_HASH, this);
		carte_pro_background =datasourcelp.getValeurByCle(CLE_CARTE_PRO_BACKGROUND, this);
		carte_pro_background_hash =datasourcelp.getValeurByCle(CLE_CARTE_PRO_BACKGROUND_HASH, this);
		affich_commentaires_operationnels =datasourcelp.getValeurByCle(CLE_AFFICHE_COMMENTAIRES_OPERATIONNELS, this);
		affich_fiche_mission =datasourcelp.getValeurByCle(CLE_AFFICHE_FICHE_MISSION, this);
		autocorrection_usager_active =datasourcelp.getValeurByCle(CLE_AUTOCORRECTION_USAGER_ACTIVE, this);
		dossier_infirmier_active =datasourcelp.getValeurByCle(CLE_DOSSIER_INFIRMIER_ACTIVE, this);
		heures_contigues_active =datasourcelp.getValeurByCle(CLE_HEURES_CONTIGUES_ACTIVE, this);

		heures_contigues_debut =datasourcelp.getValeurByCle(CLE_HEURES_CONTIGUES_DEBUT, this);
		heures_contigues_duree =datasourcelp.getValeurByCle(CLE_HEURES_CONTIGUES_DUREE, this);
		intervacation_duration_edit_enabled =datasourcelp.getValeurByCle(CLE_INTERVACATION_DURATION_EDIT_ENABLED, this);
		trajet_duration_edit_enabled =datasourcelp.getValeurByCle(CLE_TRAJET_DURATION_EDIT_ENABLED, this);
		obligate_read_message =datasourcelp.getValeurByCle(CLE_OBLIGATE_READ_MESSAGE, this);
		active_bip_message =datasourcelp.getValeurByCle(CLE_ACTIVE_BIP_MESSAGE, this);
		duree_validite_constantes =datasourcelp.getValeurByCle(CLE_DUREE_VALIDITE_CONSTANTES, this);
		duree_conservation_planning =datasourcelp.getValeurByCle(CLE_DUREE_CONSERVATION_PLANNING, this);
		duree_conservation_message =datasourcelp.getValeurByCle(CLE_DUREE_CONSERVATION_MESSAGE, this);
		duree_conservation_usager =datasourcelp.getValeurByCle(CLE_DUREE_CONSERVATION_USAGER, this);
		interval_selection_plan_previ =datasourcelp.getValeurByCle(CLE_INTERVAL_SELECTION_PLAN_PREVI, this);
		planning_non_prevu_choice_active =datasourcelp.getValeurByCle(CLE_PLANNING_NON_PREVU_CHOICE_ACTIVE, this);
		temps_trajet_par_defaut =datasourcelp.getValeurByCle(CLE_TEMPS_TRAJET_PAR_DEFAUT, this);
		temps_intervacation_par_defaut =datasourcelp.getValeurByCle(CLE_TEMPS_INTERVACATION_PAR_DEFAUT, this);
		temps_max_intervacation =datasourcelp.getValeurByCle(CLE_TEMPS_MAX_INTERVACATION, this);
		synchro_all_usagers =datasourcelp.getValeurByCle(CLE_SYNCHRO_ALL_USAGERS, this);
		affich_heures_total_planifiees =datasourcelp.getValeurByCle(CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES, this);
		interdit_demarrage_en_avance =datasourcelp.getValeurByCle(CLE_INTERDIT_DEMARRAGE_EN_AVANCE, this);
		affiche_contact_famille =datasourcelp.getValeurByCle(CLE_AFFICHE_CONTACT_FAMILLE, this);
		affiche_contact_interv_ext =datasourcelp.getValeurByCle(CLE_AFFICHE_CONTACT_INTERV_EXT, this);
		affiche_tel_contact_interv_ext =datasourcelp.getValeurByCle(CLE_AFFICHE_TEL_CONTACT_INTERV_EXT, this);
		affiche_tel_contact_famille =datasourcelp.getValeurByCle(CLE_AFFICHE_TEL_CONTACT_FAMILLE, this);
		synthese_miniform =datasourcelp.getValeurByCle(CLE_SYNTHESE_MINIFORM, this);
		evaluateurs_visible =datasourcelp.getValeurByCle(CLE_EVALUATEURS_VISIBLE, this);
		affich_pec =datasourcelp.getValeurByCle(CLE_AFFICH_PEC, this);
		delai_interdit_demarrage_en_avance =datasourcelp.getValeurByCle(CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE, this);
		tps_avant_cloture =datasourcelp.getValeurByCle(CLE_TPS_AVANT_CLOTURE, this);
		active_duree_min_planning =datasourcelp.getValeurByCle(CLE_ACTIVE_DUREE_MIN_PLANNING, this);
		duree_min_planning =datasourcelp.getValeurByCle(CLE_DUREE_MIN_PLANNING, this);
		ficheMissionMultiple =datasourcelp.getValeurByCle(CLE_FICHE_MISSION_MULTIPLE, this);
        mode_affichage_actes =datasourcelp.getValeurByCle(CLE_MODE_AFFICHAGE_ACTE, this);
		mode_affichage_tc =datasourcelp.getValeurByCle(CLE_MODE_AFFICHAGE_TC, this);
		mode_affichage_pec =datasourcelp.getValeurByCle(CLE_MODE_AFFICHAGE_PEC, this);

		dome_agenda =datasourcelp.getValeurByCle(ClE_DOME_AGENDA, this);
		dome_agenda_notification =datasourcelp.getValeurByCle(ClE_DOME_AGENDA_NOTIFICATION, this);
		dome_cahier_vie =datasourcelp.getValeurByCle(ClE_DOME_CAHIER_VIE, this);
		dome_cahier_vie_notification =datasourcelp.getValeurByCle(ClE_DOME_CAHIER_VIE_NOTIFICATION, this);
		dome_documents =datasourcelp.getValeurByCle(ClE_DOME_DOCUMENTS, this);
		dome_documents_notification =datasourcelp.getValeurByCle(ClE_DOME_DOCUMENTS_NOTIFICATION, this);
		dome_contacts =datasourcelp.getValeurByCle(ClE_DOME_CONTACTS, this);
		dome_contacts_notification =datasourcelp.getValeurByCle(ClE_DOME_CONTACTS_NOTIFICATION, this);
		dome_autonomie =datasourcelp.getValeurByCle(ClE_DOME_AUTONOMIE, this);
		dome_autonomie_notification =datasourcelp.getValeurByCle(ClE_DOME_AUTONOMIE_NOTIFICATION, this);
		dome_equipement =datasourcelp.getValeurByCle(ClE_DOME_EQUIPEMENT, this);
		dome_equipement_notification =datasourcelp.getValeurByCle(ClE_DOME_EQUIPEMENT_NOTIFICATION, this);
		dome_parcours_vie =datasourcelp.getValeurByCle(ClE_DOME_PARCOURS_VIE, this);
		dome_evaluation_simplifie =datasourcelp.getValeurByCle(ClE_DOME_EVALUATION_SIMPLIFIE, this);
		dome_parcours_vie_notification =datasourcelp.getValeurByCle(ClE_DOME_PARCOURS_VIE_NOTIFICATION, this);
		dome_grille_reperage = datasourcelp.getValeurByCle(CLE_DOME_GRILLE_REPERAGE, this);
		dome_grille_reperage_notification = datasourcelp.getValeurByCle(CLE_DOME_GRILLE_REPERAGE_NOTIFICATION, this);
		guidage_vocal = datasourcelp.getValeurByCle(CLE_GUIDAGE_VOCAL, this);
		duree_conservation_miniform_input =datasourcelp.getValeurByCle(CLE_DUREE_CONSERVATION_MINIFORM_INPUT, this);

		activation_taches =datasourcelp.getValeurByCle(CLE_ACTIVATION_TACHES, this);
		affichage_lampe_torche =datasourcelp.getValeurByCle(CLE_AFFICHAGE_LAMPE_TORCHE, this);
		actes_affiche_heure =datasourcelp.getValeurByCle(CLE_ACTES_HISTORIQUES_AFFICHES_HEURE, this);
		actes_affiche_nom =datasourcelp.getValeurByCle(CLE_ACTES_HISTORIQUES_AFFICHES_NOM, this);

		enable_bluetooth =datasourcelp.getValeurByCle(CLE_ENABLE_BLUETOOTH, this);
		synchro_secteur =datasourcelp.getValeurByCle(CLE_SYNCHRO_SECTEUR, this);
		synchro_secteur_salarie =datasourcelp.getValeurByCle(CLE_SYNCHRO_SECTEUR_SALARIE, this);
		rename_transmission_ciblee =datasourcelp.getValeurByCle(CLE_RENAME_TC, this);
		rename_transmission_ciblee_action =datasourcelp.getValeurByCle(CLE_RENAME_TC_ACTION, this);
		rename_transmission_ciblee_data =datasourcelp.getValeurByCle(CLE_RENAME_TC_DATA, this);
		rename_transmission_ciblee_result =datasourcelp.getValeurByCle(CLE_RENAME_TC_RESULT, this);

		pos_gps_horodatage_nfc =datasourcelp.getValeurByCle(CLE_POS_GPS_HORODATAGE_NFC, this);
		activate_tache_to_do =datasourcelp.getValeurByCle(CLE_TACHES_PRECOCHE, this);

		parametre_libre =datasourcelp.getValeurByCle(CLE_ACTIVER_PARAMETRES_LIBRES, this);

		datasourcelp.close();

	}

	/**
	 * The four int getters from here to getDureeConservationMiniformInput catch only
	 * NumberFormatException, which Integer.parseInt also throws for null. A missing or non-numeric
	 * value therefore returns the key's default; for example, null here gives 5.
	 */
	public int getTempsTrajetParDefaut() {
		int value;

		try {
			value = Integer.parseInt(temps_trajet_par_defaut);
		} catch (final NumberFormatException e) {
			value = Integer.parseInt(CLE_TEMPS_TRAJET_PAR_DEFAUT_DEFAUT);
		}
		return value;
	}

	public int getTempsIntervacationParDefaut() {
		int value;

		try {
			value = Integer.parseInt(temps_intervacation_par_defaut);
		} catch (final NumberFormatException e) {
			value = Integer.parseInt(CLE_TEMPS_INTERVACATION_PAR_DEFAUT_DEFAULT);
		}
		return value;
	}

	public int getTempsMaxIntervacion() {
		int value;

		try {
			value = Integer.parseInt(temps_max_intervacation);
		} catch (final NumberFormatException e) {
			value = Integer.parseInt(CLE_TEMPS_MAX_INTERVACATION_DEFAULT);
		}
		return value;
	}

	/**
	 * Returns the stored count with no floor and falls back to 3 only when parsing fails.
	 */
	public int getDureeConservationMiniformInput() {
		int value;

		try {
			value = Integer.parseInt(duree_conservation_miniform_input);
		} catch (final NumberFormatException e) {
			value = Integer.parseInt(CLE_DUREE_CONSERVATION_MINIFORM_INPUT_DEFALUT);
		}
		return value;
	}

	/**
	 * Returns 0, not CLE_DELAI_AV_SONNERIE_DEFAULT (10), when the value is null or non-numeric.
	 */
	public int getDelaiAvSonnerie() {
		int delai = 0;
		try {
			delai = Integer.parseInt(delai_av_sonnerie);
		} catch (final Exception e) {
			// Ignore
		}
		return delai;
	}

	/**
	 * The flag getters from here to getParametreLibre parse the value and compare it with 1, and
	 * fall back to parsing the key's default on failure. Each of those defaults is "0", so a
	 * missing value reads as false.
	 */
	public boolean getTachesActive() {
		try {
			return Integer.parseInt(activation_taches) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_ACTIVATION_TACHES_DEFAULT) == 1;
		}
	}

	/**
	 * Uses a plain string comparison, so only the exact string "1" is true. "01" or " 1" read as
	 * false, unlike with the parseInt-based getters above.
	 */
	public boolean getTachesPreCoche() {
		return activate_tache_to_do != null && activate_tache_to_do.equals("1");
	}

	public boolean getAffichageLampeTorche() {
		try {
			return Integer.parseInt(affichage_lampe_torche) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_AFFICHAGE_LAMPE_TOCHE_DEFAULT) == 1;
		}
	}

	public boolean getActesAfficheHeure() {
		try {
			return Integer.parseInt(actes_affiche_heure) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_ACTES_HISTORIQUES_AFFICHES_HEURE_DEFAULT) == 1;
		}
	}

	public boolean getActesAfficheNom() {
		try {
			return Integer.parseInt(actes_affiche_nom) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_ACTES_HISTORIQUES_AFFICHES_NOM_DEFAULT) == 1;
		}
	}

	public boolean getenableBluetooth() {
		try {
			return Integer.parseInt(enable_bluetooth) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_ENABLE_BLUETOOTH_DEFAULT) == 1;
		}
	}

	public boolean getPosGpsHorodatageNfc() {
		try {
			return Integer.parseInt(pos_gps_horodatage_nfc) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_POS_GPS_HORODATAGE_NFC_DEFAULT) == 1;
		}
	}

	public boolean getParametreLibre() {
		try {
			return Integer.parseInt(parametre_libre) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_ACTIVER_PARAMETRES_LIBRES_DEFAULT) == 1;
		}
	}

	public boolean getActiveBipMessage() {
		return active_bip_message != null && active_bip_message.equals("1");
	}

	public String getLogoFilename() {
		return nom_fichier_logo;
	}

	public String getDatiCallNumber() {
		return num_tel_dati;
	}

	public String getDatiCallNumber2() {
		return num_tel_dati2;
	}

	public boolean getAppelBloques() {
		return appels_bloques != null && appels_bloques.equals("1");
	}

	/**
	 * Returns 0, not the key's default of 1, when the value cannot be parsed.
	 */
	public int getNbDaysFilterNew() {
		int nb_jour = 0;
		try {
			nb_jour = Integer.parseInt(nb_jour_filtre);
		} catch (final Exception e) {
			// Ignore
		}
		return nb_jour;
	}

	public boolean getAfficheCommentaire1() {
		return affich_commentaires1 != null && affich_commentaires1.equals("1");
	}

	public boolean getAfficheCommentaire2() {
		return affich_commentaires2 != null && affich_commentaires2.equals("1");
	}

	// "1" : visible, "2" : visible et appelable
	public boolean getTelDomicileVisible() {
		return affich_tel_domicile != null && (affich_tel_domicile.equals("1") || affich_tel_domicile.equals("2"));
	}

	/**
	 * Callable implies visible. "2" makes both this getter and getTelDomicileVisible true, "1"
	 * makes only the visible one true, and any other value makes neither true; the mobile and work
	 * number getters follow the same rule.
	 */
	public boolean getTelDomicileCallable() {
		return affich_tel_domicile != null && affich_tel_domicile.equals("2");
	}

	public boolean getTelMobileVisible() {
		return affich_tel_mobile != null && (affich_tel_mobile.equals("1") || affich_tel_mobile.equals("2"));
	}

	public boolean getTelMobileCallable() {
		return affich_tel_mobile != null && affich_tel_mobile.equals("2");
	}

	public boolean getObligateReadMessage() {
		return obligate_read_message != null && obligate_read_message.equals("1");
	}

	public boolean getTelTravailVisible() {
		return affich_tel_travail != null && (affich_tel_travail.equals("1") || affich_tel_travail.equals("2"));
	}

	public boolean getTelTravailCallable() {
		return affich_tel_travail != null && affich_tel_travail.equals("2");
	}

	public boolean getAffichePictos() {
		return affich_pictos != null && affich_pictos.equals("1");
	}

	public boolean getAfficheCommentaireAcces() {
		return affich_commentaires_acces != null && affich_commentaires_acces.equals("1");
	}

	public boolean getAfficheAdresse() {
		return affich_adresse != null && affich_adresse.equals("1");
	}

	public boolean getAfficheNavigation() {
		return affich_navigation != null && affich_navigation.equals("1");
	}

	public boolean getAfficheCarte() {
		return affich_carte != null && affich_carte.equals("1");
	}

	public boolean getActiveDureeMinPlanning() {
		return active_duree_min_planning != null && active_duree_min_planning.equals("1");
	}

	/**
	 * The result of Integer.valueOf is auto-unboxed. A null or non-numeric value falls back to 0.
	 */
	public int getDureeMinPlanning() {
		try {
			return Integer.valueOf(duree_min_planning);
		} catch (final Exception e) {
			return Integer.valueOf(CLE_DUREE_MIN_PLANNING_DEFAULT);
		}
	}

	/**
	 * These three day counts return 0 on a parse failure rather than their key defaults of 3, 7
	 * and 8.
	 */
	public int getNbJourRefus() {
		int nb_jour = 0;
		try {
			nb_jour = Integer.parseInt(nb_jour_refus);
		} catch (final Exception e) {
			// Ignore
		}
		return nb_jour;
	}

	public int getNbJourRefusLimite() {
		int nb_jour = 0;
		try {
			nb_jour = Integer.parseInt(nb_jour_refus_limite);
		} catch (final Exception e) {
			// Ignore
		}
		return nb_jour;
	}

	public int getNbJourAfficheAlertePlanning() {
		int nb_jour = 0;
		try {
			nb_jour = Integer.parseInt(nb_jour_affiche);
		} catch (final Exception e) {
			// Ignore
		}
		return nb_jour;
	}

	public long getSonneriePourPlanprevi() {
		return sonnerie_pour_planprevi;
	}

	// N'enregistre la sonnerie que si l'alerte sonnerie est active
	public void setSonneriePourPlanprevi(long vClePlanprevi) {
		// Starts at 1, so a null or unparseable alerte_sonnerie_active still lets the value be
		// stored. Only a value that parses to something other than 1, such as "0", blocks it.
		int lAlerteActive = 1;
		try {
			lAlerteActive = Integer.parseInt(alerte_sonnerie_active);
		} catch (final Exception e) {
			// Ignore
		}
		if (lAlerteActive == 1) {
			sonnerie_pour_planprevi = vClePlanprevi;
		}
	}

	public boolean getAlerteRappelActive() {
		return alerte_rappel_active != null && alerte_rappel_active.equals("1");
	}

	/**
	 * Reads the same key as setSonneriePourPlanprevi but applies a different rule. Here any parsed
	 * value above 0 is true and an unparseable value is false, whereas the setter treats
	 * unparseable as active and requires exactly 1.
	 */
	public boolean getAlerteFinPlanning() {
		int nb_jour = 0;
		try {
			nb_jour = Integer.parseInt(alerte_sonnerie_active);
		} catch (final Exception e) {
			// Ignore
		}
		return nb_jour > 0;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getCodeVerrouillage() {
		return code_verrouillage;
	}

	/**
	 * Goes through setParameterByCleValeur, so the new code is saved in the key list and copied
	 * into code_verrouillage by reflection only when the save returns a valid id.
	 */
	public void setCodeVerrouillage(String codeVerrouillage) {
		setParameterByCleValeur(CLE_CODE_VERROUILLAGE, codeVerrouillage);
	}

	public boolean getCodeVerrouillageActive() {
		return code_verrouillage_active != null && code_verrouillage_active.equals("1");
	}

	public boolean getTourneeActive() {
		return tournee_active != null && tournee_active.equals("1");
	}

	/**
	 * Uses Integer.valueOf with no fallback, so a null or non-numeric stored value throws
	 * NumberFormatException to the caller. getMaxDataConso, getAlerteSeuilConso, getDroitsSerrure
	 * and getDroitsSerrureAmplitude work the same way.
	 */
	public int getDayResetConso() {
		return Integer.valueOf(day_reset_conso);
	}

	/**
	 * Changes only the in-memory string and writes nothing to the database, so the next
	 * refreshDatasFromBDD restores the stored value. setMaxDataConso, setAlerteSeuilConso,
	 * setDroitsSerrure, setDroitsSerrureAmplitude and setContactExterneVisible behave the same
	 * way.
	 */
	public void setDayResetConso(int day_reset_conso) {
		this.day_reset_conso = Integer.toString(day_reset_conso);
	}

	/**
	 * Returns a long but parses an int, so a stored value outside the int range fails to parse
	 * instead of widening.
	 */
	public long getMaxDataConso() {
		return Integer.valueOf(max_data_conso).intValue();
	}

	public void setMaxDataConso(int max_data_conso) {
		this.max_data_conso = Integer.toString(max_data_conso);
	}

	public long getAlerteSeuilConso() {
		return Integer.valueOf(alerte_seuil_conso).intValue();
	}

	public void setAlerteSeuilConso(int alerte_seuil_conso) {
		this.alerte_seuil_conso = Integer.toString(alerte_seuil_conso);
	}

	public boolean getPortageRepasAffichage() {
		return portage_repas_affichage != null && portage_repas_affichage.equals("1");
	}

	public int getDroitsSerrure() {
		return Integer.valueOf(droits_serrure);
	}

	public void setDroitsSerrure(String droits_serrure) {
		this.droits_serrure = droits_serrure;
	}

	public int getDroitsSerrureAmplitude() {
		return Integer.valueOf(droits_serrure_amplitude);
	}

	public void setDroitsSerrureAmplitude(String droits_serrure_amplitude) {
		this.droits_serrure_amplitude = droits_serrure_amplitude;
	}

	public boolean getManualScanDebutActive() {
		return manual_scan_debut_active != null && manual_scan_debut_active.equals("1");
	}

	public boolean getManualScanFinActive() {
		return manual_scan_fin_active != null && manual_scan_fin_active.equals("1");
	}

	/**
	 * A null field is replaced by the manual default before the comparison, so true means the
	 * stored value is exactly "1".
	 */
	public boolean getTourneeModeScan() {
		return (tournee_mode_scan == null ? CLE_TOURNEE_MODE_SCAN_DEFAULT : tournee_mode_scan).equals(TOURNEE_MODE_SCAN_AUTO);
	}

	public boolean getPortageRepasModeScan() {
		return (portage_repas_scan_auto == null ? CLE_PORTAGE_REPAS_SCAN_DEFAULT : portage_repas_scan_auto).equals(PORTAGE_REPAS_MODE_SCAN_AUTO);
	}

	public boolean getActivationMessagerieIntercollegues() {
		return activation_messagerie_intercollegues != null && activation_messagerie_intercollegues.equals("1");
	}

	public boolean getPhoneLock() {
		return phone_lock != null && phone_lock.equals("1");
	}

	public boolean getActesPrecoches() {
		return actes_precoche != null && actes_precoche.equals("1");
	}

	/**
	 * A null field makes split throw a NullPointerException, which is caught and turned into an
	 * empty array.
	 */
	public String[] getPhoneLockWhiteList() {
		try {
			return phone_lock_white_list.split(";");
		} catch (final Exception e) {
			return new String[0];
		}
	}

	public boolean getEditionCommentaireActive() {
		return edition_commentaire_active != null && edition_commentaire_active.equals("1");
	}

	public boolean getGererCommentaireException() {
		return gerer_exception_commentaire != null && gerer_exception_commentaire.equals("1");
	}

	public int getSeuilLocation() {
		int lSeuil;
		try {
			lSeuil = Integer.parseInt(seuil_location);
		} catch (final Exception e) {
			lSeuil = Integer.parseInt(CLE_SEUIL_LOCATION_DEFAULT);
		}
		return lSeuil;
	}

	public int getIntervalLocation() {
		int lInterval;
		try {
			lInterval = Integer.parseInt(interval_location);
		} catch (final Exception e) {
			lInterval = Integer.parseInt(CLE_INTERVAL_LOCATION_DEFAULT);
		}
		return lInterval;
	}

	/**
	 * Writes the default into the field the first time it is read as null, so later calls see "0"
	 * until a reload or a push changes it.
	 */
	public boolean getShowScanBeneficiary() {
		if (show_scan_beneficiary == null) {
			show_scan_beneficiary = CLE_SHOW_SCAN_BENEFICIAIRY_DEFAULT;
		}
		return show_scan_beneficiary.equals("1");
	}

	public int getDureeSaisieComplement() {
		int lDuree;
		try {
			lDuree = Integer.parseInt(duree_saisie_complement);
		} catch (final Exception e) {
			lDuree = Integer.parseInt(CLE_DUREE_SAISIE_COMPLEMENT_DEFAULT);
		}
		return lDuree;
	}

	/**
	 * A null field falls back to the entry in the default map, so this method relies on
	 * HASHMAP_CLE_DEFAULT holding CLE_LAST_SYNCHRONISATION_DATE. The calendar produced from that
	 * default string is decided by DateUtility's parser.
	 */
	public GregorianCalendar getLastSynchronisationDate() {
		String lastSynchronisationDateStr = last_syncrhonisation_date;
		if (lastSynchronisationDateStr == null) {
			lastSynchronisationDateStr = HASHMAP_CLE_DEFAULT.get(CLE_LAST_SYNCHRONISATION_DATE);
		}
		return DateUtility.getGregorianCalendarFromString(lastSynchronisationDateStr);
	}

	/**
	 * Returns an empty string rather than the default date text when nothing is stored.
	 */
	public String getLastSynchronisationDateStr() {
		if (last_syncrhonisation_date == null) {
			return "";
		}
		return last_syncrhonisation_date;
	}

	/**
	 * Formats the current time with DateUtility and saves it through setParameterByCleValeur,
	 * which also updates last_syncrhonisation_date in memory when the save succeeds. The string
	 * must stay readable by DateUtility.getGregorianCalendarFromString for
	 * getLastSynchronisationDate to parse it back.
	 */
	public void updateLastSynchronisationDateToNow() {
		final GregorianCalendar now = new GregorianCalendar();
		final String nowStr = DateUtility.getStringFromGregorianCalendar(now);
		setParameterByCleValeur(CLE_LAST_SYNCHRONISATION_DATE, nowStr);
	}

	public boolean getTCActive() {
		return tc_active != null && tc_active.equals("1");
	}

	public boolean getActesActive() {
		return actes_active != null && actes_active.equals("1");
	}

	public String getNumTelAgence() {
		if (num_tel_agence == null) {
			return "";
		}
		return num_tel_agence;
	}

	public boolean getUtilTgFinanceurPopup() {
		return util_tg_financeur_popup != null && util_tg_financeur_popup.equals("1");
	}

	public String getLogoHash() {
		return logo_hash;
	}

	public boolean getAfficheCommentairesOperationnels() {
		return affich_commentaires_operationnels != null && affich_commentaires_operationnels.equals("1");
	}

	public boolean getAfficheFicheMission() {
		return affich_fiche_mission != null && affich_fiche_mission.equals("1");
	}

	public boolean getAutocorrectionUsagerActive() {
		return autocorrection_usager_active != null && autocorrection_usager_active.equals("1");
	}

	public boolean getDossierInfirmerActive() {
		return dossier_infirmier_active != null && dossier_infirmier_active.equals("1");
	}

	/**
	 * Returns the parsed integer itself rather than a boolean, so values other than 0 and 1 pass
	 * through. A parse failure gives 0.
	 */
	public int getContactExterneVisible() {
		try {
			return Integer.parseInt(contact_externe_visible);
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_CONTACT_EXTERNE_VISIBLE_DEFAULT);
		}
	}

	public void setContactExterneVisible(int vVisible) {
		contact_externe_visible = String.valueOf(vVisible);
	}

	public boolean getHeuresContiguesActive() {
		return heures_contigues_active != null && heures_contigues_active.equals("1");
	}

	/**
	 * Clamps the start to the range 0 to 86400 seconds; for example, "90000" gives 86400 and "-10"
	 * gives 0. An unparseable value returns the 72000 default.
	 */
	private int getHeuresContiguesDebut() {
		try {
			return Math.min(Math.max(Integer.parseInt(heures_contigues_debut), 0), 86400);
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_HEURES_CONTIGUES_DEBUT_DEFAULT);
		}
	}

	/**
	 * Applies the same clamp to the duration. An unparseable value gives 36000, so a bad value
	 * still yields a ten-hour span.
	 */
	private int getHeuresContiguesDuree() {
		try {
			return Math.min(Math.max(Integer.parseInt(heures_contigues_duree), 0), 86400);
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_HEURES_CONTIGUES_DUREE_DEFAULT);
		}
	}

	public boolean isIntervacationDurationEditEnabled() {
		try {
			return Integer.parseInt(intervacation_duration_edit_enabled) == 1;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	public boolean isTrajetDurationEditEnabled() {
		try {
			return Integer.parseInt(trajet_duration_edit_enabled) == 1;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	public boolean isSynchroAllUsagerEnable() {
		try {
			return Integer.parseInt(synchro_all_usagers) == 1;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	public boolean isContactFamilleVisible() {
		try {
			return Integer.parseInt(affiche_contact_famille) == 1;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	public boolean isIntervExtVisible() {
		try {
			return Integer.parseInt(affiche_contact_interv_ext) == 1;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	// Retourne 1 ou 2, 0 pour toute autre valeur
	public int getAfficheTelContactFamille() {
		final int result;
		try {
			result = Integer.parseInt(affiche_tel_contact_famille);
		} catch (final NumberFormatException e) {
			return 0;
		}
		if (result != 1 && result != 2) {
			return 0;
		}
		return result;
	}

	// Retourne 1 ou 2, 0 pour toute autre valeur
	public int getAfficheTelContactIntervExt() {
		final int result;
		try {
			result = Integer.parseInt(affiche_tel_contact_interv_ext);
		} catch (final NumberFormatException e) {
			return 0;
		}
		if (result != 1 && result != 2) {
			return 0;
		}
		return result;
	}

	public int getEvaluateursVisible() {
		try {
			return Integer.parseInt(evaluateurs_visible);
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_EVALUATEURS_VISIBLE_DEFAULT);
		}
	}

	public int getSynchroSecteurUsager() {
		if (isSynchroAllUsagerEnable()) {
			try {
				return Integer.parseInt(synchro_secteur);
			} catch (final NumberFormatException e) {
				return Integer.parseInt(CLE_SYNCHRO_SECTEUR_DEFAULT);
			}
		}
		return Integer.parseInt(CLE_SYNCHRO_SECTEUR_DEFAULT);
	}

	public int getSynchroSecteurSalarie() {
		if (getActivationMessagerieIntercollegues()) {
			try {
				return Integer.parseInt(synchro_secteur_salarie);
			} catch (final NumberFormatException e) {
				return Integer.parseInt(CLE_SYNCHRO_SECTEUR_SALARIE_DEFAULT);
			}
		}
		return Integer.parseInt(CLE_SYNCHRO_SECTEUR_SALARIE_DEFAULT);
	}

	public boolean isPecVisible() {
		try {
			return Integer.parseInt(affich_pec) == 1;
		} catch (final NumberFormatException e) {
			return Integer.parseInt(CLE_AFFICH_PEC_DEFAULT) == 1;
		}
	}

	public boolean isSyntheseMiniformActive() {
		try {
			return 1 == Integer.parseInt(synthese_miniform);
		} catch (final NumberFormatException e) {
			return CLE_SYNTHESE_MINIFORM_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeCalendrier() {
		try {
			return Integer.parseInt(dome_agenda) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeCahierDeVie() {
		try {
			return Integer.parseInt(dome_cahier_vie) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeDocuments() {
		try {
			return Integer.parseInt(dome_documents) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeContacts() {
		try {
			return Integer.parseInt(dome_contacts) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeAutonomie() {
		try {
			return Integer.parseInt(dome_autonomie) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeEquipements() {
		try {
			return Integer.parseInt(dome_equipement) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeParcoursVie() {
		try {
			return Integer.parseInt(dome_parcours_vie) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeEvaluationSimplifie() {
		try {
			return Integer.parseInt(dome_evaluation_simplifie) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isShowDomeGrilleReperage() {
		try {
			return Integer.parseInt(dome_grille_reperage) == 1;
		} catch (final NumberFormatException e) {
			return CLE_DOME_BUTTON_DEFAULT.equals("1");
		}
	}

	public boolean isHeuresContiguesIntervalActive(@Nullable final GregorianCalendar startCalendar) {
		if (startCalendar == null) {
			return false;
		}
		final int lHour = startCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		final int lMinute = startCalendar.get(GregorianCalendar.MINUTE);
		final int lSecond = startCalendar.get(GregorianCalendar.SECOND);
		// Builds the seconds since midnight from the calendar's own fields; for example, 02:30:15
		// gives 2*3600 + 30*60 + 15 = 9015.
		final int lSecondsFromStartOfDay = Math.min(Math.max(lMinute * 60 + lSecond + lHour * 60 * 60, 0), 86400);
		final int lIntervalStart = getHeuresContiguesDebut();
		// The end can exceed 86400 when the span crosses midnight. With start 72000 and duration
		// 36000 the end is 108000: 75600 passes the first test, 7200 passes the second because
		// 7200 <= 108000 - 86400 = 21600, and 68400 passes neither. When the span ends before
		// midnight, end minus 86400 is negative, so the second test cannot match.
		final int lIntervalEnd = getHeuresContiguesDuree() + lIntervalStart;
		// la plage peut déborder sur le jour suivant
		return getHeuresContiguesActive()
				&& ((lSecondsFromStartOfDay >= lIntervalStart && lSecondsFromStartOfDay <= lIntervalEnd)
				|| lSecondsFromStartOfDay <= lIntervalEnd - 86400);
	}

	/*** SETTER + SAVE ***/
	public boolean modifyIdentifier( final String newIdentifier) {
		// Updates the identifier in memory only when the datasource reports success. It writes
		// through ClassParametersDataSource, not through the key list used by
		// setParameterByCleValeur.
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.modifyIdentifiant(newIdentifier);

		datasourceparameter.close();
		if (result) {
			identifier = newIdentifier;
		}
		return result;
	}

	/**
	 * Writes all five values in one datasource call. On success it updates identifier, platformUrl
	 * and codeService in memory, while newHomeBlocked and newDateMaj are kept only in the
	 * database.
	 */
	public boolean setParameters(final String newIdentifier,
								final String newPlateformUrl, final int newHomeBlocked,
								final String newDateMaj, final String newCodeService) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.modifyParameter(
				newIdentifier, newPlateformUrl, newHomeBlocked, newDateMaj,
				newCodeService);

		datasourceparameter.close();
		if (result) {
			identifier = newIdentifier;
			// Uses the same DataPush trimming as refreshDatasFromBDD, so the URL held in memory
			// now matches what a later reload of the same row produces.
			if (newPlateformUrl.endsWith("/DataPush/")) {
				platformUrl = newPlateformUrl.substring(0, newPlateformUrl.length() - 9);
			} else {
				platformUrl = newPlateformUrl;
			}
			codeService = newCodeService;
		}

		return result;
	}

	/**
	 * After a successful clear, sender_ids becomes an empty string, not null.
	 */
	public boolean clearSenderIds() {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.clearSenderIds();
		datasourceparameter.close();
		if (result) {
			sender_ids = "";
		}
		return result;
	}

	/**
	 * Clears only the database; no in-memory field changes.
	 */
	public boolean clearRegId() {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.clearRegId();
		datasourceparameter.close();
		return result;
	}

	public boolean setUsim(final String usim) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setUsim(usim);
		datasourceparameter.close();
		if (result) {
			this.usim = usim;
		}
		return result;
	}

	public boolean setImei(final String imei) {
		final ClassParametersDataSource parametersDataSource = new ClassParametersDataSource();
		parametersDataSource.open();
		final boolean result = parametersDataSource.setImei(imei);
		parametersDataSource.close();
		if (result) {
			this.imei = imei;
		}
		return result;
	}

	public boolean setMqttBroker(final String url) {
		final ClassParametersDataSource dataSource = new ClassParametersDataSource();
		dataSource.open();
		final boolean result = dataSource.setMqttBroker(url);
		dataSource.close();
		if (result) {
			mqttBroker = url;
		}
		return result;
	}


	public boolean setUsimSync(int usimSync) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setUsimSync(usimSync);
		datasourceparameter.close();
		if (result) {
			usim_sync = usimSync;
		}
		return result;
	}

	/**
	 * Keeps the boolean in memory as 1 or 0, matching the int that a reload reads through
	 * getPlanningUpdate; hasNoPopup tests that value with > 0.
	 */
	public boolean setPlanningUpdated(boolean updated) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setPlanningUpdated(updated);
		datasourceparameter.close();
		if (result) {
			if (updated) {
				planning_update = 1;
			} else {
				planning_update = 0;
			}
		}
		return result;
	}

	public boolean setMessageUpdated(boolean updated) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setMessageUpdated(updated);
		datasourceparameter.close();
		if (result) {
			if (updated) {
				message_update = 1;
			} else {
				message_update = 0;
			}
		}
		return result;
	}

	/**
	 * Changing the ack id changes everything gated on it: isRegistered, getStatusOnServer,
	 * getStatusTelephone, getRegistrationStep, and the MQTT client handle and password.
	 */
	public boolean setAckId(int ackId) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setAckId(ackId);
		datasourceparameter.close();
		if (result) {
			ack_id = ackId;
		}
		return result;
	}

	/**
	 * Writes only to the database; this class keeps no in-memory copy of the user update flag.
	 */
	public boolean setUsagerUpdated(boolean updated) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setUsagerUpdated(updated);
		datasourceparameter.close();
		return result;
	}

	/**
	 * Leaves the stored field unchanged; only the returned value is downgraded while getAckId() <=
	 * 0.
	 */
	public int getStatusTelephone() {

        // un statut 2 n'a pas de sens sans enregistrement
        if((status_telephone == ClassParameters.TELEPHONE_STATUS_PARAMETRE) && (this.getAckId() <= 0)){
            return ClassParameters.TELEPHONE_STATUS_NON_PARAMETRE;
        }
		return status_telephone;
	}

	/**
	 * Accepts any int without validation and updates memory only when the write succeeds. Nothing
	 * is returned to the caller.
	 */
	public void setStatusTelephone(int vStatus) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setStatusTelephone(vStatus);
		datasourceparameter.close();
		if (result) {
			status_telephone = vStatus;
		}
	}

	/**
	 * A null field falls back to the "0" default, so only a stored "1" turns guidance on. Calling
	 * equals on the "1" literal avoids dereferencing a null field.
	 */
	public boolean isGuidageVocalActive() {
		return "1".equals(guidage_vocal == null ? CLE_GUIDAGE_VOCAL_DEFAULT : guidage_vocal);
	}

	/**
	 * Without an ack id the status reads as SERVER_STATUS_SUPPRIME whatever is stored, mirroring
	 * getStatusTelephone.
	 */
	public int getStatusOnServer() {
		if (this.getAckId() <= 0) {
			return ClassParameters.SERVER_STATUS_SUPPRIME;
		}
		return status_on_server;
	}

	// Les statuts invalides sont ramenés à 2 ; le statut 2 réinitialise le code de verrouillage
	public void setStatusOnServer(int vStatus) {
		final int lStatus;
		// An unknown status such as 7 is stored as SERVER_STATUS_SUPPRIME, but because it takes
		// this branch it does not reset the lock code. Only an explicit SERVER_STATUS_SUPPRIME
		// resets it.
		if (vStatus != ClassParameters.SERVER_STATUS_DESACTIVE && vStatus != ClassParameters.SERVER_STATUS_ACTIVE && vStatus != ClassParameters.SERVER_STATUS_SUPPRIME) {
			lStatus = ClassParameters.SERVER_STATUS_SUPPRIME;
		} else {
			lStatus = vStatus;
			// The lock code is reset before the status write and regardless of its result, so a
			// failed status write still leaves the code at its default.
			if (vStatus == ClassParameters.SERVER_STATUS_SUPPRIME) {
				setCodeVerrouillage(CLE_CODE_VERROUILLAGE_DEFAULT);
			}
		}
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setStatusOnServer(lStatus);
		datasourceparameter.close();
		if (result) {
			status_on_server = lStatus;
		}
	}

	public boolean setSenderIds(final String senderIds) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setSenderIds(senderIds);
		datasourceparameter.close();
		if (result) {
			sender_ids = senderIds;
		}
		return result;
	}

	/**
	 * sms_update is set only here. refreshDatasFromBDD does not reload it, so after a restart it
	 * starts at 0 whatever the database holds.
	 */
	public boolean setSmsUpdated(boolean updated) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setSmsUpdated(updated);
		datasourceparameter.close();
		if (result) {
			if (updated) {
				sms_update = 1;
			} else {
				sms_update = 0;
			}
		}
		return result;
	}

	// Enregistre les paramètres reçus en push, seules les clés connues sont prises en compte
	public boolean setPushParameters(final String json) {
		// Any JSON parse error, non-string key or exception from getString makes the whole call
		// return false. Values already saved for earlier keys stay saved.
		try {
			final JSONObject json_data = new JSONObject(json);
			final Iterator<?> itr = json_data.keys();
			while (itr.hasNext()) {
				final String iCle = (String) itr.next();
				// Keys outside ALL_CLE are skipped silently: {"phone_lock":"1","foo":"x"} saves
				// phone_lock and ignores foo. getString converts non-string JSON values, so a
				// pushed number 1 is stored as "1".
				if (iCle != null && Arrays.asList(ALL_CLE).contains(iCle)) {
					setParameterByCleValeur(iCle, json_data.getString(iCle));
				}
			}
			// true only means the JSON was read. Failures of setParameterByCleValeur for
			// individual keys are logged there and are not reported here.
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	// Sauvegarde en base puis met à jour le champ portant le nom de la clé
	private boolean setParameterByCleValeur(final String cle, final String valeur) {
		// Works in three steps: save the pair in the key list, copy the value into the field named
		// after the key, then run manageParameterChange. The field copy happens only when
		// insertOrUpdate returns an id above 0.
		if (cle == null) {
			return false;
		}
		boolean setIsOk = true;
		final ClassListeParametreDataSource datasourceparameter = new ClassListeParametreDataSource();
		datasourceparameter.open();
		// insertOrUpdate creates or updates the row for this key; an id of 0 or less is treated as
		// a failure.
		final long id = datasourceparameter.insertOrUpdate(cle, valeur);
		datasourceparameter.close();
		if (id > 0) {
			try {
				// Reflection resolves the field by the key string itself. A missing field, or a
				// field that is not a String, throws; the exception is logged and reported as
				// false, while the value already saved in the database stays there.
				final Field champ = Parameters.class.getDeclaredField(cle);
				champ.set(this, valeur);
			} catch (final Exception e) {
				Log.e("etchetag", LOG_TAG
						+ " setParameterByCleValeur / set field error should not happen cle=" + cle + " " + e);
				setIsOk = false;
			}
		} else {
			setIsOk = false;
			Log.e("etchetag", LOG_TAG + " setParameterByCleValeur / insertion failed");
		}
		// Runs whether or not the save and the field copy succeeded, so image cleanup depends only
		// on the key and the incoming value.
		manageParameterChange(cle, valeur);
		return setIsOk;
	}

	// Supprime les images locales dont le hash a changé
	private void manageParameterChange(final String cle, final String valeur) {
		// Handles only the two image hash keys. When a new hash arrives and no local file under
		// the current filename matches it, that file is deleted.
		if (cle == null || valeur == null) {
			return;
		}
		// The filename comes from the currently stored nom_fichier_logo. If a single push carries
		// both the filename and the hash, the order of the keys in the JSON decides which filename
		// this check sees.
		if (cle.equals(CLE_LOGO_HASH) && !ImageDownloadUtility.imageFileExistWithHash(getLogoFilename(), valeur)) {
			ImageDownloadUtility.deleteFromFilename(getLogoFilename());
			Log.v("etchetag", " New logo file received, delete old one");
		}
		if (cle.equals(CLE_CARTE_PRO_BACKGROUND_HASH)
				&& !ImageDownloadUtility.imageFileExistWithHash(getCarteProBackground(), valeur)) {
			ImageDownloadUtility.deleteFromFilename(getCarteProBackground());
			Log.v("etchetag", " New cart bg file received, delete old one");
		}
	}

	/**
	 * Updates memory only after the write succeeds. A reload turns the row's value back into a
	 * boolean with > 0.
	 */
	public boolean setDatiEnCours(final Boolean datiEnCours) {
		final ClassParametersDataSource datasourceparameter = new ClassParametersDataSource();
		datasourceparameter.open();
		final boolean result = datasourceparameter.setDatiRunning(datiEnCours);
		datasourceparameter.close();
		if (result) {
			this.datiEnCours = datiEnCours;
		}
		return result;
	}

	/**
	 * Stores the value only in memory and always reports true.
	 */
	public boolean setBatterie(int nb) {
		batterie = nb;
		return true;
	}

	/**
	 * Assigns the URL as given. Unlike setParameters, it neither trims a DataPush suffix nor
	 * writes to the database.
	 */
	public void setPlatformUrl(String newPlatformUrl) {
		platformUrl = newPlatformUrl;
	}

	/*** GETTER ***/
	public String getPlatformUrl() {

		return platformUrl;
	}

	/**
	 * Relies on platformUrl ending with a slash, as the trimming leaves it; for example, "base/"
	 * gives "base/DataPush/".
	 */
	public String getPlatformUrlWithDataPush() {

		return platformUrl + "DataPush/";

	}

	public String getCodeService() {

		return codeService;
	}

	/**
	 * Builds codeService_identifier_ackId; for example, "S1", "ABC" and 42 give "S1_ABC_42". It
	 * returns null when either string is null or empty or when no ack id is stored, and
	 * getMqttPassword checks for that before building a password.
	 */
	public String getMqttClientHandle() {
		if (TextUtils.isEmpty(codeService) || TextUtils.isEmpty(identifier) || ack_id <= 0) {
			return null;
		} else {
			return codeService + "_" + identifier + "_" + ack_id;
		}
	}

	public String getSenderIds() {
		return sender_ids;
	}

	public String getRegisteredMessage() {

		return registeredMessage;
	}

	public void setRegisteredMessage(String vMessage) {
		registeredMessage = vMessage;
	}

	public int getAckId() {

		return ack_id;
	}

	public String getAckIdToString() {
		return String.valueOf(ack_id);
	}

	public int getPlanningUpdate() {
		return planning_update;
	}

	public int getMessageUpdate() {
		return message_update;
	}

	public int getSmsUpdate() {
		return sms_update;
	}

	public String getUsim() {

		return usim;
	}

	public String getMqttBroker() {
		return mqttBroker;
	}

	public String getImei() {

		return imei;
	}

	public int getUsimSync() {

		return usim_sync;
	}

	public boolean getDatiEnCours() {
		return datiEnCours;
	}

	public String getCarteProBackground() {
		return carte_pro_background; }

	public String  getCarteProBackgroundHash() {
		return carte_pro_background_hash;
	}

	public int getBatterie() {
		return batterie;
	}

	/**
	 * A null or empty value falls back to the "1" default, so totals are shown unless a different
	 * value is stored.
	 */
	public boolean getAffichHeuresTotalPlanifiees() {
		if (!TextUtils.isEmpty(affich_heures_total_planifiees)) {
			return affich_heures_total_planifiees.equals("1");
		} else {
			return (CLE_AFFICHE_HEURES_TOTAL_PLANIFIEES_DEFAULT).equals("1");
		}
	}

	public boolean getInterditDemarrageEnAvance() {
		if (!TextUtils.isEmpty(interdit_demarrage_en_avance)) {
			return interdit_demarrage_en_avance.equals("1");
		} else {
			return (CLE_INTERDIT_DEMARRAGE_EN_AVANCE_DEFAULT).equals("1");
		}
	}


	public int getDelaiInterditDemarrageEnAvance() {
		int delai;

		try {
			delai = Integer.parseInt(delai_interdit_demarrage_en_avance);
		} catch (final Exception e) {
			delai = Integer.parseInt(CLE_DELAI_INTERDIT_DEMARRAGE_EN_AVANCE_DEFAULT);
		}
		return delai;
	}

	/**
	 * Values below TPS_AVANT_CLOTURE_MIN are raised to 1, so "0" and "-3" both give 1. Unparseable
	 * values give 6, and all other values pass through.
	 */
	public int getTpsAvantCloture() {
		int delai;

		try {
			delai = Integer.parseInt(tps_avant_cloture);
			if(delai >= TPS_AVANT_CLOTURE_MIN) {
				return delai;
			}else {
				return TPS_AVANT_CLOTURE_MIN;
			}
		} catch (final Exception e) {
			delai = Integer.parseInt(CLE_TPS_AVANT_CLOTURE_DEFAULT);
		}
		return delai;
	}

	/**
	 * Parses the stored value as an int and maps it through ClassActes.ModeAffichage.getFromInt.
	 * Any exception, including one from a null or non-numeric value, returns the default mode;
	 * getModeAffichageTC and getModeAffichagePEC follow the same steps.
	 */
	public ClassActes.ModeAffichage getModeAffichageActes() {
		try {
			int value;
			value = Integer.parseInt(mode_affichage_actes);
			return ClassActes.ModeAffichage.getFromInt(value);
		} catch (final Exception e) {
			return CLE_MODE_AFFICHAGE_ACTE_DEFAULT;
		}

	}

	public ClassTransmissionCiblee.ModeAffichage getModeAffichageTC() {
		try {
			int value;
			value = Integer.parseInt(mode_affichage_tc);
			return ClassTransmissionCiblee.ModeAffichage.getFromInt(value);
		} catch (final Exception e) {
			return CLE_MODE_AFFICHAGE_TC_DEFAULT;
		}

	}

	/**
	 * Only null triggers the default label; an empty stored string is returned as is. The three
	 * getRenameTc getters below follow the same rule.
	 */
	public String getRenameTC() {
		if (rename_transmission_ciblee!= null) {
			return rename_transmission_ciblee;

		} else {
			return CLE_RENAME_TC_DEFAULT;
		}

	}

	public String getRenameTcAction() {
		if (rename_transmission_ciblee_action!= null) {
			return rename_transmission_ciblee_action;

		} else {
			return CLE_RENAME_TC_ACTION_DEFAULT;
		}

	}

	public String getRenameTcResult() {
		if (rename_transmission_ciblee_result!= null) {
			return rename_transmission_ciblee_result;

		} else {
			return CLE_RENAME_TC_RESULT_DEFAULT;
		}

	}

	public String getRenameTcData() {
		if (rename_transmission_ciblee_data!= null) {
			return rename_transmission_ciblee_data;

		} else {
			return CLE_RENAME_TC_DATA_DEFAULT;
		}

	}

	public ClassPEC.ModeAffichage getModeAffichagePEC() {
		try {
			int value;
			value = Integer.parseInt(mode_affichage_pec);
			return ClassPEC.ModeAffichage.getFromInt(value);
		} catch (final Exception e) {
			return CLE_MODE_AFFICHAGE_PEC_DEFAULT;
		}

	}

	/**
	 * A null or empty value reads as the "1" default, so this returns true unless a different
	 * value is stored.
	 */
	public boolean isFicheMissionMultiple() {
		if(TextUtils.isEmpty(ficheMissionMultiple)){
			return CLE_FICHE_MISSION_MULTIPLE_DEFAULT.equals("1");
		}
		return ficheMissionMultiple.equals(
				"1");
	}

	/**
	 * Returns an empty string whenever getMqttClientHandle is empty, which guarantees identifier
	 * is non-empty before toUpperCase runs. The hashed input is ackId_IDENTIFIER_day, where day is
	 * the integer quotient of DateUtility.getNowTimestampMs() by 86400000; for example, ack 42,
	 * identifier "abc" and day 20000 give "42_ABC_20000". The input, and so the password, changes
	 * each time that quotient steps up.
	 */
	public String getMqttPassword() {
		if(TextUtils.isEmpty(getMqttClientHandle())){
			return "";
		}

		// le mot de passe change chaque jour
		return StringUtility.sha256(
				ack_id +
						"_" +
						identifier.toUpperCase() +
						"_" +
						(int) (DateUtility.getNowTimestampMs() / 86400000L)
		);
	}

	/* Vérifie s'il y a des infos en attente d'affichage */
	public boolean hasNoPopup() {
		// Opens the display-functions datasource to learn whether SMS is visible; pending SMS
		// count only when it is.
		final ClassParametersDisplayFunctionsDataSource parametersDataSource = new ClassParametersDisplayFunctionsDataSource();
		parametersDataSource.open();
		final boolean lShowSms = parametersDataSource.isSmsVisible();
		parametersDataSource.close();
        final boolean New_planning =(this.getPlanningUpdate() > 0);
		final boolean New_message = (this.getMessageUpdate() > 0);
		final boolean New_sms = (lShowSms && this.getSmsUpdate() > 0);
        // The planned-ring timestamp counts as pending only when above 0, so its initial -1 reads
        // as nothing pending.
        final boolean alerte_fin_planning_jdb = (this.getSonneriePourPlanprevi() > 0);
		// Si tout est à 0 alors tt est affiché.
		return !(New_planning || New_message || New_sms || alerte_fin_planning_jdb);
	}

	/**
	 * Uses the same ack-id test as getStatusOnServer and getRegistrationStep.
	 */
	public boolean isRegistered() {
		return ack_id > 0;
	}

	// Indique si la tuile SMS est visible
	public boolean isSmsCaptureEnabled() {

		// Looks up the display function named "sms"; a missing entry reads as disabled.
		final ClassParametersDisplayFunctionsDataSource tuileDs = new ClassParametersDisplayFunctionsDataSource();
		tuileDs.open();
		final ClassParametersDisplayFunction tuileSms = tuileDs.getDisplayFunctionByName("sms");
		tuileDs.close();
		return tuileSms != null && tuileSms.getIsVisible();
	}


}
