package com.obtabex.etchetag.Model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//cette classe permet de gerer les x plannings de soins (timetagplan) réalisés avec ce timetag)
//il s'agit des timetagplan donc on a scanné le tag de fin juste après ou mis en brouillon

public class ClassPlanning implements  Uploadable{

    //format des dates stockées
    public static final String DATE_STRING_FORMAT = "yyyyMMdd HH:mm:ss";

    //json
    public static final String JSON_CLE_ACTES_LISTE = "listeClePrestat";
    public static final String JSON_CLE_ACTE_CLE_PRESTAT = "ClePrestat";
    public static final String JSON_CLE_ACTE_CODE = "Code";
    public static final String JSON_CLE_COMPLEMENT_LISTE = "listeComplements";

    public static final String JSON_CLE_COMPLEMENT_ID = "complementId";
    public static final String JSON_CLE_COMPLEMENT_VAL_FLOAT = "valFloat";
    public static final String JSON_CLE_COMPLEMENT_VAL_STRING = "valString";
    public static final String JSON_CLE_COMPLEMENT_VAL_LISTE = "complementListeId";

    public static final String JSON_CLE_ACTES = "actes";
    public static final String JSON_CLE_DATE_DEBUT = "dateDeb";
    public static final String JSON_CLE_DATE_FIN = "dateFin";
    public static final String JSON_CLE_COMMENTAIRE_OPERATIONNEL = "commentaire_operationnel";
    public static final String JSON_CLE_EXCEPTION_COMMENTAIRE_OPERATIONNEL = "code_exception_commentaire_operationnel";
    public static final String JSON_CLE_AUTOMATICALLY_STARTED = "automaticallyStarted";
    public static final String JSON_CLE_AUTOMATICALLY_ENDED = "automaticallyEnded";
    public static final String JSON_CLE_TACHES_LISTE = "listeCleTaches";
    public static final String JSON_CLE_TACHES_CLE_NATURE = "cleNature";
    public static final String JSON_CLE_UID_DEBUT = "uid";
    public static final String JSON_CLE_UID_FIN = "uidFin";
    public static final String JSON_CLE_DEBUT_MANUEL = "debutManuel";//variable qui indique si le point de départ a été choisi manuellement
    public static final String JSON_CLE_FIN_MANUELLE = "finManuelle";//variable qui indique si le point de fin a été choisi manuellement
    public static final String JSON_CLE_VERSION = "version";
    public static final String JSON_CLE_CLOTURE_AUTO = "clotureAuto";
    public static final String JSON_CLE_CODE_EXCEPTION_START = "code_exception_start";
    public static final String JSON_CLE_LIBELLE_EXCEPTION_START = "libelle_exception_start";
    public static final String JSON_CLE_CODE_EXCEPTION_END = "code_exception_end";
    public static final String JSON_CLE_LIBELLE_EXCEPTION_END = "libelle_exception_end";
    public static final String JSON_CLE_SIGNATURE_START_PATH = "signature_path";
    public static final String JSON_CLE_SIGNATURE_END_PATH = "signature_end_path";
    public static final String JSON_CLE_CLE_PLAN_PREVI = "clePlanPrevi";
    public static final String JSON_CLE_CLE_PLAN_PLANNING_APPLI_EXT = "clePlanPlanningAppliExt";
    public static final String JSON_CLE_CODE_SERVICE = "codeService";
    public static final String JSON_CLE_CLE_USAGER = "cleUsager";
    public static final String JSON_CLE_CLE_SALARIE = "cleSalarie";
    public static final String JSON_CLE_COMMENTAIRE = "commentaire";
    public static final String JSON_CLE_COMMENTAIRE_END = "commentaire_end";
    public static final String JSON_CLE_COMMENTARIE_START = "commentaire_start";
    public static final String JSON_CLE_ID_ACTIVITE = "idActivite";
    public static final String JSON_CLE_MERGED = "merged";
    public static final String JSON_CLE_AUTOCORRECTION_USAGER_DEBUT = "autocorrectionUsagerDebut";
    public static final String JSON_CLE_AUTOCORRECTION_USAGER_FIN = "autocorrectionUsagerFin";
    public static final String JSON_CLE_TYPE_PLANNING = "typePlanning";
    public static final String JSON_CLE_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String JSON_CLE_ID_SALARIE_SERVEUR = "idSalarieServeur";

    private static final String LOG_TAG = ClassPlanning.class.getSimpleName();

    //champs
    private String clePlanPlanningAppliExt = null;//identifiant de l'element réalisé par le salarié dans l'application
    private long id;
    private long clePlanPrevi;//identifiant du planning a réaliser
    private String CleUsager;
    private String CleSalarie;
    private String nomUsager;//seulement utilisé pour l'affichage dans l'adaptateur
    private String prenomUsager;//seulement utilisé pour l'affichage dans l'adaptateur


    private int typePlanning = -1; // 0 : Normal, 1 : Direction, 2 : Formation, 3 : Conge, 4 : Deplacement, 5 : Case vide, 6 : maintenance, 7 : Zone Blanche Accueil, 8 : Zone Blanche 1, 9 : Zone Blanche 2, 10 : Zone Blanche 3, 11 : Interventions
    private String linkedClePlanningPrevious, linkedClePlanningNext;//utilisé que si le planning est issu d'une fusion

    private String dateDeb = null;
    private String dateFin = null;
    private GregorianCalendar dateDebCalendar = null;
    private GregorianCalendar dateFinCalendar = null;
    private String Uid;//uid de la balise au du point de départ
    private String UidFin;//uid de la balise au point d'arrivée

    private String nomScanne;//nom scanné sur le salarié
    private String prenomScanne;//prenom scanné sur le salarié

    private double km_trajet; //Kilométrage réel de la distance parcourir entre départ et arrivée;
    private double km_trajet_depart; // Kilométrage réel entre le lieu de garde et le point de prise de service
    private double km_trajet_arrivee; // Kilométrage réel entre le point de fin de service et le lieu de garde
    private String signature_start_path;//chemin vers l'image  de la signerie au point de départ
    private String signature_end_path;//chemin vers l'image  de la signerie au point d'arrivée
    private String exception_start_libelle;//libellé de l'exception, reçu par le serveur
    private String exception_end_libelle;//libellé de l'exception, reçu par le serveur
    private int exception_start_option_number;//numéro de l'exception, pour que le serveur le trouve dans sa base
    private int exception_end_option_number;//numéro de l'exception, pour que le serveur le trouve dans sa base
    private String commentaire_debut;
    private String commentaire_fin;
    private String commentaire_operationnel;
    private ClotureAuto clotureAutomatique;
    private int tps_complementaire;
    private int autocorrection_usager_debut;//en cas de doublon salarié/usager, booléen pour que le salarié précise les heures de présence d'un usager
    private int autocorrection_usager_fin;//en cas de doublon salarié/usager, booléen pour que le salarié précise les heures de présence d'un usager
    private boolean merged;//boolean qui se mettra à true si dans ce temps là, il y a plusieurs usagers, et qu'il ne faut pas les confondre
    private boolean mAutomaticallyStarted;//boolean qui se met à true si le debut du planning réalisé a été généré automatiquement
    private boolean mAutomaticallyEnded;//boolean qui se met à true si on a cloturé automatiquement ce planning
    private boolean mAutoMerge;//boolean qui se met à true si on a fusionner automatiquement ce planning rattaché à un autre, même si il y a au moins un conflit

    private Long idActivite;
    private Long idUsagerServeur;
    private Long idSalarieServeur;

	public ClotureAuto getClotureAutomatique() {
		return clotureAutomatique;
	}

	public void setClotureAutomatique(ClotureAuto clotureAutomatique) {
		this.clotureAutomatique = clotureAutomatique;
	}

	/**
	 * From the stored or received code: 1 IDFIN, 2 CAUTO, anything else NON.
	 */
	public void setClotureAutomatique(int clotureAutomatique) {
		this.clotureAutomatique = ClotureAuto.getFromInt(clotureAutomatique);
	}


    public enum ClotureAuto {
        NON(0),
        IDFIN(1),
        CAUTO(2);

        public final int intValue;

        ClotureAuto(Integer value) {
            this.intValue = value;
        }

        /**
         * Any code other than 1 or 2 maps to NON. A null value throws on unboxing in the switch.
         */
        public static ClotureAuto getFromInt(Integer value) {
            switch (value) {
                case 1:
                    return IDFIN;
                case 2:
                    return CAUTO;
                case 0:
                default:
                    return NON;
            }
        }
    }

    //taches faites pendant le planning, ajoutées au commentaire opérationnel
    public String listTache = "";

	//constructeur vide, mais on initialise quand meme des valeurs si elles sont invalidables
	public ClassPlanning()
	{
		// Sentinel defaults: -1 marks an unset forecast planning, local id, exception number and
		// server id. Server ids and exception numbers are checked with > 0 before upload, so these
		// defaults never reach the payload.
		clePlanPrevi = -1;
        id = -1;

        clePlanPlanningAppliExt = null;

		CleUsager = null;
		CleSalarie = null;
        nomScanne = null;
        prenomScanne = null;
        nomUsager = null;
        prenomUsager = null;

		km_trajet = 0;
		km_trajet_depart = 0;
		km_trajet_arrivee = 0;

		signature_start_path = null;
		signature_end_path = null;

		//exception
		exception_start_option_number = -1;
		exception_end_option_number = -1;
		exception_start_libelle = null;
		exception_end_libelle = null;
        commentaire_debut = null;
        commentaire_fin = null;
        tps_complementaire = 0;
        commentaire_operationnel = null;
        clotureAutomatique = ClotureAuto.NON;
		autocorrection_usager_debut = 0;
        autocorrection_usager_fin = 0;
		merged = false;
        mAutomaticallyStarted = false;
        mAutomaticallyEnded = false;
        mAutoMerge = false;

        typePlanning = -1;
        linkedClePlanningPrevious = null;
        linkedClePlanningNext = null;
        idActivite = 0L;
        idUsagerServeur = -1L;
        idSalarieServeur = -1L;

	}


    //Bijection Objet-Json. Retourne null si échec
    public static ClassPlanning getFromJson (JSONObject json_data)
    {
        // Parses one planning and writes its acts, complements and tasks to local storage under
        // its clePlanPlanningAppliExt. Keys read with plain get calls are required: the external
        // key, typePlanning, cleSalarie, idSalarieServeur and dateDeb. If any of them is missing
        // or of the wrong type, the exception is caught below and null is returned. Keys guarded
        // by isNull are optional; isNull is true both for an absent key and for a JSON null, so
        // the constructor default stays in place.
        if (json_data == null) return null;

        ClassPlanning item = null;
        try
        {
            item = new ClassPlanning();
            // The external key must be set before the association loops below, since every act,
            // complement and task is stored against it.
            item.setClePlanPlanningAppliExt(json_data.getString(JSON_CLE_CLE_PLAN_PLANNING_APPLI_EXT));
            // Without this key clePlanPrevi stays -1, which getClePlanPreviString then renders as
            // "-1".
            if (!json_data.isNull(JSON_CLE_CLE_PLAN_PREVI)) item.setClePlanPrevi(json_data.getLong(JSON_CLE_CLE_PLAN_PREVI));
            item.setTypePlanning(json_data.getInt(JSON_CLE_TYPE_PLANNING));
            if (!json_data.isNull(JSON_CLE_CLE_USAGER)) item.setCleUsager(json_data.getString(JSON_CLE_CLE_USAGER));
            // When absent, idUsagerServeur stays -1, and getJSONEncode then leaves it out of the
            // upload.
            if (!json_data.isNull(JSON_CLE_ID_USAGER_SERVEUR)) item.setIdUsagerServeur(json_data.getLong(JSON_CLE_ID_USAGER_SERVEUR));
            item.setCleSalarie(json_data.getString(JSON_CLE_CLE_SALARIE));
            item.setIdSalarieServeur(json_data.getLong(JSON_CLE_ID_SALARIE_SERVEUR));
            item.setDateDeb(json_data.getString(JSON_CLE_DATE_DEBUT));
            if (!json_data.isNull(JSON_CLE_DATE_FIN)) item.setDateFin(json_data.getString(JSON_CLE_DATE_FIN));

            if (!json_data.isNull(JSON_CLE_COMMENTAIRE_OPERATIONNEL))
                item.setCommentaireOperationnel(json_data.getString(JSON_CLE_COMMENTAIRE_OPERATIONNEL));

            // When absent, idActivite stays 0L and is still sent on upload.
            if (!json_data.isNull(JSON_CLE_ID_ACTIVITE))
                item.setIdActivite(json_data.getLong(JSON_CLE_ID_ACTIVITE));

            if (!json_data.isNull(JSON_CLE_AUTOCORRECTION_USAGER_DEBUT))
                item.setAutocorrectionUsagerDebut(json_data.getInt(JSON_CLE_AUTOCORRECTION_USAGER_DEBUT));
            if (!json_data.isNull(JSON_CLE_AUTOCORRECTION_USAGER_FIN))
                item.setAutocorrectionUsagerFin(json_data.getInt(JSON_CLE_AUTOCORRECTION_USAGER_FIN));

            if (!json_data.isNull(JSON_CLE_MERGED)) item.setMerged(json_data.getBoolean(JSON_CLE_MERGED));
            if (!json_data.isNull(JSON_CLE_AUTOMATICALLY_STARTED))
                item.setAutomaticallyStarted(json_data.getBoolean(JSON_CLE_AUTOMATICALLY_STARTED));
            if (!json_data.isNull(JSON_CLE_AUTOMATICALLY_ENDED))
                item.setAutomaticallyEnded(json_data.getBoolean(JSON_CLE_AUTOMATICALLY_ENDED));

            if (!json_data.isNull(JSON_CLE_UID_DEBUT)) item.setUid(json_data.getString(JSON_CLE_UID_DEBUT));
            if (!json_data.isNull(JSON_CLE_UID_FIN)) item.setUidFin(json_data.getString(JSON_CLE_UID_FIN));
            if (!json_data.isNull(JSON_CLE_CLOTURE_AUTO))
                item.setClotureAutomatique(json_data.getInt(JSON_CLE_CLOTURE_AUTO));

            //actes précédemment associés au planning
            if (!json_data.isNull(JSON_CLE_ACTES_LISTE))
            {

                // Each entry needs a numeric ClePrestat and a string Code; one malformed entry
                // aborts the whole parse.
                JSONArray listactes = json_data.getJSONArray(JSON_CLE_ACTES_LISTE);

                ClassActesDataSource actele_datasource = new ClassActesDataSource();
                actele_datasource.open();
                try {

                for (int i = 0; i < listactes.length(); i++) {
                    JSONObject iJsonPlanningActeAssn = listactes.getJSONObject(i);
                    Long vCp = iJsonPlanningActeAssn.getLong(JSON_CLE_ACTE_CLE_PRESTAT);
                    String vCode = iJsonPlanningActeAssn.getString(JSON_CLE_ACTE_CODE);
                    actele_datasource.associatePlanning(vCp,vCode,item.getClePlanPlanningAppliExt());

                }

                } finally { actele_datasource.close(); }

            }

            //compléments précédemment associés au planning
            {
                if (!json_data.isNull(JSON_CLE_COMPLEMENT_LISTE))
                {
                    JSONArray listeComplement = json_data.getJSONArray(JSON_CLE_COMPLEMENT_LISTE);

                    ClassPlanningDataSource complement_datasource = new ClassPlanningDataSource();
                    complement_datasource.open();
                    try {

                    for (int i = 0; i < listeComplement.length(); i++) {
                        JSONObject iJsonComplement = listeComplement.getJSONObject(i);
                        // isNull is used here, so a missing or JSON null value becomes a null
                        // argument rather than a default.
                        String vValString = (!iJsonComplement.isNull(JSON_CLE_COMPLEMENT_VAL_STRING) ? iJsonComplement.getString(JSON_CLE_COMPLEMENT_VAL_STRING) : null);
                        Double vValFloat = (!iJsonComplement.isNull(JSON_CLE_COMPLEMENT_VAL_FLOAT) ? iJsonComplement.getDouble(JSON_CLE_COMPLEMENT_VAL_FLOAT) : null);
                        Long vValListe = (!iJsonComplement.isNull(JSON_CLE_COMPLEMENT_VAL_LISTE) ? iJsonComplement.getLong(JSON_CLE_COMPLEMENT_VAL_LISTE) : null);
                        complement_datasource.insertOrUpdateComplementPlanningAsWithoutUpload(
                                iJsonComplement.getLong(JSON_CLE_COMPLEMENT_ID),
                                item.getClePlanPlanningAppliExt(),
                                vValString,
                                vValFloat,
                                vValListe);
                    }

                    } finally { complement_datasource.close(); }

                }
            }

            //taches précédemment associés au planning
            if (!json_data.isNull(JSON_CLE_TACHES_LISTE))
            {
                JSONArray listeTache = json_data.getJSONArray(JSON_CLE_TACHES_LISTE);

                ClassFicheMissionNatureAideDataSource tache_datasource = new ClassFicheMissionNatureAideDataSource();
                tache_datasource.open();
                try {

                for (int j=0;j<listeTache.length();j++)
                {
                    // Entries may be numbers or numeric strings. Any other value throws, and the
                    // whole method then returns null.
                    Long vCp = listeTache.getLong(j);
                    tache_datasource.associatePlanningTache(vCp,item.getClePlanPlanningAppliExt());
                }

                } finally { tache_datasource.close(); }

            }

        }
        catch (Exception ex)
        {
            // Associations written before the failing entry are not removed here; only the
            // returned item is dropped.
            item = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + ex.getMessage());
        }

        return item;
    }

    //region ClePlanPlanningAppliExt
    @Nullable
    public String getClePlanPlanningAppliExt() {
        return clePlanPlanningAppliExt;
    }

    public void setClePlanPlanningAppliExt(final String newClePlanPlanningAppliExt) {
        this.clePlanPlanningAppliExt = newClePlanPlanningAppliExt;
    }
    //endregion

    //region getId
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    //endregion

	//get du nom de l'usager: renvoit une chaine null si on n'a pas ce champs dans la classe
	//utilisé uniquement pour l'affichage dans l'adaptateur
	@Nullable
	public String getNomUsager()
	{
		return this.nomUsager;
	}

	public void setNomUsager(String nomUsager) {
		this.nomUsager = nomUsager;
	}

    //get du prenom de l'usager: renvoit une chaine null si on n'a pas ce champs dans la classe
    //utilisé uniquement pour l'affichage dans l'adaptateur
    @Nullable
    public String getPrenomUsager()
    {
        return this.prenomUsager;
    }

    public void setPrenomUsager(String prenomUsager) {
        this.prenomUsager = prenomUsager;
    }

    // 0 : Normal, 1 : Direction, 2 : Formation, 3 : Conge, 4 : Deplacement, 5 : Case vide, 6 : maintenance, 7 : Zone Blanche Accueil, 8 : Zone Blanche 1, 9 : Zone Blanche 2, 10 : Zone Blanche 3, 11 : Interventions
    // seuls 0, 1, 2, 3, 4, 6 et 11 sont renvoyés, les autres valeurs donnent -1
    public int getTypePlanning() {
        // The field keeps whatever the setter or the JSON gave it, and only this getter filters.
        // Values 5, 7, 8, 9, 10 and any unknown code read back as -1, and are uploaded as -1 by
        // getJSONEncode.
        if( (typePlanning != ClassPlanPrevi.TYPE_PLANNING_STANDARD)
                && (typePlanning != ClassPlanPrevi.TYPE_PLANNING_INTERVACATION)
                && (typePlanning != ClassPlanPrevi.TYPE_PLANNING_TRAJET)
                && (typePlanning != ClassPlanPrevi.TYPE_PLANNING_MENTION_PLANNING)
                && (typePlanning != ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE)
                && (typePlanning != ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS)
                && (typePlanning != ClassPlanPrevi.TYPE_PLANNING_SANTELYS)){
            return ClassPlanPrevi.TYPE_PLANNING_UNKNOWN;
        } else {
            return typePlanning;
        }
    }

    /**
     * No range check here; filtering happens on read in getTypePlanning.
     */
    public void setTypePlanning(int typePlanning) {
        this.typePlanning = typePlanning;
    }

    @Nullable
    public String getLinkedClePlanningNext() {
        return linkedClePlanningNext;
    }

    public void setLinkedClePlanningNext(String linkedClePlanningNext) {
        this.linkedClePlanningNext = linkedClePlanningNext;
    }

    @Nullable
    public String getLinkedClePlanningPrevious() {
        return linkedClePlanningPrevious;
    }

    public void setLinkedClePlanningPrevious(String linkedClePlanningPrevious) {
        this.linkedClePlanningPrevious = linkedClePlanningPrevious;
    }

    /**
     * Looks only at the stored comment, not at listTache, so a planning with tasks but no typed
     * comment yields 0. It returns an int because getJSONEncode sends it as the string "0" or "1".
     */
    public int isCommentaireOperationnelEcrit( ) {
        if( TextUtils.isEmpty(commentaire_operationnel) )
            return 0;
        else
            return 1;
    }

    //region Date Début
    public String getDateDeb() {
        return dateDeb;
    }

    //set de l'heure de début de planning avec une chaine de caractère
    public void setDateDeb(String newDateDeb) {
        // The string and calendar forms are kept together. The string is stored as given, so it
        // must already follow DATE_STRING_FORMAT for getHeureDeb and getMinuteDeb to work.
        this.dateDeb = newDateDeb;
        this.dateDebCalendar = DateUtility.getGregorianCalendarFromStringAndFormat(newDateDeb, DATE_STRING_FORMAT);
    }

    //set de l'heure de début de planning avec un calendar gregorian
    public void setDateDeb(GregorianCalendar dateDebutCalendar) {
        this.dateDebCalendar = dateDebutCalendar;
        // A null calendar clears the string too, so getDateDeb and getGregorianDateDeb agree about
        // being unset.
        if( dateDebutCalendar == null )
            this.dateDeb = null;
        else
            this.dateDeb = DateUtility.getStringFromGregorianCalendarAndFormat(dateDebutCalendar, DATE_STRING_FORMAT);
    }

    @Nullable
    public GregorianCalendar getGregorianDateDeb() {
        return dateDebCalendar;
    }
    //endregion

    //region Date Fin
	public String getDateFin() {
		return dateFin;
	}

	//set de l'heure de fin de planning avec une chaine de caractère
    public void setDateFin(String newDateFin) {
        this.dateFin = newDateFin;
        this.dateFinCalendar = DateUtility.getGregorianCalendarFromStringAndFormat(this.dateFin, DATE_STRING_FORMAT );
    }

    //set de l'heure de fin de planning avec une classe gregorian calendar
    public void setDateFin(GregorianCalendar dateFinCalendar)
    {
        this.dateFinCalendar = dateFinCalendar;
        // Clearing the end calendar also clears dateFin. isEnded then returns false, and
        // getJSONEncode stops sending acts and tasks.
        if( dateFinCalendar == null )
            this.dateFin = null;
        else
            this.dateFin = DateUtility.getStringFromGregorianCalendarAndFormat(this.dateFinCalendar, DATE_STRING_FORMAT );
    }

	//retourne la date de fin de planning sous forme de classe calendar gregorian
	public GregorianCalendar getGregorianDateFin() {
		return dateFinCalendar;
	}
    //endregion

    public String getReadableStartDate()
    {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateDebCalendar);
    }

    //pour afficher une version courte de la date de départ
    public String getReadableShortStartDate() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateDebCalendar);
    }

    //pour afficher une version lisible de la date de fin
    public String getReadableEndDate() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateFinCalendar);
    }

    //pour afficher une version courte de la date de fin
    public String getReadableShortEndDate() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateFinCalendar);
    }

    //pour afficher une version de l'heure de départ
    public String getReadableStartTime() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateDebCalendar);
    }

    //pour afficher une version de l'heure de fin
    public String getReadableEndTime() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateFinCalendar);
    }

    public boolean isEnded()
    {
        // Based on the calendar, not the string, so it is the parsed end date that counts.
        return dateFinCalendar != null;
    }

    public boolean isHorodatable() {
        // Reads the raw field, so it is not affected by the filtering in getTypePlanning. It is
        // true only for types 0, 4, 6 and 11.
        return ((typePlanning == ClassPlanPrevi.TYPE_PLANNING_STANDARD) || (typePlanning == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE) || (typePlanning == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS) || (typePlanning == ClassPlanPrevi.TYPE_PLANNING_SANTELYS) ) ;
    }

    //region ClePlanPrevi
	public long getClePlanPrevi() {
		return clePlanPrevi;
	}
	public void setClePlanPrevi(long clePlanPrevi)
	{
		this.clePlanPrevi = clePlanPrevi;
	}

    //get du planning prévisionnel associé
    //si on n'a pas pu récupérer automatiquement le planning prévisionnel, cette méthode doit quand même renvoyer une
    //chaine non null
    @NonNull
    public String getClePlanPreviString()
	{
        // Never null: an unset forecast planning gives "-1".
        return Long.toString(clePlanPrevi);
	}
    //endregion

	@Nullable
	public String getCleUsager() {
		return CleUsager;
	}
	public void setCleUsager(String cleUsager) {
		CleUsager = cleUsager;
	}

	public String getCleSalarie() {
		return CleSalarie;
	}
	public void setCleSalarie(String cleSalarie) {
		CleSalarie = cleSalarie;
	}

    public String getUid() {
        return Uid;
    }

    public void setUid(String Uid) {
        this.Uid = Uid;
    }

    public String getUidFin() {
        // Never null: a missing end uid reads as the empty string, whereas getUid may return null.
        return (UidFin == null) ? "" : UidFin;
    }

    public void setUidFin(String newUidFin) {
        this.UidFin = newUidFin;
    }


	public double getKmTrajet() {
		return km_trajet;
	}

	public void setKmTrajet(double km_trajet) {
		this.km_trajet = km_trajet;
	}

	public double getKmTrajetDepart() {
		return km_trajet_depart;
	}

	public void setKmTrajetDepart(double km_trajet_depart) {
		this.km_trajet_depart = km_trajet_depart;
	}

	public double getKmTrajetArrivee() {
		return km_trajet_arrivee;
	}

	public void setKmTrajetArrivee(double km_trajet_arrivee) {
		this.km_trajet_arrivee = km_trajet_arrivee;
	}

	public String getSignatureStartPath() {
		return signature_start_path;
	}

	public void setSignatureStartPath(String signature_path) {
		this.signature_start_path = signature_path;
	}

    public String getSignatureEndPath() {
        return signature_end_path;
    }

    public void setSignatureEndPath(String signature_path) {
        this.signature_end_path = signature_path;
    }

    public int getExceptionStartOptionNumber() {
        return exception_start_option_number;
    }

    public void setExceptionStartOptionNumber(int optionNumber) {
        this.exception_start_option_number  = optionNumber;
    }

    public int getExceptionEndOptionNumber() {
        return exception_end_option_number;
    }

    public void setExceptionEndOptionNumber(int optionNumber) {
        this.exception_end_option_number  = optionNumber;
    }

    public String getExceptionStartLibelle() {
        return exception_start_libelle;
    }

    public void setExceptionStartLibelle(String libelle) {
        this.exception_start_libelle  = libelle;
    }

    public String getExceptionEndLibelle() {
        return exception_end_libelle;
    }

    public void setExceptionEndLibelle(String libelle) {
        this.exception_end_libelle  = libelle;
    }

    @Nullable
    public String getCommentaireDebut() { return commentaire_debut; }

    public void setCommentaireDebut(String newCommentaireDebut) {
        this.commentaire_debut = newCommentaireDebut;
    }

    public String getCommentaireFin() {
        return commentaire_fin;
    }

    public void setCommentaireFin(String newCommentaireFin) {
        this.commentaire_fin = newCommentaireFin;
    }

    public int getTpsComplementaire() {
        return tps_complementaire;
    }

    public void setTpsComplementaire(int tps_complementaire) {
        this.tps_complementaire = tps_complementaire;
    }

    public String getCommentaireOperationnel() {
        return commentaire_operationnel;
    }

    public void setCommentaireOperationnel(String newCommentaireOperationnel) {
        this.commentaire_operationnel = newCommentaireOperationnel;
    }

    /**
     * When listTache is empty the stored comment is returned as is, possibly null. Otherwise the
     * two are joined without any separator, so spacing must already be in listTache.
     */
    public String getCommentaireOperationnelWithTaches() {
        if( TextUtils.isEmpty(listTache) )
            return commentaire_operationnel;
        else if( TextUtils.isEmpty(commentaire_operationnel) )
            return listTache;
        else
            return commentaire_operationnel + listTache;
    }

	@NonNull
	public String getNomPrenomLibelle()
	{
		// Name order is the usager's nom and prenom first, then the scanned name, then "Inconnu"
		// from getNomPrenomScanne. The result is therefore never null or empty.
		boolean nomValide = (this.nomUsager != null) && (this.nomUsager.length()>0);
		boolean prenomValide = (this.prenomUsager != null) && (this.prenomUsager.length()>0);

		if (!nomValide && !prenomValide)
        {
			return getNomPrenomScanne();
        }
		if (nomValide && prenomValide)
        {
			return this.nomUsager + " " + this.prenomUsager;
        }

        if (nomValide)
        {
            return this.nomUsager;
        }
        else
        {
            return this.prenomUsager;
        }

	}

	//get la valeur de la cloture automatique du planning
	//valeurs possibles: 0=fermeture manuelle, 1=obligé de scanner l'uid de fin, 2=fermeture automatique
	public int getClotureAutomatiqueInt(){
		// Throws NullPointerException if setClotureAutomatique was given null; the constructor
		// starts it at NON.
		return clotureAutomatique.intValue;
	}

	public String getHeureDeb() {
		// Relies on DATE_STRING_FORMAT, where the hour sits at indices 9-10. Applying the same two
		// calls to "yyyyMMdd HH:mm:ss" itself yields "HH". A null or shorter dateDeb throws.
		return  this.dateDeb.substring(9).substring(0,2);
	}

	public String getMinuteDeb() {
		// Minutes sit at indices 12-13 of "yyyyMMdd HH:mm:ss"; the same calls on that pattern
		// yield "mm".
		return  this.dateDeb.substring(12).substring(0,2);
	}

	public String getNomScanne() {
		return nomScanne;
	}

	public void setNomScanne(String newNomScanne) {
		this.nomScanne = newNomScanne;
	}

	public String getPrenomScanne() {
		return prenomScanne;
	}

	public void setPrenomScanne(String newPrenomScanne) {
		this.prenomScanne = newPrenomScanne;
	}

    @NonNull
    public String getNomPrenomScanne()
    {
        // Empty strings count as missing, the same as null.
        boolean prenomInvalide = (this.prenomScanne == null) || (this.prenomScanne.length()<=0);
        boolean nomInvalide    = (this.nomScanne == null)    || (this.nomScanne.length()<=0);

        if( prenomInvalide && nomInvalide )
            return "Inconnu";
        else if( nomInvalide )
            return this.prenomScanne;
        else if( prenomInvalide )
            return this.nomScanne;
        else
            return this.nomScanne + " " + this.prenomScanne;
    }

	public int getAutocorrectionUsagerDebut() {
		return autocorrection_usager_debut;
	}

	public void setAutocorrectionUsagerDebut(int newAutocorrectionUsagerDebut) {
		this.autocorrection_usager_debut = newAutocorrectionUsagerDebut;
	}

	public int getAutocorrectionUsagerFin() {
		return autocorrection_usager_fin;
	}

	public void setAutocorrectionUsagerFin(int newAutocorrectionUsagerFin) {
		this.autocorrection_usager_fin = newAutocorrectionUsagerFin;
	}

	public boolean isMerged() {
		return merged;
	}

    public void setMerged(boolean merged) {


        this.merged = merged;
    }

    public void setMerged(int merged) {
        // Only 1 means true; 0, 2 or any other value stores false. The other int setters below
        // follow the same rule.
        this.merged = (merged == 1);
    }

    public int getMergedInt() {
        return (merged) ? 1:0;
    }

    public boolean isAutomaticallyStarted() {
        return mAutomaticallyStarted;
    }

    public void setAutomaticallyStarted(boolean vAutomaticallyStarted) {
        this.mAutomaticallyStarted = vAutomaticallyStarted;
    }

    public void setAutomaticallyStarted(int vAutomaticallyStarted) {
        this.mAutomaticallyStarted = (vAutomaticallyStarted == 1);
    }

    public int getAutomaticallyStartedInt() {
        return (mAutomaticallyStarted) ? 1:0;
    }

    public boolean isAutomaticallyEnded() {
        return mAutomaticallyEnded;
    }

    public void setAutomaticallyEnded(boolean vAutomaticallyEnded) {
        this.mAutomaticallyEnded = vAutomaticallyEnded;
    }

    public void setAutomaticallyEnded(int vAutomaticallyEnded) {
        this.mAutomaticallyEnded = (vAutomaticallyEnded == 1);
    }

    public int getAutomaticallyEndedInt() {
        return (mAutomaticallyEnded) ? 1:0;
    }

    public boolean isAutoMerged() {
        return mAutoMerge;
    }

    public int getAutoMergedInt() {
        return (mAutoMerge) ? 1:0;
    }

    public void setAutoMerge(boolean vAutoMerge) {
        this.mAutoMerge = vAutoMerge;
    }

    public void setAutoMerge(int vAutoMerge) {
        this.mAutoMerge = (vAutoMerge == 1);
    }

    public Long getIdActivite() {
        return idActivite;
    }

    public void setIdActivite(Long idActivite) {
        this.idActivite = idActivite;
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    public Long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long idSalarieServeur) {
        this.idSalarieServeur = idSalarieServeur;
    }

    public long getDuration( ) {

        // The result is in whole seconds, truncated. For example, a start at 08:00:00 and an end
        // at 09:30:15.900 give 5415900 ms, so 5415 s. An end earlier than the start gives 0, and
        // -1 means either date is missing.
        if( (dateDebCalendar != null) && (dateFinCalendar != null) ) {
            long dt = dateFinCalendar.getTimeInMillis() - dateDebCalendar.getTimeInMillis();
            dt = dt / 1000;
            return Math.max(0, dt);
        } else {
            return -1;
        }
    }

    //contraintes de l'interface de ClassUpload

    @Override
    public ClassUpload getClassUpload() {
        // The local id is -1 until setId is called.
        return new ClassUpload(ClassUpload.DATATYPE_PLANNING, this.id);
    }

    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        JSONObject jsonobj;
        jsonobj = new JSONObject();
        boolean debutManuel;
        boolean finManuelle;
        try {

            jsonobj.put(JSON_CLE_CLE_PLAN_PLANNING_APPLI_EXT, this.getClePlanPlanningAppliExt());
            jsonobj.put(JSON_CLE_CLE_USAGER, this.getCleUsager());
            jsonobj.put(JSON_CLE_CLE_SALARIE, this.getCleSalarie());

            jsonobj.put(JSON_CLE_DATE_DEBUT, this.getDateDeb());
            jsonobj.put(JSON_CLE_DATE_FIN, this.getDateFin());
            jsonobj.put(JSON_CLE_COMMENTARIE_START, this.getCommentaireDebut());
            jsonobj.put(JSON_CLE_COMMENTAIRE_END, this.getCommentaireFin());
            // The tasks appended here come from listTache, which callers fill; nothing in this
            // method writes it.
            jsonobj.put(JSON_CLE_COMMENTAIRE_OPERATIONNEL, this.getCommentaireOperationnelWithTaches());
            // Sent as a string even though getFromJson reads it with getLong. org.json converts
            // numeric strings, so "-1" still reads back as -1.
            jsonobj.put(JSON_CLE_CLE_PLAN_PREVI, String.valueOf(this.getClePlanPrevi()));

            jsonobj.put(JSON_CLE_CODE_SERVICE, codeService);
            jsonobj.put(JSON_CLE_AUTOCORRECTION_USAGER_DEBUT, this.autocorrection_usager_debut);
            jsonobj.put(JSON_CLE_AUTOCORRECTION_USAGER_FIN, this.autocorrection_usager_fin);
            jsonobj.put(JSON_CLE_MERGED, this.merged);
            jsonobj.put(JSON_CLE_AUTOMATICALLY_STARTED, this.mAutomaticallyStarted);
            jsonobj.put(JSON_CLE_AUTOMATICALLY_ENDED, this.mAutomaticallyEnded);

            // The filtered type is sent, so unknown codes go out as -1.
            jsonobj.put(JSON_CLE_TYPE_PLANNING, this.getTypePlanning());

            //on upload l'identifiant de l'activité du planning
            jsonobj.put(JSON_CLE_ID_ACTIVITE, this.getIdActivite());
            // Server ids are sent only when known; the -1 default and 0 are both omitted.
            if( (this.getIdUsagerServeur() != null) && (this.getIdUsagerServeur() > 0) )
                jsonobj.put(JSON_CLE_ID_USAGER_SERVEUR, this.getIdUsagerServeur());
            if( (this.getIdSalarieServeur() != null) && (this.getIdSalarieServeur() > 0) )
                jsonobj.put(JSON_CLE_ID_SALARIE_SERVEUR, this.getIdSalarieServeur());

            //on teste si l'uid est le bon car: si jamais j'ai fait un clic long sur le bouton de debut/fin, pour saisir le debut/fin à la main, l'uid sera à null
            String uid_debut = this.getUid();
            String uid_fin = this.getUidFin();
            // An empty or missing uid means the point was entered by hand. In that case only the
            // manual flag 1 is sent and the uid key is left out. getUidFin never returns null, so
            // for the end only the length check matters.
            debutManuel = ( (uid_debut == null) || (uid_debut.length() <= 0) );
            finManuelle = ( (uid_fin == null) || (uid_fin.length() <= 0) );
            if (debutManuel) {
                jsonobj.put(JSON_CLE_DEBUT_MANUEL, 1);
            } else {
                jsonobj.put(JSON_CLE_DEBUT_MANUEL, 0);
                jsonobj.put(JSON_CLE_UID_DEBUT, this.getUid());
            }
            if (finManuelle) {
                jsonobj.put(JSON_CLE_FIN_MANUELLE, 1);
            } else {
                jsonobj.put(JSON_CLE_FIN_MANUELLE, 0);
                jsonobj.put(JSON_CLE_UID_FIN, this.getUidFin());
            }

            jsonobj.put(JSON_CLE_VERSION, version);
            jsonobj.put(JSON_CLE_CLOTURE_AUTO, this.getClotureAutomatiqueInt());

            //gestion des exceptions au départ
            int code_exception_start = this.getExceptionStartOptionNumber();
            // The default -1 and 0 both mean no exception, so the code key is present only for a
            // real exception number. The label is put regardless and disappears on its own when
            // null.
            if (code_exception_start > 0) //on encode les valeurs pour json que s'il y a une exception sur le départ
            {
                jsonobj.put(JSON_CLE_CODE_EXCEPTION_START, code_exception_start);
            }
            jsonobj.put(JSON_CLE_LIBELLE_EXCEPTION_START, this.exception_start_libelle);

            //gestion des exceptions à la fin
            int code_exception_end = this.getExceptionEndOptionNumber();
            if (code_exception_end > 0) //on encode les valeurs pour json que s'il y a une exception à la fin
            {
                jsonobj.put(JSON_CLE_CODE_EXCEPTION_END, code_exception_end);
            }
            jsonobj.put(JSON_CLE_LIBELLE_EXCEPTION_END, this.exception_end_libelle);

            //signature au départ
            if (this.getSignatureStartPath() != null) {
                // The key names say path, but the value sent is the file content as returned by
                // getStringEncodeFromFilePath, not the path itself.
                String string64 = StringUtility.getStringEncodeFromFilePath(this.getSignatureStartPath());
                jsonobj.put(JSON_CLE_SIGNATURE_START_PATH, string64);
            }

            //signature à la fin
            if (this.getSignatureEndPath() != null) {
                String string64 = StringUtility.getStringEncodeFromFilePath(this.getSignatureEndPath());
                jsonobj.put(JSON_CLE_SIGNATURE_END_PATH, string64);
            }

            Parameters par = Parameters.getInstance();
            // Sent only when the parameter is on. The flag reflects the typed comment alone, see
            // isCommentaireOperationnelEcrit.
            if (par.getGererCommentaireException()) {
                jsonobj.put(JSON_CLE_EXCEPTION_COMMENTAIRE_OPERATIONNEL, String.valueOf(this.isCommentaireOperationnelEcrit()));
            }

        } catch (Exception e) {
            jsonobj = null;
        }

        //on ajoute les actes et les taches réalisés pendant le planning, seulement si la date/heure de fin de planning est enregistrée.
        if (jsonobj != null && this.getDateFin() != null) {
            //on ajoute les actes réalisés pendant le planning
            ClassActesDataSource actedatasource = new ClassActesDataSource();
            actedatasource.open();

            JSONArray jsonact = new JSONArray();
            // Acts are looked up by both the forecast key and the external key.
            List<ClassActes> listActes = actedatasource.getAllActesRealises(this.getClePlanPrevi(), this.getClePlanPlanningAppliExt());
            actedatasource.close();

            try {
                int p = 0;
                for (ClassActes acte : listActes) {
                    // Only the ClePrestat of each act is sent; the Code that getFromJson expects
                    // in each entry is not part of the upload.
                    jsonact.put(p, acte.getClePrestat());
                    p++;
                }
                jsonobj.put(JSON_CLE_ACTES_LISTE, jsonact);
            } catch (Exception e) {
                // A failure here discards the whole payload rather than sending it without acts.
                return null;
            }

            //on ajoute les taches réalisés pendant le planning.
            ClassFicheMissionNatureAideDataSource tachedatasource = new ClassFicheMissionNatureAideDataSource();
            tachedatasource.open();

            //récupèration de la liste des tâches affectées à ce planning
            JSONArray jsontache = new JSONArray();

            List<String> listTaches = tachedatasource.getAllTachesRealises(this.getClePlanPlanningAppliExt());
            tachedatasource.close();

            try {
                int p = 0;
                for (String Cletache : listTaches) {
                    jsontache.put(p, Cletache);
                    p++;
                }
                jsonobj.put(JSON_CLE_TACHES_LISTE, jsontache);
            } catch (Exception e) {
                return null;
            }

        }

        return jsonobj;
    }


}
