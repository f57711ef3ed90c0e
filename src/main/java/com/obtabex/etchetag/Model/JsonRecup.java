/*
 * Turns one JSON object pushed by the server into rows in the app's local SQLite tables, with one
 * top-level key for each kind of record, and also provides the routines that wipe local data when
 * the device must forget it. recupAll parses the outer object and pulls each optional key out as
 * raw text. It passes each text to its own recup method in a fixed order, agency and agency
 * parameters first, and gathers one JsonImportReturn for each key it finds into the list it
 * returns. Each recup method opens its data sources, parses a JSON array, inserts or updates item
 * by item, closes the sources and reports a status. The static flags notifyUsager and
 * notifyTcDuJour are shared: import methods raise them, and recupAll posts the matching EventBus
 * events once at the end and then clears them. The OriginalTro code on many records, filtered
 * through shouldNotify, decides whether a record arrives silently or raises a notification.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Events.DomeNotificationReceiveEvent;
import com.obtabex.etchetag.Events.NewMessageEvent;
import com.obtabex.etchetag.Events.NewMiniFormInputEvent;
import com.obtabex.etchetag.Events.NewPlanningEvent;
import com.obtabex.etchetag.Events.NewTcDuJourEvent;
import com.obtabex.etchetag.Events.UsagerModifiedEvent;
import com.obtabex.etchetag.Model.Dome.DomeNotification;
import com.obtabex.etchetag.Model.Dome.DomeNotificationDataSource;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.SubscriptionDataSource;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.MediaPlayerService;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class based on JSON string, is responsible for converting this into Usager, Planning, PlanPrevi and Message objects.
 */

public class JsonRecup {

    /**
     * Prefixed to several error logs below so that they can be traced back to this class; most
     * other logs use only the fixed "etchetag" tag.
     */
    private final static String LOG_TAG = JsonRecup.class.getSimpleName();
    /**
     * Name of the integer field that recupMessage reads from each message and passes to
     * OriginalTro.getFromInt; it is public, so other code can read the same field name.
     */
    public static String JSON_CLE_ORIGINAL_TRO = "originalTro";
    /**
     * The CLE_ constants are the top-level keys that recupAll looks up in the pushed object, and
     * each key that is present goes to exactly one recup method. getString matches keys
     * case-sensitively, so the sender must use exactly this spelling, including the mixed-case
     * "DomeNotification".
     */
    private final static String CLE_USAGER = "USAGER";
    private final static String CLE_ACTES = "ACTES";
    private final static String CLE_PLANNING = "PLANNING";
    private final static String CLE_MESSAGE = "MESSAGE";
    private final static String CLE_SALARIE = "SALARIE";
    private final static String CLE_ANNUAIRE = "ANNUAIRE";
    private final static String CLE_DISPLAY_FUNCTION = "AFFICHAGE_FONCTIONS";
    private final static String CLE_CUSTOM_FUNCTION = "AFFICHAGE_FONCTIONS_PERSONNALISE";
    private final static String CLE_PARAMETRES = "PARAMS_AGENCE";
    private final static String CLE_TC_CIBLE = "TRANSCIBLEPARAM";
    private final static String CLE_TC_DICO = "TRANSCIBLEDICO";
    private final static String CLE_TC = "TRANSCIBLE";
    private final static String CLE_TC_DAR = "TRANSCIBLEDAR";
    private final static String CLE_MANUAL_SCAN_TYPES = "MANUAL_SCAN_TYPES";
    private final static String CLE_TOURNEE = "TOURNEE";
    private final static String CLE_ABSENCE = "ABSENCE";
    private final static String CLE_FICHE_MISSION = "FICHE_MISSION";
    private final static String CLE_AGENCE = "AGENCE";
    private final static String CLE_COMPLEMENT = "COMPLEMENT";
    private final static String CLE_GROUP_CHANGE = "GROUPCHANGE";
    private final static String CLE_FAMILLE_USAGER = "FAMILLE_USAGER";
    private final static String CLE_INTERV_EXT_USAGER = "INTERV_EXT_USAGER";
    private final static String CLE_MINIFORM_CATEGORY = "MINIFORM_CATEGORY";
    private final static String CLE_MINIFORM_MODEL = "MINIFORM_MODEL";
    private final static String CLE_MINIFORM_MODEL_INPUT = "MINIFORM_MODEL_INPUT";
    private final static String CLE_ACTIVITE = "ACTIVITE";
    private final static String CLE_SALARIE_CONTRAT = "SALARIE_CONTRAT";
    private final static String CLE_DOME_NOTIFICATION = "DomeNotification";
    private final static String CLE_SERRURE = "SERRURE";
    private final static String CLE_NATURE_AIDE = "NATURE_AIDE";
    private final static String CLE_SECTEUR = "SECTEUR";
    private final static String CLE_PARAMS_USAGER_SECTEUR = "PARAMS_USAGER_SECTEUR";
    private final static String CLE_PARAMS_SALARIE_SECTEUR = "PARAMS_SALARIE_SECTEUR";
    /**
     * Field read from every element of the PARAMS_USAGER_SECTEUR and PARAMS_SALARIE_SECTEUR
     * arrays; it holds the server-side sector id, which is then looked up with
     * getSecteurByIdServeur.
     */
    private final static String CLE_JSON_ID_SECTEUR_SERVEUR = "idSecteur";
    /**
     * Key for completed plannings. Unlike PLANNING, which goes through recupPlanprevi, these are
     * stored through ClassPlanningDataSource.
     */
    private final static String CLE_JSON_PLANNINGS_REALISEES = "PLANNING_REALISE";
    /**
     * Selector passed to resetConfigSalarieUsager: 1 is used by the employee-sector import and 2
     * by the user-sector import, so each import clears only its own flag before setting it again.
     */
    public static int RESET_CONFIG_SALARIE = 1;
    public static int RESET_CONFIG_USAGER = 2;

    /**
     * Raised during a recupAll call by the user, family, external-contact, TC and DAR imports,
     * then read and cleared once at the end, so a batch with many changed records posts a single
     * UsagerModifiedEvent. It is static, so all callers share it. When a public method such as
     * recupUsager is called on its own, the flag stays raised until the next recupAll posts it.
     */
    private static boolean notifyUsager = false;
    /**
     * Raised only by recupTransmissionCiblee and recupTransmissionCibleeDar, and only when the
     * journalTc display function is active. recupAll turns it into one NewTcDuJourEvent.
     */
    private static boolean notifyTcDuJour = false;

    /**
     * Origin of a record as sent by the server. The SerializedName values let Gson map the JSON
     * strings "0" to "9" onto the constants, and intValue keeps the numeric code for code that
     * works with plain integers.
     */
    public enum OriginalTro {
        @SerializedName("0") UNKNOWN(0),
        @SerializedName("1") SIA(1),
        @SerializedName("2") ENREGISTREMENT(2),
        @SerializedName("3") UPDATE(3),
        @SerializedName("4") MANUEL(4),
        @SerializedName("5") MANUEL_SILENCIEUX(5),
        @SerializedName("6") PHONE_REQUEST(6),
        @SerializedName("7") CONSOLE(7),
        @SerializedName("8") ENCODAGE(8),
        @SerializedName("9") DOME(9);

        /**
         * Numeric code of the constant, equal to the number in its SerializedName.
         */
        public final int intValue;

        /**
         * Takes an Integer that is unboxed into the final int; each constant passes a literal, so
         * the value is never null here.
         */
        OriginalTro(Integer val) {
            this.intValue = val;
        }

        /**
         * Reverse lookup used when a record carries its origin as a plain integer. val must not be
         * null, because the switch unboxes it and would throw a NullPointerException.
         */
        public static OriginalTro getFromInt(Integer val) {
            switch (val) {
                case 1:
                    return SIA;
                case 2:
                    return ENREGISTREMENT;
                case 3:
                    return UPDATE;
                case 4:
                    return MANUEL;
                case 5:
                    return MANUEL_SILENCIEUX;
                case 6:
                    return PHONE_REQUEST;
                case 7:
                    return CONSOLE;
                case 8:
                    return ENCODAGE;
                case 9:
                    return DOME;
                default:
                    // Covers 0 as well as any unexpected code such as 10 or -1; shouldNotify
                    // treats UNKNOWN as an origin that notifies.
                    return UNKNOWN;
            }
        }
    }

    /**
     * Json raw field extract le pour une cle donné
     */
    public static String getJsonForKey(JSONObject json, String key) {
        // Returns the raw text for key, or null when the key is absent. JSONObject.getString turns
        // a nested array or object into its JSON text, which the recup methods then parse again
        // with new JSONArray. A JSON null value comes back as the text "null" rather than Java
        // null, so the key still counts as present.
        String json_for_key = null;
        try {
            json_for_key = json.getString(key);
        } catch (JSONException e) {
            // la cle est facultative
        }
        // A null return is how recupAll tells that a key is missing and skips its import block.
        return json_for_key;
    }

    /**
     * Extrait les json des diffrents champs presents dans le json parent et lance leur DBupdate
     */
    public static ArrayList<JsonImportReturn> recupAll(String json, Context context) {
        // One slot for each top-level key. Each slot stays null when its key is absent or when the
        // outer parse fails, and the later if-blocks use exactly that null check to decide whether
        // to run.
        String json_usager = null;
        String json_planning = null;
        String json_message = null;
        String json_salarie = null;
        String json_annuaire = null;
        String json_actes = null;
        String json_display_function = null;
        String json_parametres_agence = null;
        String json_transcible_param = null;
        String json_transcible_dico = null;
        String json_transcible = null;
        String json_transcible_dar = null;
        String json_manual_scan_types = null;
        String json_tournee = null;
        String json_absence = null;
        String json_fichemission = null;
        String json_agence = null;
        String json_complement = null;
        String json_groupchange = null;
        String json_familleUsager = null;
        String json_intervextusager = null;
        String json_miniformcategory = null;
        String json_miniformmodel = null;
        String json_miniformmodelinput = null;
        String json_activite = null;
        String json_salariecontrat = null;
        String json_dome_notification = null;
        String json_serrure = null;
        String json_naideaide = null;
        String json_custom_display_function = null;
        String json_secteurs = null;
        String json_params_usager_secteurs = null;
        String json_params_salarie_secteurs = null;
        String json_plannings_realisees = null;


        // Entries are appended in the order of the blocks below, not in the order of the keys in
        // the JSON, so a caller can match an entry to its key only through its message text.
        ArrayList<JsonImportReturn> resultArray = new ArrayList<JsonImportReturn>();

        try {
            // When json is not a JSON object, this constructor throws before any key is read, so
            // every slot stays null and the returned list holds only the single failure entry
            // added by a catch below. getJsonForKey swallows missing keys itself, so an absent key
            // never reaches these catches.
            JSONObject jo = new JSONObject(json);
            json_usager = getJsonForKey(jo, CLE_USAGER);
            json_actes = getJsonForKey(jo, CLE_ACTES);
            json_planning = getJsonForKey(jo, CLE_PLANNING);
            json_message = getJsonForKey(jo, CLE_MESSAGE);
            json_salarie = getJsonForKey(jo, CLE_SALARIE);
            json_annuaire = getJsonForKey(jo, CLE_ANNUAIRE);
            json_display_function = getJsonForKey(jo, CLE_DISPLAY_FUNCTION);
            json_custom_display_function = getJsonForKey(jo, CLE_CUSTOM_FUNCTION);
            json_parametres_agence = getJsonForKey(jo, CLE_PARAMETRES);
            json_transcible_param = getJsonForKey(jo, CLE_TC_CIBLE);
            json_transcible_dico = getJsonForKey(jo, CLE_TC_DICO);
            json_transcible = getJsonForKey(jo, CLE_TC);
            json_transcible_dar = getJsonForKey(jo, CLE_TC_DAR);
            json_manual_scan_types = getJsonForKey(jo, CLE_MANUAL_SCAN_TYPES);
            json_tournee = getJsonForKey(jo, CLE_TOURNEE);
            json_absence = getJsonForKey(jo, CLE_ABSENCE);
            json_fichemission = getJsonForKey(jo, CLE_FICHE_MISSION);
            json_agence = getJsonForKey(jo, CLE_AGENCE);
            json_complement = getJsonForKey(jo, CLE_COMPLEMENT);
            json_groupchange = getJsonForKey(jo, CLE_GROUP_CHANGE);
            json_familleUsager = getJsonForKey(jo, CLE_FAMILLE_USAGER);
            json_intervextusager = getJsonForKey(jo, CLE_INTERV_EXT_USAGER);
            json_miniformcategory = getJsonForKey(jo, CLE_MINIFORM_CATEGORY);
            json_miniformmodel = getJsonForKey(jo, CLE_MINIFORM_MODEL);
            json_miniformmodelinput = getJsonForKey(jo, CLE_MINIFORM_MODEL_INPUT);
            json_activite = getJsonForKey(jo, CLE_ACTIVITE);
            json_salariecontrat = getJsonForKey(jo, CLE_SALARIE_CONTRAT);
            json_dome_notification = getJsonForKey(jo, CLE_DOME_NOTIFICATION);
            json_serrure = getJsonForKey(jo, CLE_SERRURE);
            json_naideaide = getJsonForKey(jo, CLE_NATURE_AIDE);
            json_secteurs = getJsonForKey(jo, CLE_SECTEUR);
            json_params_usager_secteurs = getJsonForKey(jo, CLE_PARAMS_USAGER_SECTEUR);
            json_params_salarie_secteurs = getJsonForKey(jo, CLE_PARAMS_SALARIE_SECTEUR);
            json_plannings_realisees = getJsonForKey(jo, CLE_JSON_PLANNINGS_REALISEES);


        } catch (JSONException e) {
            // Reports the malformed outer object. The method does not return here; it goes on, but
            // with every slot null, so no import block runs.
            JsonImportReturn myreturn = new JsonImportReturn();
            myreturn.setMessage("Json zip mal forme");
            myreturn.setEtat(false);
            resultArray.add(myreturn);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to turn a
            // payload too large to parse into a failure entry instead of ending the call.
            JsonImportReturn myreturn = new JsonImportReturn();
            myreturn.setMessage("Json trop gros - memory error");
            myreturn.setEtat(false);
            resultArray.add(myreturn);
        } catch (Exception e) {
            // Catches any other failure of the outer parse and keeps its message in the entry.
            JsonImportReturn myreturn = new JsonImportReturn();
            myreturn.setMessage("Json parse erreur: " + e.getMessage());
            myreturn.setEtat(false);
            resultArray.add(myreturn);
        }

        // Singleton read once here; in this method it is used only to flag that users were
        // updated.
        Parameters myParameters = Parameters.getInstance();

        // agence doit être recup de maniere prioritaire par rapport aux autres infos
        if (json_agence != null) {
            // The agency must be stored before the other imports because recupFicheMission reads
            // the stored agency through getMyAgence and fails when none exists. Importing it first
            // lets mission sheets sent in the same push succeed.
            Log.v("etchetag", "Agence received");
            // Each block wraps its call in a try/catch, so an unexpected exception in one kind of
            // record adds a fixed failure entry and the remaining kinds are still imported.
            try {
                JsonImportReturn jsonreturnedAgence = recupAgence(json_agence);
                resultArray.add(jsonreturnedAgence);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedAgence = new JsonImportReturn(false, "Exception sur recupAgence");
                resultArray.add(jsonreturnedAgence);
            }
        }
        // Agency parameters go second, before the imports that read Parameters getters such as
        // getTCActive, getAfficheFicheMission, isIntervExtVisible and isContactFamilleVisible.
        if (json_parametres_agence != null) {
            try {
                JsonImportReturn jsonreturnedparametres = recupParametres(json_parametres_agence);
                resultArray.add(jsonreturnedparametres);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedparametres = new JsonImportReturn(false, "Exception sur recupParameters");
                resultArray.add(jsonreturnedparametres);
            }
        }
        // Users are imported before the imports that look users up by server id (locks, DÔME
        // notifications), so users sent in the same push are already stored when those run.
        if (json_usager != null) {
            try {
                JsonImportReturn jsonreturnedusager = recupUsager(json_usager, context);
                resultArray.add(jsonreturnedusager);
                // The updated flag is set only when the import reports success; a failed or thrown
                // import leaves it as it was.
                if (jsonreturnedusager.getEtat()) {
                    myParameters.setUsagerUpdated(true);
                }
            } catch (Exception e) {
                JsonImportReturn jsonreturnedusager = new JsonImportReturn(false, "Exception sur recupUsager");
                resultArray.add(jsonreturnedusager);
            }
        }
        // Actes are stored through autocorrectInsert in a single transaction; see recupActes.
        if (json_actes != null) {
            try {
                JsonImportReturn jsonreturnedacte = recupActes(json_actes);
                resultArray.add(jsonreturnedacte);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedacte = new JsonImportReturn(false, "Exception sur recupActes");
                resultArray.add(jsonreturnedacte);
            }
        }
        // The only block that prints a stack trace, which keeps planning failures visible in the
        // log beyond the fixed message.
        if (json_planning != null) {
            try {
                JsonImportReturn jsonreturnedplanning = recupPlanprevi(json_planning, context);
                resultArray.add(jsonreturnedplanning);
            } catch (Exception e) {
                e.printStackTrace();
                JsonImportReturn jsonreturnedplanning = new JsonImportReturn(false, "Exception sur recupPlanprevi");
                resultArray.add(jsonreturnedplanning);
            }
        }
        // Employees are matched by server id and, when new, replace any row with the same
        // cleSalarie; see recupSalarie.
        if (json_salarie != null) {
            try {
                JsonImportReturn jonreturnedsalarie = recupSalarie(json_salarie);
                resultArray.add(jonreturnedsalarie);
            } catch (Exception e) {
                JsonImportReturn jonreturnedsalarie = new JsonImportReturn(false, "Exception sur recupSalarie");
                resultArray.add(jonreturnedsalarie);
            }

        }
        // Message import may play a sound and post NewMessageEvent itself, independently of the
        // flags handled at the end.
        if (json_message != null) {
            try {
                JsonImportReturn jsonreturnedmessage = recupMessage(json_message, context);
                resultArray.add(jsonreturnedmessage);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedmessage = new JsonImportReturn(false, "Exception sur recupMessage");
                resultArray.add(jsonreturnedmessage);
            }

        }
        // Directory entries can be deleted by this import as well as added, depending on each
        // item's a_supprimer field.
        if (json_annuaire != null) {
            Log.v("etchetag", "Annuaire received");
            try {
                JsonImportReturn jsonreturnedannuaire = recupRepertory(json_annuaire);
                resultArray.add(jsonreturnedannuaire);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedannuaire = new JsonImportReturn(false, "Exception sur recupRepertory");
                resultArray.add(jsonreturnedannuaire);
            }
        }
        // Display functions are stored before the TC imports below, which read
        // isFunctionActive("journalTc") from that table. A push carrying both therefore lets the
        // TC imports see the new display settings.
        if (json_display_function != null) {
            try {
                JsonImportReturn jsonreturndisplayFunctions = recupDisplayFunction(json_display_function);
                resultArray.add(jsonreturndisplayFunctions);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedDisplayFunction= new JsonImportReturn(false, "Exception sur recupDisplayFunction");
                resultArray.add(jsonreturnedDisplayFunction);
            }
        }
        if (json_custom_display_function != null) {
            try {
                JsonImportReturn jsonReturnCustomDisplayFunction = recupCustomDisplayFunction(json_custom_display_function);
                resultArray.add(jsonReturnCustomDisplayFunction);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedCustomDisplayException = new JsonImportReturn(false, "Exectpion sur recupCustomDisplayFunction");
                resultArray.add(jsonReturnedCustomDisplayException);
            }
        }
        // Targets and dictionary entries are imported before the TCs themselves and their DARs, in
        // that order.
        if (json_transcible_param != null) {
            Log.v("etchetag", "TC cible received");
            try {
                JsonImportReturn jsonreturndtcCibl = recupTransmissionCibleeCible(json_transcible_param);
                resultArray.add(jsonreturndtcCibl);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedtcCibl = new JsonImportReturn(false, "Exception sur recupTransmissionCibleeCible");
                resultArray.add(jsonreturnedtcCibl);
            }
        }
        if (json_transcible_dico != null) {
            Log.v("etchetag", "TC dico received");
            try {
                JsonImportReturn jsonreturntcDico = recupTransmissionCibleeDico(json_transcible_dico);
                resultArray.add(jsonreturntcDico);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedtcDico = new JsonImportReturn(false, "Exception sur recupTransmissionCibleeDico");
                resultArray.add(jsonreturnedtcDico);
            }
        }
        // recupTransmissionCiblee and recupTransmissionCibleeDar can both raise notifyUsager and
        // notifyTcDuJour.
        if (json_transcible != null) {
            Log.v("etchetag", "TC received");
            try {
                JsonImportReturn jsonreturntc = recupTransmissionCiblee(json_transcible, context);
                resultArray.add(jsonreturntc);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedtc = new JsonImportReturn(false, "Exception sur recupTransmissionCiblee");
                resultArray.add(jsonreturnedtc);
            }
        }
        if (json_transcible_dar != null) {
            Log.v("etchetag", "TC Dar received");
            try {
                JsonImportReturn jsonreturndtcDar = recupTransmissionCibleeDar(json_transcible_dar, context);
                resultArray.add(jsonreturndtcDar);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedtcDar = new JsonImportReturn(false, "Exception sur recupTransmissionCibleeDar");
                resultArray.add(jsonreturnedtcDar);
            }
        }
        // Manual scan types are replaced item by item; see recupManualScanType.
        if (json_manual_scan_types != null) {
            Log.v("etchetag", "Manual Scan type received");
            try {
                JsonImportReturn jsonreturnedManualScanType = recupManualScanType(json_manual_scan_types);
                resultArray.add(jsonreturnedManualScanType);
            } catch (Exception e) {
                JsonImportReturn jsonreturnedManualScanType = new JsonImportReturn(false, "Exception sur recupManualScanType");
                resultArray.add(jsonreturnedManualScanType);
            }
        }
        if (json_tournee != null) {
            Log.v("etchetag", "Tournee received");
            try {
                JsonImportReturn jsonReturnedTournee = recupTournee(json_tournee);
                resultArray.add(jsonReturnedTournee);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedTournee = new JsonImportReturn(false, "Exception sur recupTournee");
                resultArray.add(jsonReturnedTournee);
            }
        }
        if (json_absence != null) {
            Log.v("etchetag", "Absence received");
            try {
                JsonImportReturn jsonReturnedAbsence = recupAbsence(json_absence);
                resultArray.add(jsonReturnedAbsence);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedAbsence = new JsonImportReturn(false, "Exception sur recupAbsence");
                resultArray.add(jsonReturnedAbsence);
            }
        }
        if (json_fichemission != null) {
            Log.v("etchetag", "Fiche mission received");
            try {
                JsonImportReturn jsonReturnedFicheMission = recupFicheMission(json_fichemission);
                resultArray.add(jsonReturnedFicheMission);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedFicheMission = new JsonImportReturn(false, "Exception sur recupFicheMission");
                resultArray.add(jsonReturnedFicheMission);
            }
        }
        // "1" empties both complement tables before the complements of the same push are imported
        // in the next block, so those land in empty tables. Any other integer, such as "0", only
        // records OK. Text that is not an integer, such as "abc", gives the failure entry. Only
        // NumberFormatException is caught, so an exception raised by the data sources leaves
        // recupAll.
        if (json_groupchange != null) {
            Log.v("etchetag", " Group change");
            JsonImportReturn jsonReturnedGroupchange = new JsonImportReturn();
            try {
                if (Integer.parseInt(json_groupchange) == 1) {
                    // On supprime les anciennes donnes de complment et complmentListe
                    ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
                    lComplementDS.open();
                    lComplementDS.deleteAll();
                    lComplementDS.close();
                    ClassComplementListeDataSource lComplementListeDS = new ClassComplementListeDataSource();
                    lComplementListeDS.open();
                    lComplementListeDS.deleteAll();
                    lComplementListeDS.close();
                    Log.v("etchetag", " Table Complement and table ComplementListe are clean.");
                }
                // Success is reported whether or not the tables were emptied.
                jsonReturnedGroupchange.setEtat(true);
                jsonReturnedGroupchange.setMessage("OK");

            } catch (NumberFormatException e) {
                jsonReturnedGroupchange.setEtat(false);
                jsonReturnedGroupchange.setMessage("Exception sur groupChange");
            }
            resultArray.add(jsonReturnedGroupchange);
        }

        // Complments
        if (json_complement != null) {
            // Complements are written with insertOrReplace, after any wipe requested by
            // GROUPCHANGE above.
            Log.v("etchetag", "Complements received");
            try {
                JsonImportReturn lJsonReturnedComplement = recupComplement(json_complement);
                resultArray.add(lJsonReturnedComplement);
            } catch (Exception e) {
                JsonImportReturn lJsonReturnedComplement = new JsonImportReturn(false, "Exception sur recupComplement");
                resultArray.add(lJsonReturnedComplement);
            }
        }

        // Famille Usager
        if (json_familleUsager != null) {
            // Family records may raise notifyUsager, depending on their origin and on the
            // isContactFamilleVisible parameter.
            Log.v("etchetag", "FamilleUsager received");
            try {
                JsonImportReturn jsonReturnedFamilleUsager = recupFamilleUsager(json_familleUsager, context);
                resultArray.add(jsonReturnedFamilleUsager);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedFamilleUsager = new JsonImportReturn(false, "Exception sur recupFamilleUsager");
                resultArray.add(jsonReturnedFamilleUsager);
            }
        }

        // Interv ext usager
        if (json_intervextusager != null) {
            // External-contact records may raise notifyUsager, depending on their origin and on
            // the isIntervExtVisible parameter.
            Log.v("etchetag", "IntervExtUsager");
            try {
                JsonImportReturn jsonReturnedIntervExtUsager = recupIntervExtUsager(json_intervextusager, context);
                resultArray.add(jsonReturnedIntervExtUsager);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedIntervExtUsager = new JsonImportReturn(false, "Exception sur recupIntervExtUsager");
                resultArray.add(jsonReturnedIntervExtUsager);
            }
        }

        // Mini Form catégories
        if (json_miniformcategory != null) {
            // Mini-form categories, models and model inputs are imported in that order in the next
            // three blocks.
            Log.v("etchetag", "MiniFormCategory received");
            try {
                JsonImportReturn jsonReturnedMiniformCategory = recupMiniFormCategory(json_miniformcategory);
                resultArray.add(jsonReturnedMiniformCategory);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedMiniformCategory = new JsonImportReturn(false, "Exception sur recuptMiniFormCategory");
                resultArray.add(jsonReturnedMiniformCategory);
            }
        }

        // Mini Form modles
        if (json_miniformmodel != null) {
            Log.v("etchetag", "MiniFormModel received");
            try {
                JsonImportReturn jsonReturnedMiniformModel = recupMiniFormModel(json_miniformmodel);
                resultArray.add(jsonReturnedMiniformModel);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedMiniformModel = new JsonImportReturn(false, "Exception sur recuptMiniFormModel");
                resultArray.add(jsonReturnedMiniformModel);
            }
        }

        // Mini Form modles input
        if (json_miniformmodelinput != null) {
            Log.v("etchetag", "MiniFormModelInput received");
            try {
                // Inputs from origins that notify cause a NewMiniFormInputEvent to be posted from
                // inside recupMiniFormModelInput.
                JsonImportReturn jsonReturnedMiniformModelInput = recupMiniFormModelInput(json_miniformmodelinput, context);
                resultArray.add(jsonReturnedMiniformModelInput);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedMiniformModelInput = new JsonImportReturn(false, "Exception sur recuptMiniFormModelInput");
                resultArray.add(jsonReturnedMiniformModelInput);
            }
        }

        // Activites
        if (json_activite != null) {
            Log.v("etchetag", "Activite received");
            try {
                JsonImportReturn jsonReturnedActivite = recupActivite(json_activite);
                resultArray.add(jsonReturnedActivite);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedActivite = new JsonImportReturn(false, "Exception sur recuptActivite");
                resultArray.add(jsonReturnedActivite);
            }
        }

        // Salarie contrats
        if (json_salariecontrat != null) {
            Log.v("etchetag", "Salarie contrat received");
            try {
                JsonImportReturn jsonReturnedSalarieContrat = recupSalarieContrat(json_salariecontrat);
                resultArray.add(jsonReturnedSalarieContrat);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedSalarieContrat = new JsonImportReturn(false, "Exception sur recuptSalarieContrat");
                resultArray.add(jsonReturnedSalarieContrat);
            }
        }

        // Dome notifications
        if (json_dome_notification != null) {
            // The escape renders the accented name in the log.
            Log.v("etchetag", "D\u00f4me notification received");
            try {
                JsonImportReturn jsonReturnedDomeNotification = recupDomeNotification(json_dome_notification, context);
                resultArray.add(jsonReturnedDomeNotification);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedDomeNotification = new JsonImportReturn(false, "Exception sur recupDomeNotification");
                resultArray.add(jsonReturnedDomeNotification);
            }
        }
        // Serrure
        if (json_serrure != null) {
            // Locks are linked to users that are already stored; users from this push were stored
            // by the block above.
            Log.v("etchetag", "Serrure received");
            try {
                JsonImportReturn jsonReturnedSerrure = recupSerrure(json_serrure, context);
                resultArray.add(jsonReturnedSerrure);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedSerrure = new JsonImportReturn(false, "Exception sur recupSerrure");
                resultArray.add(jsonReturnedSerrure);
            }
        }

        // Nature d'aide
        if (json_naideaide != null) {
            // Imports the nature d'aide list; see recupNatureAide.
            Log.v("echtag", "Taches received");
            try {
                JsonImportReturn jsonReturnedNatureAide = recupNatureAide(json_naideaide);
                resultArray.add(jsonReturnedNatureAide);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedNatureAide = new JsonImportReturn(false, "Exception sur recupNatureAide");
                resultArray.add(jsonReturnedNatureAide);
            }
        }

        // Secteurs
        if (json_secteurs != null) {
            // Sectors are stored before the two parameter blocks below, which look sectors up by
            // server id and only log the ids they cannot find.
            Log.v("echtag", "Secteurs received");
            try {
                JsonImportReturn jsonReturnedSecteur = recupSecteurs(json_secteurs);
                resultArray.add(jsonReturnedSecteur);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedSecteur = new JsonImportReturn(false, "Exception sur recupSecteurs");
                resultArray.add(jsonReturnedSecteur);
            }
        }

        // Params Usager Secteurs
        if (json_params_usager_secteurs != null) {
            Log.v("echtag", "Params Usager Secteurs received");
            try {
                JsonImportReturn jsonReturnedSecteurUsager = recupParamsUsagerSecteurs(json_params_usager_secteurs);
                resultArray.add(jsonReturnedSecteurUsager);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedSecteurUsager = new JsonImportReturn(false, "Exception sur recupParamsUsagerSecteurs");
                resultArray.add(jsonReturnedSecteurUsager);
            }
        }

        // Params Salarie Secteurs
        if (json_params_salarie_secteurs != null) {
            Log.v("echtag", "Params Salarie Secteurs received");
            try {
                JsonImportReturn jsonReturnedSecteurSalarie = recupParamsSalarieSecteurs(json_params_salarie_secteurs);
                resultArray.add(jsonReturnedSecteurSalarie);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedSecteurSalarie = new JsonImportReturn(false, "Exception sur recupParamsSalarieSecteurs");
                resultArray.add(jsonReturnedSecteurSalarie);
            }
        }

        // Plannings Réalisées
        if (json_plannings_realisees != null) {
            Log.v("echtag", "Planning R\u00e9alis\u00e9es received");
            try {
                JsonImportReturn jsonReturnedPlannings = recupPlanningsRealisees(json_plannings_realisees);
                resultArray.add(jsonReturnedPlannings);
            } catch (Exception e) {
                JsonImportReturn jsonReturnedPlannings = new JsonImportReturn(false, "Exception sur recupPlanningsRealisees");
                resultArray.add(jsonReturnedPlannings);
            }
        }

        // notify des import
        if(notifyUsager){
            EventBus.getDefault().post(new UsagerModifiedEvent());
            notifyUsager = false;
        }
        if(notifyTcDuJour){
            EventBus.getDefault().post(new NewTcDuJourEvent());
            notifyTcDuJour = false;
        }

        // Empty when the object parsed but held none of the known keys.
        return resultArray;
    }

    /**
     * Stores completed plannings by upserting each element of the array through
     * ClassPlanning.getFromJson. There is no transaction, so elements stored before a malformed
     * one stay stored. Only JSONException is caught here; any other exception escapes to recupAll
     * and becomes its generic failure entry.
     */
    private static JsonImportReturn recupPlanningsRealisees(String jsonPlanningsRealisees) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();

        try {
            JSONArray lJsonArray = new JSONArray(jsonPlanningsRealisees);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassPlanning iPlanning = ClassPlanning.getFromJson(lJsonData);
                planningDataSource.insertOrUpdate(iPlanning);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (JSONException e) {
            Log.v("etchetag", "Json PlanningRealisees Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json PlanningRealisees Exception");
        }
        planningDataSource.close();
        return lJsonReturn;
    }

    /**
     * Treats the pushed array as the full set of sectors whose employee configuration is active.
     * All sectors are reset first, then the flag is set to 1 for each idSecteur found. For
     * example, with sectors 10, 11 and 12 stored and [{"idSecteur":11}] pushed, only sector 11
     * ends up active. If the text is not a valid array, the reset has already run, so no sector is
     * active afterwards.
     */
    private static JsonImportReturn recupParamsSalarieSecteurs(String jsonParamsSalarieSecteurs) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        ClassSecteurDataSource secteurDataSource = new ClassSecteurDataSource();
        secteurDataSource.open();

        try {
            // lors de la rception de nouveaux paramtres, on set  0 le champ configSalarieActive dans la table secteur
            secteurDataSource.resetConfigSalarieUsager(RESET_CONFIG_SALARIE);
            JSONArray lJsonArray = new JSONArray(jsonParamsSalarieSecteurs);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                // getLong throws when idSecteur is missing, which aborts the whole loop through
                // the JSONException catch; sectors already flagged keep their flag.
                long idSecteurServeur = lJsonData.getLong(CLE_JSON_ID_SECTEUR_SERVEUR);
                ClassSecteur secteurExistant = secteurDataSource.getSecteurByIdServeur(idSecteurServeur);
                if (secteurExistant != null) {
                    secteurExistant.setConfigSalarieActive(1);
                    secteurDataSource.update(secteurExistant);
                } else {
                    // An id the device does not know is skipped without failing the import.
                    Log.v("etchetag", "Json Secteur Param Salarie Exception/");
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (JSONException e) {
            Log.v("etchetag", "Json Secteur Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Secteur Exception");
        }
        secteurDataSource.close();
        return lJsonReturn;
    }

    /**
     * Same full-set rule as the employee version, applied to the user configuration flag with
     * RESET_CONFIG_USAGER. An array that cannot be parsed leaves every sector inactive, because
     * the reset runs before the parse.
     */
    private static JsonImportReturn recupParamsUsagerSecteurs(String jsonParamsUsagerSecteurs) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        ClassSecteurDataSource secteurDataSource = new ClassSecteurDataSource();
        secteurDataSource.open();

        try {
            // lors de la rception de nouveaux paramtres, on set  0 le champ configUsagerActive dans la table secteur
            secteurDataSource.resetConfigSalarieUsager(RESET_CONFIG_USAGER);
            JSONArray lJsonArray = new JSONArray(jsonParamsUsagerSecteurs);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                long idSecteurServeur = lJsonData.getLong(CLE_JSON_ID_SECTEUR_SERVEUR);
                ClassSecteur secteurExistant = secteurDataSource.getSecteurByIdServeur(idSecteurServeur);
                if (secteurExistant != null) {
                    secteurExistant.setConfigUsagerActive(1);
                    secteurDataSource.update(secteurExistant);
                } else {
                    Log.v("etchetag", "Json Secteur Param Salarie Exception/");
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (JSONException e) {
            Log.v("etchetag", "Json Secteur Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Secteur Exception");
        }
        secteurDataSource.close();
        return lJsonReturn;

    }

    /**
     * Upserts each sector. Sectors missing from the array are not removed, and their user and
     * employee flags are left to the parameter imports.
     */
    private static JsonImportReturn recupSecteurs(String jsonSecteurs) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        ClassSecteurDataSource secteurDataSource = new ClassSecteurDataSource();
        secteurDataSource.open();

        try {
            JSONArray lJsonArray = new JSONArray(jsonSecteurs);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassSecteur iSecteur = ClassSecteur.getFromJson(lJsonData);
                secteurDataSource.insertOrUpdate(iSecteur);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (JSONException e) {
            Log.v("etchetag", "Json Secteur Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Secteur Exception");
        }
        secteurDataSource.close();
        return lJsonReturn;
    }

    /**
     * Upserts each nature d'aide entry, passing true as the second argument. recupAgence can empty
     * part of this table with deleteAllNulls when an agency switches its task activation.
     */
    private static JsonImportReturn recupNatureAide(String jsonNatureAide) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        ClassFicheMissionNatureAideDataSource natureAideDataSource = new ClassFicheMissionNatureAideDataSource();
        natureAideDataSource.open();

        try {
            JSONArray lJsonArray = new JSONArray(jsonNatureAide);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassFicheMissionNatureAide iNatureAide = ClassFicheMissionNatureAide.getFromJson(lJsonData);
                natureAideDataSource.insertOrUpdate(iNatureAide, true);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (JSONException e) {
            Log.v("etchetag", "Json NatureAide Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json NatureAide Exception");
        }
        natureAideDataSource.close();
        return lJsonReturn;
    }

    /**
     * Stores locks keyed by nukId and links them to users. A lock already stored keeps its local
     * id and is updated; a new one is inserted and the returned id is used. The ids in
     * getlistIdUsagerServeur are server user ids, translated to local ids before associateUsager
     * is called, so users not yet stored are skipped and only logged. Every exception is caught,
     * so one bad element ends the loop but earlier locks stay stored.
     */
    private static JsonImportReturn recupSerrure(String jsonSerrure, Context context) {
        ClassSerrureDataSource serrureDataSource = new ClassSerrureDataSource();
        serrureDataSource.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonSerrure);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassSerrure serrure = ClassSerrure.getFromJson(lJsonData);
                ClassSerrure serrureExist = serrureDataSource.getByNukid(serrure.getNukId());
                long idModel;

                // verification pour cration ou update de serrure
                if (serrureExist == null) {
                    // The id returned by the insert becomes idModel, the key used for the user
                    // links below.
                    idModel = serrureDataSource.insertOrReplace(serrure);
                } else {
                    idModel = serrureExist.getId();
                    // Copying the stored id onto the incoming object makes update target the
                    // existing row rather than a new one.
                    serrure.setId(idModel);
                    boolean updateSerrure = serrureDataSource.update(serrure);
                    if(!updateSerrure){
                        Log.e("etchetag","Error Update Serrure");
                    }
                }

                // mise  jour table US (usager/serrure)
                serrure.getListCleUsager();
                // The list is iterated once per lock; an empty list stores the lock with no user
                // link.
                List<Long> idsDomatel = serrure.getlistIdUsagerServeur();
                ListIterator<Long> it = idsDomatel.listIterator();

                // A user data source is opened and closed for each lock, inside the loop.
                ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
                usagerDataSource.open();
                while (it.hasNext()) {
                    Long id = it.next();
                    ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(id);
                    if(usager != null){
                        serrureDataSource.associateUsager(usager.getId(), idModel);
                    }else {
                        Log.e("etchetag","Error Assn usager Serrure : usager does not exist");
                    }

                }
                usagerDataSource.close();
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", "Json Serrure Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Serrure Exception");
        }
        serrureDataSource.close();
        return lJsonReturn;
    }

    /**
     * Inserts every incoming notification as a new row; nothing is matched against notifications
     * already stored. Notifications from silent origins get a read timestamp of now, so they do
     * not show as unread. For DÔME-origin ones, a user unknown locally is requested from the
     * server through the request-sync queue, and one DomeNotificationReceiveEvent is posted if at
     * least one DÔME notification was seen.
     */
    private static JsonImportReturn recupDomeNotification(String jsonDomeNotification, Context context) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        DomeNotificationDataSource domeNotificationDataSource = new DomeNotificationDataSource();
        domeNotificationDataSource.open();

        try {
            JSONArray lJsonArray = new JSONArray(jsonDomeNotification);
            boolean hasNewDomeNotification = false;

            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                DomeNotification domeNotification = DomeNotification.getFromJson(lJsonData);
                // For example, origin UPDATE makes shouldNotify return false, so the notification
                // is stored as already read; origin SIA leaves it unread.
                if(!shouldNotify(domeNotification.getOriginalTro())){
                    domeNotification.setReadTimestamp(DateUtility.getNowTimestamp());
                }
                domeNotificationDataSource.insert(domeNotification);

                // Only the DOME origin triggers the user check and the event. Other origins that
                // notify, such as SIA or CONSOLE, are stored unread but do not post the event
                // here.
                if (domeNotification.getOriginalTro() == OriginalTro.DOME) {
                    hasNewDomeNotification = true;

                    // on check si l'usager est dj dans la bd
                    ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
                    usagerDataSource.open();
                    ClassUsager usagerExistant = usagerDataSource.getUsagerByIdUsagerServeur(domeNotification.getIdUsagerServeur());
                    usagerDataSource.close();

                    if (usagerExistant == null) {
                        // on demande l'usager au serveur
                        try {
                            // The request is keyed by the server user id as text, so
                            // getIdUsagerServeur must not be null; a null would throw from
                            // toString and end the loop through the outer catch, since the inner
                            // catch handles only SQLException.
                            ClassRequestSync lRequestUsager = new ClassRequestSync(ClassRequestSync.TYPE_USAGER_BY_IDSERVER,
                                    domeNotification.getIdUsagerServeur().toString());
                            ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                            lRequestSyncDS.open();
                            lRequestSyncDS.insert(lRequestUsager);
                            lRequestSyncDS.close();

                            // With a null context the request is still queued, but no upload job
                            // is scheduled from here.
                            if (context != null) {
                                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, context);
                            }

                        } catch (SQLException e) {
                            Log.e("etchetag", LOG_TAG + "RequestSync error" + e);
                        }
                    }
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");

            // Reached only when the whole loop completed, so an exception part way through stores
            // the earlier notifications without posting the event.
            if (hasNewDomeNotification) {
                EventBus.getDefault().post(new DomeNotificationReceiveEvent());
            }
        } catch (Exception e) {
            Log.v("etchetag", "Json Dome notification Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Dome notification Exception");
        }
        domeNotificationDataSource.close();
        return lJsonReturn;
    }

    /**
     * Replaces each model and rebuilds its zones. After insertOrReplace returns the model id,
     * every zone stored for that id is deleted along with the list items of list-type zones, then
     * the zones and items carried in the JSON are inserted. Zones dropped on the server therefore
     * disappear locally. There is no transaction, so models handled before a failing one stay
     * stored.
     */
    private static JsonImportReturn recupMiniFormModel(String jsonMiniformModel) {
        ClassMiniFormModelDataSource miniFormModelDataSource = new ClassMiniFormModelDataSource();
        ClassMiniFormZoneDataSource zoneDataSource = new ClassMiniFormZoneDataSource();
        ClassMiniFormZoneListItemDataSource itemDataSource = new ClassMiniFormZoneListItemDataSource();
        miniFormModelDataSource.open();
        zoneDataSource.open();
        itemDataSource.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonMiniformModel);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassMiniFormModel miniFormModel = ClassMiniFormModel.getFromJson(lJsonData);
                long idModel;

                idModel = miniFormModelDataSource.insertOrReplace(miniFormModel);

                // je supprime les zones en cascade si jamais ces zones sont des listes
                List<ClassMiniFormZone> zoneListExistante = zoneDataSource.getZoneListForModel(idModel);
                for (ClassMiniFormZone iZone : zoneListExistante) {
                    // Items are removed before their zone so that they are deleted through the
                    // zone id while it is still at hand; deleting the zone first would leave them
                    // behind.
                    if (iZone.hasSubItem()) {
                        itemDataSource.deleteForZone(iZone.getId());
                    }
                    zoneDataSource.delete(iZone);
                }

                // j'insere les nouveaux elements pour ce modle
                if (miniFormModel.getZoneList().size() > 0) {
                    for (ClassMiniFormZone iZone : miniFormModel.getZoneList()) {
                        zoneDataSource.insertOrReplace(iZone);
                        if (iZone.hasSubItem()) {
                            // zone de saisie de type liste
                            for (ClassMiniFormZoneListItem iItem : iZone.getItemList()) {
                                itemDataSource.insertOrReplace(iItem);
                            }
                        }
                    }
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", "Json MiniFormModel Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json MiniFormModel Exception");
        }
        itemDataSource.close();
        zoneDataSource.close();
        miniFormModelDataSource.close();
        return lJsonReturn;
    }

    /**
     * Stores filled-in mini forms matched by server id. A new one is inserted, then its zones and
     * list items are inserted with their parent ids rewritten to the local ids just created. An
     * existing one has only its own row updated, so its stored zones and items are not touched.
     * Every exception is caught, and inputs handled earlier stay stored.
     */
    private static JsonImportReturn recupMiniFormModelInput(String jsonMiniformModelInput, Context context) {
        ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
        ClassMiniFormZoneInputDataSource miniFormZoneInputDataSource = new ClassMiniFormZoneInputDataSource();
        ClassMiniFormZoneListItemInputDataSource miniFormZoneListItemInputDataSource = new ClassMiniFormZoneListItemInputDataSource();
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        miniFormModelInputDataSource.open();
        miniFormZoneInputDataSource.open();
        miniFormZoneListItemInputDataSource.open();
        boolean hasNotif = false;

        try {
            JSONArray lJsonArray = new JSONArray(jsonMiniformModelInput);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassMiniFormModelInput miniFormModelInput = ClassMiniFormModelInput.getFromJson(lJsonData);
                ClassMiniFormModelInput currentMiniFormModelInput = miniFormModelInputDataSource.getByIdServer(miniFormModelInput.getIdServer());
                long idInput;

                if (currentMiniFormModelInput == null) {
                    // For a new input, statusRead is set to the shouldNotify result, and any input
                    // that notifies makes the method post NewMiniFormInputEvent at the end.
                    boolean notify = shouldNotify(miniFormModelInput.getOriginalTro());
                    miniFormModelInput.setStatusRead(notify);
                    if(notify) hasNotif = true;

                    // insertion d'un nouveau miniform input
                    idInput = miniFormModelInputDataSource.insertOrReplace(miniFormModelInput);

                    // on n'insere les zones que si l'insert de miniformmodelinput s'est correctement fait
                    if (idInput >= 0) {

                        // je met  jour tous les input de zones et les items_input associ
                        List<ClassMiniFormZoneInput> zoneInputListExistante = miniFormModelInput.getZoneInputList();
                        for (ClassMiniFormZoneInput iZoneInput : zoneInputListExistante) {
                            // The server JSON cannot know the local row id, so each zone is linked
                            // to the id returned by the insert just above.
                            iZoneInput.setIdModelInput(idInput);
                            long idZoneInput;
                            idZoneInput = miniFormZoneInputDataSource.insertOrReplace(iZoneInput);

                            // on n'insere les items que si l'insertion de zone_input est correcte
                            if (idZoneInput >= 0) {

                                // si la zone est de type liste
                                if (iZoneInput.hasSubItem() && iZoneInput.getItemInputList().size() > 0) {
                                    for (ClassMiniFormZoneListItemInput iItem : iZoneInput.getItemInputList()) {
                                        // Same relinking one level down: each item gets the local
                                        // id of the zone it belongs to.
                                        iItem.setIdZoneInput(idZoneInput);
                                        miniFormZoneListItemInputDataSource.insertOrReplace(iItem);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reusing the stored id makes update overwrite the existing row.
                    miniFormModelInput.setId(currentMiniFormModelInput.getId());
                    // set notifs seen only if status has changed
                    if (currentMiniFormModelInput.getStatus() != miniFormModelInput.getStatus())
                        miniFormModelInput.setStatusRead(false);
                    else miniFormModelInput.setStatusRead(currentMiniFormModelInput.isStatusRead());
                    miniFormModelInputDataSource.update(miniFormModelInput);
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + "/Json MiniFormModelInput Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json MiniFormModelInput Exception");
        }
        miniFormZoneListItemInputDataSource.close();
        miniFormZoneInputDataSource.close();
        miniFormModelInputDataSource.close();

        // Checked after the data sources are closed and whatever happened in the loop, so an input
        // inserted before an exception can still post the event.
        if(hasNotif){
            EventBus.getDefault().post(new NewMiniFormInputEvent());
        }
        return lJsonReturn;
    }

    /**
     * Categories are stored with insertOrReplace, so a category sent again overwrites its row; any
     * exception ends the loop and is reported as a failure.
     */
    private static JsonImportReturn recupMiniFormCategory(String jsonMiniformCategory) {
        ClassMiniFormCategoryDataSource categoryDs = new ClassMiniFormCategoryDataSource();
        categoryDs.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonMiniformCategory);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassMiniFormCategory miniFormCategory = ClassMiniFormCategory.getFromJson(lJsonData);
                categoryDs.insertOrReplace(miniFormCategory);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", LOG_TAG + "Json MiniFormCategory Exception" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json MiniFormCategory Exception");
        }
        categoryDs.close();
        return lJsonReturn;
    }

    /**
     * Stores external contacts of users, matched by cleIntervExterne. An existing contact keeps
     * its local id and is marked to show a notification only when its origin notifies and
     * compareTo reports a difference. A new contact shows a notification whenever its origin
     * notifies. notifyUsager is raised in either case only when isIntervExtVisible is true.
     */
    private static JsonImportReturn recupIntervExtUsager(String jsonIntervExtUsager, Context context) {
        ClassIntervExtUsagerDataSource intervExtUsagerDataSource = new ClassIntervExtUsagerDataSource();
        intervExtUsagerDataSource.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonIntervExtUsager);
            // Read once before the loop; every contact in the batch uses the same value.
            boolean shouldNotifyUsager = Parameters.getInstance().isIntervExtVisible();
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassIntervExtUsager intervExtUsager = ClassIntervExtUsager.getFromJson(lJsonData);

                ClassIntervExtUsager intervExtUsagerExistant = intervExtUsagerDataSource.getIntervenantExterneFromCle(intervExtUsager.getCleIntervExterne());
                boolean notif = shouldNotify(intervExtUsager.getOriginalTro());

                // on insert le nouvelle intervExtUsager, sauf s'il est dj dans la bd
                if (intervExtUsagerExistant != null) {
                    intervExtUsager.setId(intervExtUsagerExistant.getId());
                    boolean modified = false;
                    if(notif){
                        try{
                            // A comparison that throws counts as a change, so the contact is
                            // flagged rather than silently kept.
                            modified = intervExtUsager.compareTo(intervExtUsagerExistant) != 0;
                        }catch (Exception e){
                            Log.e("etchetag","Exception on compareTo of intervExtUsager");
                            modified = true;
                        }
                    }
                    // When nothing changed, showNotif keeps whatever getFromJson set and is not
                    // forced to false.
                    if(modified){
                        intervExtUsager.setShowNotif(true);
                        if(shouldNotifyUsager)
                            notifyUsager = true;
                    }

                    intervExtUsagerDataSource.update(intervExtUsager);
                } else {
                    intervExtUsager.setShowNotif(notif);
                    if(shouldNotifyUsager && notif){
                        notifyUsager = true;
                    }
                    // For example, a new contact from SIA while the parameter is visible gets
                    // showNotif true and raises notifyUsager; one from ENCODAGE gets showNotif
                    // false and raises nothing.
                    intervExtUsagerDataSource.insert(intervExtUsager);
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", String.valueOf(e));
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json IntervExtUsager Exception");
        }

        intervExtUsagerDataSource.close();
        return lJsonReturn;
    }

    /**
     * Same flow as the external contacts, for family members matched by cleFamille and gated by
     * isContactFamilleVisible. A silent origin never marks an existing member as modified, even
     * when its data differs.
     */
    private static JsonImportReturn recupFamilleUsager(String jsonFamilleUsager, Context context) {
        ClassFamilleUsagerDataSource familleUsagerDataSource = new ClassFamilleUsagerDataSource();
        familleUsagerDataSource.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        try {
            JSONArray lJsonArray = new JSONArray(jsonFamilleUsager);
            boolean shouldNotifyUsager = Parameters.getInstance().isContactFamilleVisible();
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassFamilleUsager familleUsager = ClassFamilleUsager.getFromJson(lJsonData);

                // on check si la famille est dj dans la bd
                ClassFamilleUsager fuExsitant = familleUsagerDataSource.getFamilleUsagerFromCle(familleUsager.getCleFamille());
                boolean notif = shouldNotify(familleUsager.getOriginalTro());

                if (fuExsitant != null) {
                    familleUsager.setId(fuExsitant.getId());
                    // je check si les donnes de la famille usager ont chang ou pas
                    boolean modified = false;
                    if(notif){
                        try{
                            // A comparison that throws counts as a change.
                            modified = familleUsager.compareTo(fuExsitant) != 0;
                        }catch (Exception e){
                            Log.e("etchetag","Exception on compareTo of familleUsger");
                            modified = true;
                        }
                    }
                    if(modified){
                        // notification pour l'usager comme le bip sonore.
                        familleUsager.setShowNotif(true);
                        if(shouldNotifyUsager) {
                            notifyUsager = true;
                        }
                    }
                    familleUsagerDataSource.update(familleUsager);
                } else {
                    // A new member shows a notification exactly when its origin notifies.
                    familleUsager.setShowNotif(notif);
                    if(notif && shouldNotifyUsager){
                        notifyUsager = true;
                    }
                    familleUsagerDataSource.insert(familleUsager);
                }
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", String.valueOf(e));
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json FamilleUsager Exception");
        }
        familleUsagerDataSource.close();
        return lJsonReturn;
    }

    /**
     * Stores each complement with insertOrReplace. When the push carried GROUPCHANGE "1", recupAll
     * emptied the table just before this runs.
     */
    private static JsonImportReturn recupComplement(String jsonComplement) {
        ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
        lComplementDS.open();
        JsonImportReturn lJsonreturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonComplement);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJson_data = lJsonArray.getJSONObject(i);
                ClassComplement lComplement = ClassComplement.getFromJson(lJson_data);
                lComplementDS.insertOrReplace(lComplement);
            }
            lJsonreturn.setEtat(true);
            lJsonreturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", String.valueOf(e));
            lJsonreturn.setEtat(false);
            lJsonreturn.setMessage("Json Complement Exception");
        }

        lComplementDS.close();
        return lJsonreturn;
    }

    /**
     * Recupere le json et cree les objets usagers dans la database, et les liens entre usager et secteur
     */
    public static JsonImportReturn recupUsager(String json, Context context) {
        // The whole batch runs in a transaction opened on the database returned by
        // datasourceusager, and it is marked successful only after the last element. A
        // JSONException or ParseException therefore rolls back the writes made in that transaction
        // for every user of the batch. Any other runtime exception also ends the transaction
        // without commit and leaves the method for recupAll to report.
        ClassUsagerDataSource datasourceusager = new ClassUsagerDataSource();
        datasourceusager.open();
        JsonImportReturn myjsonreturn = new JsonImportReturn();

        SQLiteDatabase db = datasourceusager.getDatabase();
        db.beginTransaction();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ClassUsager usager = ClassUsager.getFromJson(json_data);
                ClassUsager usagerExistant = datasourceusager.getUsagerByIdUsagerServeur(usager.getIdUsagerServeur());

                if (usagerExistant != null) {
                    // s'il s'est coul plus de 30 jours depuis le dernier update de l'usager,
                    // alors une demande de mise a jour de l'usager est crs et une planification du job est faite
                    Long timeStamp = DateUtility.getNowTimestampNew() - ClassUsager.UPDATE_INTERVAL;
                    if (usagerExistant.getUpdateTime() != null && usagerExistant.getUpdateTime() > 0 &&
                            usagerExistant.getUpdateTime() < timeStamp) {
                        // Demande d'update de l'usager et scheduler job:
                        try {
                            ClassRequestSync lRequestForUsagerUpdate = new ClassRequestSync(ClassRequestSync.TYPE_UPDATE_USAGER_BY_IDSERVER, usager.getIdUsagerServeur().toString());
                            ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                            lRequestSyncDS.open();
                            lRequestSyncDS.insert(lRequestForUsagerUpdate);
                            lRequestSyncDS.close();

                            if (context != null) {
                                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, context);
                            }

                        } catch (SQLException e) {
                            Log.e("etchetag", LOG_TAG + "RequestSync error UPDATE_USAGER " + e);
                        }
                    }

                    ClassPECDataSource pecDataSource = new ClassPECDataSource();
                    pecDataSource.open();
                    // The stored PEC list, inactive entries included, is loaded just before
                    // compareTo, so the comparison runs against the stored PEC data.
                    usagerExistant.setPECList(pecDataSource.getPecIncludingInactifForUsager(usagerExistant.getId()));
                    pecDataSource.close();

                    // Copying the stored id makes the update below overwrite the existing row.
                    usager.setId(usagerExistant.getId());
                    boolean notify = shouldNotify(usager.getOriginalTro());

                    boolean modified = false;
                    // Origins from shouldNotify's silent list never mark a user as modified, even
                    // when its data changed; a comparison that throws counts as modified.
                    if(notify){
                        try{
                            modified = usager.compareTo(usagerExistant) != 0;
                        }catch (Exception e){
                            Log.e("etchetag", " Exception on compareTo of usager");
                            modified = true;
                        }
                    }
                    if(modified){
                        usager.setModified(true);
                        // Unlike the family and external-contact imports, no visibility parameter
                        // gates the flag here.
                        notifyUsager = true;
                    }

                    datasourceusager.update(usager);
                } else {
                    // A newly seen user is stored as not modified, so it is not flagged as a
                    // change.
                    usager.setModified(false);
                    Parameters parameters = Parameters.getInstance();
                    // Decides, through the user's origin, whether extra data is fetched for the
                    // new user. For example, a user from ENREGISTREMENT triggers no TC or
                    // mission-sheet request; one from SIA, with TC active and no DAR stored for
                    // that user, queues a TC request.
                    boolean requestSyncNeeded = shouldNotify(usager.getOriginalTro());

                    // Si nouvel usager, alors je regarde si je dois rcuprer les transmissions cibles
                    boolean requestSyncNeededTC = false;
                    ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
                    tcDs.open();
                    if (requestSyncNeeded
                            && parameters.getTCActive()
                            && tcDs.countDarNumberForUsager(usager.getIdUsagerServeur()) == 0) {
                        requestSyncNeededTC = true;
                    }
                    tcDs.close();

                    // Deleting by cleUsager before inserting removes any stored row with the same
                    // key but a different server id, so the key is not duplicated.
                    datasourceusager.deleteByCleUsager(usager.getCleUsager());
                    datasourceusager.insert(usager);

                    //Si je suis en mode Transmission cibles, je dois rcuprer les donnes de cet usager
                    if (requestSyncNeededTC) {
                        // Demande de TC pour cet usager
                        try {
                            ClassRequestSync lRequestForUsager = new ClassRequestSync(ClassRequestSync.TYPE_TRANSMISSIONCIBLEE_BY_IDUSAGERSERVER, usager.getIdUsagerServeur().toString());
                            ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                            lRequestSyncDS.open();
                            lRequestSyncDS.insert(lRequestForUsager);
                            lRequestSyncDS.close();

                            if (context != null) {
                                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, context);
                            }

                        } catch (SQLException e) {
                            Log.e("etchetag", LOG_TAG + "RequestSync error TransmissionCibl\u00e9e " + e);
                        }
                    }

                    // Il faut crer les secteurs de cet usager.
                    List<ClassSecteur> listSecteurs = usager.getlistSecteurServeur();
                    //je cre les secteurs s'il ne sont pas encore dans la bd
                    ListIterator<ClassSecteur> it = listSecteurs.listIterator();
                    ClassSecteurDataSource secteurDataSource = new ClassSecteurDataSource();
                    secteurDataSource.open();

                    while (it.hasNext()) {
                        ClassSecteur secteur = it.next();
                        if (secteur != null) {
                            // Both sides of the link are server ids, which is why the sector is
                            // upserted first.
                            secteurDataSource.insertOrUpdate(secteur);
                            // je cre l'association usager secteur dans la bd
                            secteurDataSource.associateUsagerSecteur(usager.getIdUsagerServeur(), secteur.getIdSecteurServeur());
                        } else {
                            Log.e("etchetag", "Error Assn usager Secteur : secteur does not exist");
                        }
                    }

                    // Si nouvel usager, alors je regarde si je dois rcuprer la fiche mission
                    boolean requestSyncFicheMissionNeeded = false;
                    ClassFicheMissionDataSource fmDs = new ClassFicheMissionDataSource();
                    fmDs.open();
                    // Requested only when the origin notifies, the mission-sheet parameter is on
                    // and no sheet is stored yet for the user.
                    if (requestSyncNeeded
                            && parameters.getAfficheFicheMission()
                            && fmDs.getFicheMissionListForUsager(usager.getIdUsagerServeur()).isEmpty()) {
                        requestSyncFicheMissionNeeded = true;
                    }
                    fmDs.close();

                    //Si je suis en mode fiche mission, je dois rcuprer les donnes des fiche mission de cet usager
                    if (requestSyncFicheMissionNeeded) {
                        // Demande de fiche mission pour cet usager
                        try {
                            ClassRequestSync lRequestForFicheMission = new ClassRequestSync(ClassRequestSync.TYPE_FICHEMISSION_BY_IDUSAGERSERVER
                                    , usager.getIdUsagerServeur().toString());
                            ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                            lRequestSyncDS.open();
                            lRequestSyncDS.insert(lRequestForFicheMission);
                            lRequestSyncDS.close();

                            if (context != null) {
                                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, context);
                            }

                        } catch (SQLException e) {
                            Log.e("etchetag", LOG_TAG + "RequestSync error FicheMission " + e);
                        }
                    }
                    // Queued for every new user, whatever its origin or the parameters.
                    try{
                        ClassRequestSync lRequestForFamilleUsagerAndIntervUsager = new ClassRequestSync(
                                ClassRequestSync.TYPE_SYNC_FAMILLE_USAGER_ET_INTERV_USAGER_BY_IDUSAGERSERVER
                                ,usager.getIdUsagerServeur().toString());
                        ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                        lRequestSyncDS.open();
                        lRequestSyncDS.insert(lRequestForFamilleUsagerAndIntervUsager);
                        lRequestSyncDS.close();
                        if (context != null) {
                            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, context);
                        }
                    }catch (SQLException e){
                        Log.e("etchetag", LOG_TAG + "RequestSync error FamilleUsager IntervUsager" + e);
                    }
                }
            }
            // Reached only when every element was processed without a caught exception.
            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");

        } catch (JSONException e) {
            Log.i("tagjsonexp", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Json Exception");

        } catch (ParseException e) {
            Log.i("tagjsonpars", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Parse Exception");
        } finally {
            db.endTransaction();
        }
        datasourceusager.close();
        return myjsonreturn;
    }

    /**
     * Matches employees by server id. A new one first removes any row with the same cleSalarie,
     * then is inserted; an existing one keeps its local id and is updated. All writes run in one
     * transaction that a JSONException or ParseException rolls back.
     */
    public static JsonImportReturn recupSalarie(String json) {
        ClassSalarieDataSource datasourcesalarie = new ClassSalarieDataSource();
        datasourcesalarie.open();
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        SQLiteDatabase db = datasourcesalarie.getDatabase();

        db.beginTransaction();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ClassSalarie newSalarie = ClassSalarie.getFromJson(json_data);

                ClassSalarie salarie = datasourcesalarie.getSalarie(newSalarie.getIdSalarieServeur());
                // if salarie is not already there, I insert it
                if (salarie == null) {
                    // Je supprime un eventuel salarie ayant la meme cleSalarie
                    datasourcesalarie.deleteByCle(newSalarie.getCleSalarie());
                    datasourcesalarie.insert(newSalarie);
                } else { // sinon je mets  jours les information du salaries dans la DB
                    newSalarie.setId(salarie.getId());
                    datasourcesalarie.update(newSalarie);
                }
            }
            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");
        } catch (JSONException e) {
            Log.i("tagjsonexp", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Json Salarie Exception");
        } catch (ParseException e) {
            Log.i("tagjsonpars", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Parse Json Salarie Exception");
        } finally {
            db.endTransaction();
        }
        datasourcesalarie.close();
        return myjsonreturn;
    }
    /**
     * Rebuilds the complement links of one planning. Existing links are deleted first, then each
     * entry of listComplement is linked with its quantity. For example, clePlanPrevi 123 with
     * [{"clePrestat":5,"code":"A","quantite":"2"}] ends as one call associatePlanprevi(5, "A",
     * "123", "2"). Every exception is swallowed and logged, so a bad entry keeps the links stored
     * before it, drops the rest and does not fail the planning import.
     */
    public static void recupComplementListValue(@NonNull ClassPlanPreviDataSource datasourceplanprevi
            , @NonNull JSONObject json_data) {
        try {

            // Remove previous association
            // Il se pourrait qu'il y aie dj des donnes enregistres mme si cela ne devrait pas tre le cas
            if (json_data.getString("clePlanPrevi") != null) {
                datasourceplanprevi.deleteAssociatedActe(json_data.getString("clePlanPrevi"));
            }
            JSONArray listactes = json_data.getJSONArray("listComplement");
            int index = 0;
            JSONObject iJsonActesPlanpreviAssn;
            String vValue;
            while (index < listactes.length()) {
                iJsonActesPlanpreviAssn = listactes.getJSONObject(index);
                // On stocke obligatoirement
                vValue= iJsonActesPlanpreviAssn.getString("quantite");
                datasourceplanprevi.associatePlanprevi(iJsonActesPlanpreviAssn.getLong("clePrestat")
                        , iJsonActesPlanpreviAssn.getString("code")
                        , String.valueOf(json_data.getInt("clePlanPrevi")), vValue);
                index++;
            }
        } catch (Exception e) {
            Log.v("etchetag", "JsonRecup / recupPlanprevi/ ajout acte error :" + e);
        }

    }


    public static JsonImportReturn recupPlanprevi(String json, Context context) {
        // For each planning: build it, drop the user for travel and inter-shift types, fetch the
        // stored version, work out its status, whether it belongs to the current user, whether the
        // change is minor and how far away its start is. Plannings of the current user get a log
        // row and an acknowledgment queued for upload. The planning is then stored unless the
        // stored version is newer, and its complement links are rebuilt. Everything runs in one
        // transaction; a sound and NewPlanningEvent follow when any planning needs a popup.
        ClassPlanPreviDataSource lPlanPreviDS = new ClassPlanPreviDataSource();
        lPlanPreviDS.open();
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        SQLiteDatabase db = lPlanPreviDS.getDatabase();
        ClassPlanPreviLogDataSource lPlanPreviLogDS = new ClassPlanPreviLogDataSource();
        lPlanPreviLogDS.open();
        db.beginTransaction();
        String iCleSalarie;
        boolean lNotiftotal = false;

        // rcupration de paramres de l'application
        Parameters lParams = Parameters.getInstance();

        // Never set to true; the catches use it as their failure value.
        boolean etat = false;
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Creation de l'objet PlanPrevi
                ClassPlanPrevi lPlanPrevi = ClassPlanPrevi.getFromJson(json_data);
                // Je remets le cleUsager  vide car parfois il peut y en avoir un
                // Pour les planning sans usager
                if (lPlanPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TRAJET
                        || lPlanPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_INTERVACATION) {
                    lPlanPrevi.setCleUsager("");
                    lPlanPrevi.setIdUsagerServeur(null);
                }

                // On rcupere le planning si celui ci existe en bd
                ClassPlanPrevi lPlanPreviExistant = lPlanPreviDS.getPlanPrevi(json_data.getString("clePlanPrevi"));

                // On regarde le "statut" de la modification: cration ou modification
                int iStatut = ClassPlanPreviLog.getStatus(lPlanPreviExistant, lPlanPrevi);

                // On rcupre la cle du salari pour lequel ce planning est cr
                iCleSalarie = json_data.getString("cleSalarie");

                // On dtermine si le planning est for me (moi = user courant)
                boolean iIsForMe = iCleSalarie.equals(lParams.getIdentifier());

                // check sur la diffrence d'horaire dans un planning
                boolean iIsMinorModif = lPlanPreviDS.isMinorModificationnew(lPlanPrevi, lPlanPreviExistant);

                Date now = new Date();
                // computeInterval maps the gap between now and the start date onto one of the
                // ClassPlanPreviAcquittement INTERVAL_ values tested below.
                Date dateDeb = DateUtility.getDateFromString(lPlanPrevi.getDateDeb());
                int lInterval = lPlanPreviDS.computeInterval(now, dateDeb);
                // Stays NO_MESSAGE for plannings that are not horodatable.
                int lTypeReception = ClassPlanPreviAcquittement.NO_MESSAGE;
                if (lPlanPrevi.isHorodatable()) {
                    lTypeReception = ClassPlanPreviAcquittement.getTypeReception(lInterval, iIsMinorModif);
                }

                if (iIsForMe) {
                    // Le planning est pour moi
                    int lVisible = 0;
                    boolean needPopup = false;

                    // URGENT, LIMIT or INFO intervals ask for a popup and the shared sound; FUTURE
                    // or PASSED ones only set lVisible to 1. A minor change or a planning that is
                    // not horodatable keeps lVisible 0 and no popup.
                    if (lPlanPrevi.isHorodatable() && !iIsMinorModif) { // check sur horodatable, inutile de plus si non horodatable
                        if (lInterval == ClassPlanPreviAcquittement.INTERVAL_URGENT || lInterval == ClassPlanPreviAcquittement.INTERVAL_LIMIT || lInterval == ClassPlanPreviAcquittement.INTERVAL_INFO) {
                            // popup a afficher et bip
                            needPopup = true;
                            lNotiftotal = true;
                        } else if (lInterval == ClassPlanPreviAcquittement.INTERVAL_FUTURE || lInterval == ClassPlanPreviAcquittement.INTERVAL_PASSED) {
                            // pas de bip
                            lVisible = 1;
                        }else{
                            Log.e("etchetag",LOG_TAG+"recupPlanpreviNew / Should not happen");
                        }
                    }

                    // Returns the log row id, which is needed to build the acknowledgment; a
                    // negative id skips it.
                    long idx = lPlanPreviLogDS.insertLogWithInterval(lPlanPrevi, iStatut, lInterval, iIsMinorModif,
                            lTypeReception, lVisible, lPlanPrevi.isHorodatable(), needPopup);
                    if (idx < 0) {
                        Log.e("etchetag", "Can't insertOrUpdateByIdServer log for planprevi. Should not happen.");
                    } else {
                        ClassPlanPreviAcquittement lAcquit = lPlanPreviLogDS.getAcquittementFromPlanPreviLogId(idx);

                        ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
                        lUploadDS.open();
                        // The acknowledgment is queued as an upload row, and the job scheduled
                        // just below sends the upload table.
                        lUploadDS.add(lAcquit.getClassUpload());
                        lUploadDS.close();

                        if (context != null) {
                            // Le job acquittement planification prend les acquittement
                            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, context);
                        }
                    }
                }

                // Si pas dans la base, je te stocke si version plus grande alors je te stocke sinon je ne fait rien
                long idx;
                // Version rule: with stored version 3, an incoming 3 or 4 updates the row, so a
                // resend of the same version refreshes it, while an incoming 2 is ignored and
                // logged.
                if (lPlanPreviExistant == null) {
                    idx = lPlanPreviDS.insert(lPlanPrevi);
                    if (idx <= 0) {
                        Log.e("etchetag", LOG_TAG + " / planPrevi not well inserted");
                    }
                } else if (lPlanPreviExistant.getVersion() <= lPlanPrevi.getVersion()) {
                    int updateCount = lPlanPreviDS.updatePlanPrevi(lPlanPrevi,true);
                    if(updateCount <= 0){
                        Log.e("etchetag",LOG_TAG + " / recupPlanprevi: PlanPrevi update failed --> should not happen");
                    }
                } else {
                    // Version plus ancienne que celle en base
                    Log.e("etchetag",LOG_TAG + " /recupPlanprevi: Differents versions de planprevi re\u00e7u dans l'ordre invers\u00e9e.");
                }


                // Remove previous association
                recupComplementListValue(lPlanPreviDS, json_data);
            }


            // context is used without a null check here, unlike the job scheduling above, so
            // callers must pass a non-null context whenever a popup can be needed.
            if (lNotiftotal == true) {
                Intent msgIntent = new Intent(context.getApplicationContext(), MediaPlayerService.class);
                msgIntent.setAction("MediaPlayerService.NEW_PLANNING");
                context.getApplicationContext().startService(msgIntent);
                // flag Notification
                EventBus.getDefault().post(new NewPlanningEvent());
            }

            // The sound and the event above are issued before the transaction is marked successful
            // and ended.
            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");
        } catch (JSONException e) {
            Log.i("tagjsonexp", String.valueOf(e));
            myjsonreturn.setEtat(etat);
            myjsonreturn.setMessage("Json Plan previ Exception");
        } catch (ParseException e) {
            Log.i("tagjsonpars", String.valueOf(e));
            myjsonreturn.setEtat(etat);
            myjsonreturn.setMessage("Parse Plan previ Exception");
        } finally {
            db.endTransaction();
        }
        lPlanPreviLogDS.close();
        lPlanPreviDS.close();
        return myjsonreturn;
    }

    /**
     * Builds each message field by field and inserts it, all in one transaction. A missing
     * mandatory field or originalTro throws JSONException and rolls back the whole batch. Messages
     * not from ENREGISTREMENT count as new and set messageUpdated. The sound and NewMessageEvent
     * are issued only when some message is new and the message bip parameter is on, so with the
     * bip off no event is posted.
     */
    public static JsonImportReturn recupMessage(String json, Context context) {
        Parameters parameters = Parameters.getInstance();

        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
        datasourcemessage.open();
        JsonImportReturn myjsonreturn = new JsonImportReturn();

        SQLiteDatabase db = datasourcemessage.getDatabase();

        boolean hasNew = false;

        db.beginTransaction();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ClassMessage message = new ClassMessage();

                message.setCleMesgAppliExt(json_data.getString("cleMesgAppliExt"));
                message.setCleMessageWs(json_data.getString("cleMessageWs"));
                message.setCleSalarie(json_data.getString("cleSalarie"));
                message.setClePlanPrevi(json_data.getString("clePlanPrevi"));
                message.setTypeMessage(json_data.getString("typeMessage"));
                message.setCorpsMessage(json_data.getString("corpsMessage"));
                message.setDateDepotWs(json_data.getString("dateDepotWs"));
                try {
                    // expediteur and cleExpediteur are optional and share one try, so a missing
                    // expediteur also skips cleExpediteur, and the message is still stored.
                    message.setExpediteur(json_data.getString("expediteur"));
                    // The literal text "null", which is what getString returns for a JSON null
                    // value, is stored as a real null key.
                    if(json_data.getString("cleExpediteur").equals("null"))
                        message.setCleExpediteur(null);
                    else
                        message.setCleExpediteur(json_data.getString("cleExpediteur"));
                }catch (JSONException e){
                    Log.e("etchetag",LOG_TAG+" recupMessage exception");
                }
                // Only ENREGISTREMENT is silent here, unlike shouldNotify: a message from UPDATE
                // or MANUEL_SILENCIEUX is stored unread and sets hasNew.
                if(OriginalTro.getFromInt(json_data.getInt(JSON_CLE_ORIGINAL_TRO)) == OriginalTro.ENREGISTREMENT){
                    message.setLu(1);
                    message.setAck(1);
                }else {
                    message.setLu(0);
                    hasNew = true;
                    parameters.setMessageUpdated(true);
                }

                // Received messages are stored without a recipient.
                message.setDestinataire(null);
                datasourcemessage.insert(message, true);
            }

            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");

            if (hasNew && parameters.getActiveBipMessage()) {
                Intent msgIntent = new Intent(context.getApplicationContext(), MediaPlayerService.class);
                msgIntent.setAction("MediaPlayerService.NEW_MESSAGE");
                context.getApplicationContext().getApplicationContext().startService(msgIntent);
                EventBus.getDefault().post(new NewMessageEvent());
            }
        } catch (JSONException e) {
            Log.i("tagjsonexp", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Json Message Exception");
        } catch (ParseException e) {
            Log.i("tagjsonpars", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Parse Message Exception");
        } finally {
            db.endTransaction();
        }
        datasourcemessage.close();
        return myjsonreturn;
    }

    /**
     * Applies directory changes in one transaction: items with a_supprimer 1 delete the entry with
     * their id, all others are inserted or replaced. All fields are required, so a missing one
     * rolls back the whole batch.
     */
    public static JsonImportReturn recupRepertory(String json) {
        ClassRepertoryDataSource dataSourceRepertory = new ClassRepertoryDataSource();
        dataSourceRepertory.open();
        JsonImportReturn myjsonreturn = new JsonImportReturn();

        SQLiteDatabase db = dataSourceRepertory.getDatabase();

        db.beginTransaction();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ClassRepertory newRepertory = new ClassRepertory();
                //supprime le contact d'annuaire s'il doit l'tre
                if (json_data.getInt("a_supprimer") == 1)
                    dataSourceRepertory.deleteRepertory(json_data.getInt("id"));
                else {
                    newRepertory.setRepertoryId(json_data.getInt("id"));
                    newRepertory.setNom(json_data.getString("nom"));
                    newRepertory.setPrenom(json_data.getString("prenom"));
                    newRepertory.setTelephone1(json_data.getString("telephone1"));
                    newRepertory.setTelephone2(json_data.getString("telephone2"));
                    // Only 1 marks an entry as urgent; 0 or any other value gives false.
                    newRepertory.setUrgent(json_data.getInt("is_urgence") == 1);
                    dataSourceRepertory.insertOrReplace(newRepertory);
                }
            }
            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");
        } catch (JSONException e) {
            Log.i("tagjsonexp", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Json Repertory Exception");
        } catch (ParseException e) {
            Log.i("tagjsonpars", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Parse Repertory Exception");
        } finally {
            db.endTransaction();
        }
        dataSourceRepertory.close();
        return myjsonreturn;
    }


    /**
     * Stores each custom display function with insertOrReplace, without a transaction; only
     * JSONException is caught.
     */
    private static JsonImportReturn recupCustomDisplayFunction(String jsonDisplayCustumFunction) {
        JsonImportReturn lJsonReturn = new JsonImportReturn();
        ClassParametersCustomDisplayFunctionDataSource customFunctionDs = new ClassParametersCustomDisplayFunctionDataSource();
        customFunctionDs.open();

        try {
            JSONArray lJsonArray = new JSONArray(jsonDisplayCustumFunction);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassParametersCustomDisplayFunction iCustomFunction = ClassParametersCustomDisplayFunction.getFromJson(lJsonData);
                customFunctionDs.insertOrReplace(iCustomFunction);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (JSONException e) {
            Log.v("etchetag", "Json custom display function Exception/" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Custom display function Exception");
        }
        customFunctionDs.close();
        return lJsonReturn;
    }


    /**
     * Stores each display function with insertOrReplace in one transaction. The
     * recupTransmissionCiblee import reads this table for the journalTc function.
     */
    public static JsonImportReturn recupDisplayFunction(String json) {
        ClassParametersDisplayFunctionsDataSource dataSourceDisplayFunctions = new ClassParametersDisplayFunctionsDataSource();
        dataSourceDisplayFunctions.open();

        JsonImportReturn myjsonreturn = new JsonImportReturn();

        SQLiteDatabase db = dataSourceDisplayFunctions.getDatabase();

        db.beginTransaction();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ClassParametersDisplayFunction newFunction = new ClassParametersDisplayFunction();

                newFunction.setColor(json_data.getString("couleur"));
                newFunction.setFunctionName(json_data.getString("nom"));
                newFunction.setIsVisible(json_data.getInt("visible"));
                newFunction.setLibelle(json_data.getString("libelle"));
                newFunction.setOrder(json_data.getInt("ordre"));
                // isNull is true both for a missing key and for a JSON null, so either case stores
                // position 0.
                if(!json_data.isNull("position")){
                    newFunction.setPosition(json_data.getInt("position"));
                }else{
                    newFunction.setPosition(0);
                }

                dataSourceDisplayFunctions.insertOrReplace(newFunction);

            }
            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");
        } catch (JSONException e) {
            Log.i("tagjsonexp", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Json DisplayFunction Exception");
        } catch (ParseException e) {
            Log.i("tagjsonpars", String.valueOf(e));
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Parse DisplayFunction Exception");
        }catch (Exception e){
            Log.e("etchetag",LOG_TAG+" Exception in recupDisplayFunction : "+e.getMessage());
        } finally {
            db.endTransaction();
        }
        dataSourceDisplayFunctions.close();
        return myjsonreturn;
    }

    /**
     * Each acte goes through autocorrectInsert inside one transaction; a JSONException or
     * ParseException rolls back the batch.
     */
    public static JsonImportReturn recupActes(String json) {
        ClassActesDataSource datasourceactes = new ClassActesDataSource();
        datasourceactes.open();
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        SQLiteDatabase db = datasourceactes.getDatabase();

        db.beginTransaction();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ClassActes newActe = ClassActes.getFromJson(json_data);
                datasourceactes.autocorrectInsert(newActe);
            }
            db.setTransactionSuccessful();
            myjsonreturn.setEtat(true);
            myjsonreturn.setMessage("ok");
        } catch (JSONException e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Json Actes Exception");
            Log.i("tagjsonexp", String.valueOf(e));
        } catch (ParseException e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Parse Actes Exception");
            Log.i("tagjsonpars", String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        datasourceactes.close();

        return myjsonreturn;
    }


    /**
     * Hands the whole raw text to Parameters.setPushParameters and reports its boolean; any
     * exception it throws becomes a failure.
     */
    public static JsonImportReturn recupParametres(String json) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        try {
            Parameters parameters = Parameters.getInstance();
            boolean isOk = parameters.setPushParameters(json);
            myjsonreturn.setEtat(isOk);
            myjsonreturn.setMessage(isOk ? "ok" : "Erreur json Parametres");
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json Parametres");
            Log.e("etchetag", LOG_TAG + " / recupParametres : erreur " + e.getMessage());
        }
        return myjsonreturn;
    }

    /**
     * Upserts each target. Only the failure paths write to the result, so when every item is
     * stored it is returned as constructed. A null item marks the result as failed but the loop
     * goes on, so later items are still stored.
     */
    public static JsonImportReturn recupTransmissionCibleeCible(String json) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        ClassTransmissionCibleeCibleDataSource tcCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
        tcCibleDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassTransmissionCibleeCible tcCible = ClassTransmissionCibleeCible.getFromJson(json_data);
                if (tcCible != null) {
                    tcCibleDataSource.insertOrUpdate(tcCible);
                } else {
                    myjsonreturn.setEtat(false);
                    myjsonreturn.setMessage("Erreur json TransmissionCibleeCible");
                    Log.e("etchetag", LOG_TAG + " / recupTransmissionCibleeCible erreur json");
                }
            }
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json mal forme TransmissionCibleeCible");
            Log.e("etchetag", LOG_TAG + " / recupTransmissionCibleeCible : erreur " + e.getMessage());
        }
        tcCibleDataSource.close();
        return myjsonreturn;
    }

    /**
     * Same pattern as the targets, for dictionary entries: a null item records a failure and the
     * loop continues.
     */
    public static JsonImportReturn recupTransmissionCibleeDico(String json) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        ClassTransmissionCibleeDicoDataSource tcDicoDataSource = new ClassTransmissionCibleeDicoDataSource();
        tcDicoDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassTransmissionCibleeDico tcDico = ClassTransmissionCibleeDico.getFromJson(json_data);
                if (tcDico != null) {
                    tcDicoDataSource.insertOrUpdate(tcDico);
                } else {
                    myjsonreturn.setEtat(false);
                    myjsonreturn.setMessage("Erreur json TransmissionCibleeDico");
                    Log.e("etchetag", LOG_TAG + " / recupTransmissionCibleeDico erreur json");
                }
            }
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json mal forme TransmissionCibleeDico");
            Log.e("etchetag", LOG_TAG + " / recupTransmissionCibleeDico : erreur " + e.getMessage());
        }
        tcDicoDataSource.close();
        return myjsonreturn;
    }

    /**
     * Upserts TCs by server id and keeps their seen-closure flag. A TC already marked seen stays
     * seen. A closed TC not yet seen becomes seen when its origin is ENREGISTREMENT,
     * MANUEL_SILENCIEUX or UPDATE; any other origin leaves it unseen and may raise both notify
     * flags. An open TC keeps the flag from its JSON. updateDarIdTc runs after the loop even when
     * it failed.
     */
    public static JsonImportReturn recupTransmissionCiblee(String json, Context context) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();
        tcDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            // Both gates are read once before the loop; a TC raises notifyUsager only when TC is
            // active, and notifyTcDuJour only when the journalTc function is active.
            boolean shouldNotifyUsager = Parameters.getInstance().getTCActive();
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            boolean shouldNotifyTcDuJour = displayFunctionsDataSource.isFunctionActive("journalTc");
            displayFunctionsDataSource.close();

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassTransmissionCiblee tc = ClassTransmissionCiblee.getFromJson(json_data);
                // An item that is null or has a negative server id records a failure and is
                // skipped; the loop continues.
                if (tc != null && tc.getIdServer() >= 0) {
                    ClassTransmissionCiblee oldTc = tcDataSource.getTransmissionCibleeByServerId(tc.getIdServer());
                    if (oldTc != null && oldTc.isClotureVu()) {
                        // si la notif a dj t marqu comme lue, on la conserve
                        tc.setClotureVu(true);
                    } else if (tc.getEstCloture()) {
                        // si la notif n'existe pas en bd et qu'elle est cloture,
                        // on la marque comme vue si c'est qu'un enregistrement
                        switch (tc.getOriginalTro()) {
                            case ENREGISTREMENT:
                            case MANUEL_SILENCIEUX:
                            case UPDATE:
                                tc.setClotureVu(true);
                                break;
                            default:
                                tc.setClotureVu(false);
                                if(shouldNotifyUsager){
                                    notifyUsager = true;
                                }
                                if(shouldNotifyTcDuJour){
                                    notifyTcDuJour = true;
                                }
                                break;
                        }
                    }
                    tcDataSource.insertOrUpdateByIdServer(tc);
                } else {
                    myjsonreturn.setEtat(false);
                    myjsonreturn.setMessage("Erreur json TransmissionCiblee");
                    Log.e("etchetag", LOG_TAG + " / recupTransmissionCiblee erreur json");
                }
            }
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json mal forme TransmissionCiblee");
            Log.e("etchetag", LOG_TAG + " / recupTransmissionCiblee : erreur " + e.getMessage());
        }
        tcDataSource.close();

        ClassTransmissionCibleeDarDataSource darDataSource = new ClassTransmissionCibleeDarDataSource();
        darDataSource.open();
        darDataSource.updateDarIdTc();
        darDataSource.close();

        return myjsonreturn;
    }

    /**
     * Upserts DARs by server id and sets estNouveau from the origin alone, without looking at any
     * stored row. ENREGISTREMENT, MANUEL_SILENCIEUX, UPDATE and ENCODAGE give false; any other
     * origin, such as PHONE_REQUEST or SIA, gives true and may raise both notify flags. A null
     * origin throws in the switch and ends the loop through the outer catch.
     */
    public static JsonImportReturn recupTransmissionCibleeDar(String json, Context context) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        ClassTransmissionCibleeDarDataSource tcDarDataSource = new ClassTransmissionCibleeDarDataSource();
        tcDarDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            boolean shouldNotifyUsager = Parameters.getInstance().getTCActive();
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            boolean shouldNotifyTcDuJour = displayFunctionsDataSource.isFunctionActive("journalTc");
            displayFunctionsDataSource.close();

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassTransmissionCibleeDar tcDar = ClassTransmissionCibleeDar.getFromJson(json_data);
                if (tcDar != null) {
                    switch (tcDar.getOriginalTro()){
                        case ENREGISTREMENT:
                        case MANUEL_SILENCIEUX:
                        case UPDATE:
                        case ENCODAGE:
                            tcDar.setEstNouveau(false);
                            break;
                        default:
                            tcDar.setEstNouveau(true);
                            if(shouldNotifyUsager){
                                notifyUsager = true;
                            }
                            if(shouldNotifyTcDuJour){
                                notifyTcDuJour = true;
                            }
                            break;
                    }

                    tcDarDataSource.insertOrUpdateDarByServerId(tcDar);
                } else {
                    myjsonreturn.setEtat(false);
                    myjsonreturn.setMessage("Erreur json TransmissionCibleeDar");
                    Log.e("etchetag", LOG_TAG + " / recupTransmissionCibleeDar erreur json");
                }
            }
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json mal forme TransmissionCibleeDar");
            Log.e("etchetag", LOG_TAG + " / recupTransmissionCibleeDar : erreur " + e.getMessage());
        }
        // Runs whether or not the loop failed, before the data source is closed.
        tcDarDataSource.updateDarIdTc();
        tcDarDataSource.close();
        return myjsonreturn;
    }

    /**
     * Replaces each manual scan type. As with the TC imports, only failures write to the result,
     * and a null item does not stop the loop.
     */
    public static JsonImportReturn recupManualScanType(String json) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        ClassManualScanTypeDataSource manualScanTypeDataSource = new ClassManualScanTypeDataSource();
        manualScanTypeDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassManualScanType manualScanType = ClassManualScanType.getFromJson(json_data);
                if (manualScanType != null) {
                    manualScanTypeDataSource.insertOrReplace(manualScanType);
                } else {
                    myjsonreturn.setEtat(false);
                    myjsonreturn.setMessage("Erreur json ManualScanType");
                    Log.e("etchetag", LOG_TAG + " / recupManualScanType erreur json");
                }
            }
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json mal forme ManualScanType");
            Log.e("etchetag", LOG_TAG + " / recupManualScanType : erreur " + e.getMessage());
        }
        manualScanTypeDataSource.close();
        return myjsonreturn;
    }

    /**
     * Upserts each tour; a null item records a failure and the remaining items are still stored.
     */
    public static JsonImportReturn recupTournee(String json) {
        JsonImportReturn myjsonreturn = new JsonImportReturn();
        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassTournee tournee = ClassTournee.getFromJson(json_data);
                if (tournee != null) {
                    tourneeDataSource.insertOrUpdate(tournee);
                } else {
                    myjsonreturn.setEtat(false);
                    myjsonreturn.setMessage("Erreur json tournee");
                    Log.e("etchetag", LOG_TAG + " / recupTournee erreur json");
                }
            }
        } catch (Exception e) {
            myjsonreturn.setEtat(false);
            myjsonreturn.setMessage("Erreur json mal forme tournee");
            Log.e("etchetag", LOG_TAG + " / recupTournee erreur : " + e.getMessage());
        }
        tourneeDataSource.close();
        return myjsonreturn;
    }

    /**
     * Upserts each absence; a null item records a failure without stopping the loop.
     */
    public static JsonImportReturn recupAbsence(String json) {
        JsonImportReturn jsonImportReturn = new JsonImportReturn();
        ClassAbsenceDataSource datasourceAbsence = new ClassAbsenceDataSource();
        datasourceAbsence.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassAbsence absence = ClassAbsence.getFromJson(json_data);
                if (absence != null) {
                    datasourceAbsence.insertOrUpdate(absence);
                } else {
                    jsonImportReturn.setEtat(false);
                    jsonImportReturn.setMessage("Erreur json mal forme absence");
                }
            }


        } catch (Exception e) {
            jsonImportReturn.setEtat(false);
            jsonImportReturn.setMessage("Erreur json mal forme absence");
            Log.e("etchetag", LOG_TAG + " / recupAbsence erreur : " + e.getMessage());
        }
        datasourceAbsence.close();
        return jsonImportReturn;
    }

    /**
     * Needs a stored agency, because the second argument of insertOrUpdate is the negation of its
     * task activation. With no agency it returns a failure before opening the mission-sheet data
     * source, which is why recupAll imports the agency first.
     */
    public static JsonImportReturn recupFicheMission(String json) {
        JsonImportReturn jsonImportReturn = new JsonImportReturn();
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence myAgence = agenceDataSource.getMyAgence();
        agenceDataSource.close();

        if (myAgence == null) {
            jsonImportReturn.setEtat(false);
            jsonImportReturn.setMessage("Erreur json mal forme ficheMission");
            Log.e("etchetag", LOG_TAG + " / recupFicheMission erreur : Agence inconnue");
            return jsonImportReturn;
        }

        ClassFicheMissionDataSource ficheMissionDataSource = new ClassFicheMissionDataSource();
        ficheMissionDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassFicheMission ficheMission = ClassFicheMission.getFromJson(json_data);
                if (ficheMission != null) {
                    ficheMissionDataSource.insertOrUpdate(ficheMission, !myAgence.isActivationTaches());
                } else {
                    jsonImportReturn.setEtat(false);
                    jsonImportReturn.setMessage("Erreur json mal forme ficheMission");
                }
            }


        } catch (Exception e) {
            jsonImportReturn.setEtat(false);
            jsonImportReturn.setMessage("Erreur json mal forme ficheMission");
            Log.e("etchetag", LOG_TAG + " / recupFicheMission erreur : " + e.getMessage());
        }
        ficheMissionDataSource.close();
        return jsonImportReturn;
    }

    /**
     * Upserts each agency and refreshes the time zone afterwards. The agency stored before each
     * upsert is read first, so the comparison below sees the previous state. When the service code
     * is the same and the task activation flag flipped either way, deleteAllNulls is run on the
     * nature d'aide table. For example, code S1 going from tasks off to on clears it, while a
     * change to another code does not.
     */
    public static JsonImportReturn recupAgence(String json) {
        JsonImportReturn jsonImportReturn = new JsonImportReturn();
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        try {
            JSONArray json_array = new JSONArray(json);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                ClassAgence agence = ClassAgence.getFromJson(json_data);
                if (agence != null) {
                    ClassAgence oldAgence = agenceDataSource.getMyAgence();
                    agenceDataSource.insertOrUpdate(agence);

                    // supprimer la table nature_aide pour les agences o on a eu une activation (et reactivation) des taches
                    if (oldAgence != null &&
                            oldAgence.getCodeService() != null &&
                            oldAgence.getCodeService().equals(agence.getCodeService()) &&
                            oldAgence.isActivationTaches() != agence.isActivationTaches()) {
                        ClassFicheMissionNatureAideDataSource natureAideDataSource = new ClassFicheMissionNatureAideDataSource();
                        natureAideDataSource.open();
                        natureAideDataSource.deleteAllNulls();
                        natureAideDataSource.close();
                    }

                    // Runs after each agency stored in the loop.
                    DateUtility.refreshTimeZone();
                } else {
                    jsonImportReturn.setEtat(false);
                    jsonImportReturn.setMessage("Erreur json mal forme agence");
                }
            }


        } catch (Exception e) {
            jsonImportReturn.setEtat(false);
            jsonImportReturn.setMessage("Erreur json mal forme agence");
            Log.e("etchetag", LOG_TAG + " / recupAgence erreur : " + e.getMessage());
        }
        agenceDataSource.close();
        return jsonImportReturn;
    }

    /**
     * Activities are stored with insertOrReplace; any exception ends the loop and is reported.
     */
    private static JsonImportReturn recupActivite(String jsonActivite) {
        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonActivite);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassActivite activite = ClassActivite.getFromJson(lJsonData);
                activiteDataSource.insertOrReplace(activite);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", LOG_TAG + "Json Activite Exception" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json Activite Exception");
        }

        activiteDataSource.close();
        return lJsonReturn;
    }

    /**
     * Employee contracts are stored with insertOrReplace; any exception ends the loop and is
     * reported.
     */
    private static JsonImportReturn recupSalarieContrat(String jsonSalarieContrat) {
        ClassSalarieContratDataSource salarieContratDataSource = new ClassSalarieContratDataSource();
        salarieContratDataSource.open();
        JsonImportReturn lJsonReturn = new JsonImportReturn();

        try {
            JSONArray lJsonArray = new JSONArray(jsonSalarieContrat);
            for (int i = 0; i < lJsonArray.length(); i++) {
                JSONObject lJsonData = lJsonArray.getJSONObject(i);
                ClassSalarieContrat salarieContrat = ClassSalarieContrat.getFromJson(lJsonData);
                salarieContratDataSource.insertOrReplace(salarieContrat);
            }
            lJsonReturn.setEtat(true);
            lJsonReturn.setMessage("ok");
        } catch (Exception e) {
            Log.v("etchetag", LOG_TAG + "Json SalarieContrat Exception" + e);
            lJsonReturn.setEtat(false);
            lJsonReturn.setMessage("Json SalarieContrat Exception");
        }

        salarieContratDataSource.close();
        return lJsonReturn;
    }

    /**
     * Reads three optional keys and always ends by calling setParameters with them, plus the fixed
     * values 1 and "". Missing keys keep "". For example, {"CleSalarie":"42"} gives
     * setParameters("42", "", 1, "", ""). When the text is not a JSON object, the call is made
     * with all three empty.
     */
    public static void reinit(String reinitParamsJson, Context context) {
        JSONObject jObject = null;
        Parameters parameters;
        String cleSalarie = "";
        String plateformUrl = "";
        String codeService = "";

        try {
            jObject = new JSONObject(reinitParamsJson);
            // Each key has its own try, so a missing key does not skip the next ones; only a
            // missing CodeService goes unlogged.
            try {
                cleSalarie = jObject.getString("CleSalarie");
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " reinit exception on CleSalarie");
            }
            try {
                plateformUrl = jObject.getString("AdresseWeb");
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " reinit exception on AdresseWeb");
            }
            try {
                codeService = jObject.getString("CodeService");
            } catch (Exception e) {
            }
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " reinit exception: json not well formed");
            parameters = Parameters.getInstance();
            parameters.setParameters(cleSalarie, plateformUrl, 1, "",
                    codeService);
            return;
        }

        parameters = Parameters.getInstance();
        parameters.setParameters(cleSalarie, plateformUrl, 1, "",
                codeService);
    }

    /**
     * Wipes data groups chosen by the keys PP, P, TC, M and U: a group is wiped when its key is
     * present with a non-empty value, whatever that value is. For example, {"M":"0","U":""} wipes
     * messages but not users, and a number such as {"PP":0} also counts, because getString returns
     * "0". Null or empty input is only logged. Wipes run in this order: messages, plannings with
     * acte links, PlanPrevi with absences, TCs with DARs, then users with tags and mission sheets.
     */
    public static void resetWithJsonParameter(String json) {
        if (json == null || json.length() <= 0) {
            Log.e("etchetag", LOG_TAG + " / resetWithJsonParameter: json null or empty");
        } else {
            JSONObject jsonObj = null;
            String strPP, strU, strP, strTC, strM;
            boolean razPlanPrevi = false, razUsagers = false, razPlanning = false, razTransmissionsCiblees = false, razMessages = false;
            try {
                jsonObj = new JSONObject(json);
                // Set to true here only so that the U check below can turn it off; in the end
                // users are wiped under the same present-and-non-empty rule as the other keys.
                razUsagers =true;
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " / resetWithJsonParameter: json not well formed: " + json);
                return;
            }

            try {
                strPP = jsonObj.getString("PP");
                if (strPP != null && strPP.length() > 0) razPlanPrevi = true;
            } catch (Exception e) {
                // rien
            }

            try {
                strP = jsonObj.getString("P");
                if (strP != null && strP.length() > 0) razPlanning = true;
            } catch (Exception e) {
                // rien
            }

            try {
                strTC = jsonObj.getString("TC");
                if (strTC != null && strTC.length() > 0) razTransmissionsCiblees = true;
            } catch (Exception e) {
                // rien
            }

            try {
                strM = jsonObj.getString("M");
                if (strM != null && strM.length() > 0) razMessages = true;
            } catch (Exception e) {
                // rien
            }

            try {
                strU =jsonObj.getString("U");
                if(strU == null||strU.length() <=0) razUsagers=false;

            } catch (Exception e) {
                razUsagers = false;
            }

            if (razMessages) {
                ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
                datasourcemessage.open();
                datasourcemessage.deleteAll();
                datasourcemessage.close();
                Log.v("etchetag",LOG_TAG+" / resetWithJsonParameter: raz message done");
            }

            if (razPlanning) {
                ClassPlanningDataSource datasourceplanning = new ClassPlanningDataSource();
                datasourceplanning.open();
                datasourceplanning.deleteAll();
                datasourceplanning.close();
                ClassActesDataSource actesDataSource = new ClassActesDataSource();
                actesDataSource.open();
                actesDataSource.deleteAllActesAssociations();
                actesDataSource.close();
                Log.v("etchetag",LOG_TAG+" / resetWithJsonParameter: raz planning done");
            }

            // Absences are removed together with PlanPrevi rows, as in resetPlanning and resetAll.
            if (razPlanPrevi) {
                ClassPlanPreviDataSource datasourceplanprevi = new ClassPlanPreviDataSource();
                datasourceplanprevi.open();
                datasourceplanprevi.deleteAll();
                datasourceplanprevi.close();
                // on supprime les absences aussi
                ClassAbsenceDataSource datasourceAbsence = new ClassAbsenceDataSource();
                datasourceAbsence.open();
                datasourceAbsence.deleteAll();
                datasourceAbsence.close();
                Log.v("etchetag",LOG_TAG+" / resetWithJsonParameter: raz planPrevi done");
            }

            if (razTransmissionsCiblees) {
                ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();
                tcDataSource.open();
                tcDataSource.deleteAll();
                tcDataSource.close();

                ClassTransmissionCibleeDarDataSource tcDarDataSource = new ClassTransmissionCibleeDarDataSource();
                tcDarDataSource.open();
                tcDarDataSource.deleteAll();
                tcDarDataSource.close();
                Log.v("etchetag",LOG_TAG+" / resetWithJsonParameter: raz transmissions ciblees done");
            }

            // RAZ des usagers
            if(razUsagers){

                ClassUsagerDataSource datasourceusager = new ClassUsagerDataSource();
                datasourceusager.open();
                datasourceusager.deleteAll();
                datasourceusager.close();
                Log.v("etchetag",LOG_TAG+" / resetWithJsonParameter: raz usagers done");
                ClassTagDatasource tagDatasource = new ClassTagDatasource();
                tagDatasource.open();
                tagDatasource.deleteAll();
                tagDatasource.close();
                ClassFicheMissionDataSource dataSourceFicheMission = new ClassFicheMissionDataSource();
                dataSourceFicheMission.open();
                dataSourceFicheMission.deleteAll();
                dataSourceFicheMission.close();
            }
        }
    }

    /**
     * Wipes everything stored for the account. It clears the default preferences and the
     * "usagerActesSynchroTimestamp" file, deletes every table listed, resets Parameters part way
     * through, then deletes the remaining tables. The agency is deleted too, so recupFicheMission
     * fails until a new agency is imported.
     */
    public static void resetAll(Context context) {
        // Clear public preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the cleared preferences synchronously and returns only after the write, so
        // they are cleared before the table wipes start.
        preferences.edit().clear().commit();

        // Clear private Preferences
        SharedPreferences privatePreference = context.getSharedPreferences("usagerActesSynchroTimestamp", Context.MODE_PRIVATE);
        privatePreference.edit().clear().commit();

        // Clear Db
        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
        datasourcemessage.open();
        datasourcemessage.deleteAll();
        datasourcemessage.close();

        ClassUsagerDataSource datasourceusager = new ClassUsagerDataSource();
        datasourceusager.open();
        datasourceusager.deleteAll();
        datasourceusager.close();

        ClassTagDatasource tagDatasource = new ClassTagDatasource();
        tagDatasource.open();
        tagDatasource.deleteAll();
        tagDatasource.close();

        ClassPECDataSource datasourcePec = new ClassPECDataSource();
        datasourcePec.open();
        datasourcePec.deleteAll();
        datasourcePec.close();

        ClassSecteurDataSource datasourcesecteur = new ClassSecteurDataSource();
        datasourcesecteur.open();
        // Sector-user links are deleted before the sectors they point to.
        datasourcesecteur.deleteAllSecteurUsagerAss();
        datasourcesecteur.deleteAll();
        datasourcesecteur.close();

        ClassSalarieDataSource datasourcesalarie = new ClassSalarieDataSource();
        datasourcesalarie.open();
        datasourcesalarie.deleteAll();
        datasourcesalarie.close();

        ClassPlanPreviDataSource datasourceplanprevi = new ClassPlanPreviDataSource();
        datasourceplanprevi.open();
        datasourceplanprevi.deleteAll();
        datasourceplanprevi.close();

        ClassAbsenceDataSource datasourceAbsence = new ClassAbsenceDataSource();
        datasourceAbsence.open();
        datasourceAbsence.deleteAll();
        datasourceAbsence.close();

        ClassPlanningDataSource datasourceplanning = new ClassPlanningDataSource();
        datasourceplanning.open();
        datasourceplanning.deleteAll();
        datasourceplanning.close();

        ClassPlanPreviLogDataSource datasourceplanprevilog = new ClassPlanPreviLogDataSource();
        datasourceplanprevilog.open();
        datasourceplanprevilog.deleteAll();
        datasourceplanprevilog.close();

        ClassRepertoryDataSource repertoryDataSource = new ClassRepertoryDataSource();
        repertoryDataSource.open();
        repertoryDataSource.deleteAll();
        repertoryDataSource.close();

        ClassZipDataSource zipDataSource = new ClassZipDataSource();
        zipDataSource.open();
        zipDataSource.deleteAll();
        zipDataSource.close();

        // On supprime tous les SMS stocks
        ClassSmsDataSource smsDataSource = new ClassSmsDataSource(context);
        smsDataSource.open();
        smsDataSource.deleteAll();
        smsDataSource.close();

        // On supprime les actes
        ClassActesDataSource acteDataSource = new ClassActesDataSource();
        acteDataSource.open();
        acteDataSource.deleteAll();
        acteDataSource.close();

        ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
        uploadDataSource.open();
        uploadDataSource.deleteAll();
        uploadDataSource.close();

        ClassRequestSyncDataSource lRequestSync = new ClassRequestSyncDataSource();
        lRequestSync.open();
        lRequestSync.deleteAll();
        lRequestSync.close();

        ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();
        tcDataSource.open();
        tcDataSource.deleteAll();
        tcDataSource.close();

        ClassTransmissionCibleeDarDataSource tcDarDataSource = new ClassTransmissionCibleeDarDataSource();
        tcDarDataSource.open();
        tcDarDataSource.deleteAll();
        tcDarDataSource.close();

        ClassTransmissionCibleeDicoDataSource tcDicoDataSource = new ClassTransmissionCibleeDicoDataSource();
        tcDicoDataSource.open();
        tcDicoDataSource.deleteAll();
        tcDicoDataSource.close();

        ClassTransmissionCibleeCibleDataSource tcCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
        tcCibleDataSource.open();
        tcCibleDataSource.deleteAll();
        tcCibleDataSource.close();

        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        tourneeDataSource.deleteAll();
        tourneeDataSource.close();

        // Query Result Datasource
        ClassQueryResultDataSource queryResultDataSource = new ClassQueryResultDataSource();
        queryResultDataSource.open();
        queryResultDataSource.deleteAll();
        queryResultDataSource.close();

        // manual scantype datasource
        ClassManualScanTypeDataSource manualScanTypeDatasource = new ClassManualScanTypeDataSource();
        manualScanTypeDatasource.open();
        manualScanTypeDatasource.deleteAll();
        manualScanTypeDatasource.close();

        // fiche mission datasource
        ClassFicheMissionDataSource dataSourceFicheMission = new ClassFicheMissionDataSource();
        dataSourceFicheMission.open();
        dataSourceFicheMission.deleteAll();
        dataSourceFicheMission.close();

        // Image Download
        ClassImageDownloadDataSource imageDownloadDataSource = new ClassImageDownloadDataSource();
        imageDownloadDataSource.open();
        imageDownloadDataSource.deleteAll();
        imageDownloadDataSource.close();

        // Forget agency
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        agenceDataSource.deleteAll();
        agenceDataSource.close();

        // Plan de soin
        ClassPlanDeSoinDataSource planDeSoinDataSource = new ClassPlanDeSoinDataSource();
        planDeSoinDataSource.open();
        planDeSoinDataSource.deleteAll();
        planDeSoinDataSource.close();

        // Complment
        ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
        lComplementDS.open();
        lComplementDS.deleteAll();
        lComplementDS.close();

        ClassComplementListeDataSource lComplementListeDS = new ClassComplementListeDataSource();
        lComplementListeDS.open();
        lComplementListeDS.deleteAll();
        lComplementListeDS.close();

        // On supprime tous les Jobs
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        lJobDS.deleteAll();
        lJobDS.close();

        ClassConstanteDataSource constanteDataSource = new ClassConstanteDataSource();
        constanteDataSource.open();
        constanteDataSource.deleteAll();
        constanteDataSource.close();

        ClassConstanteValeurDataSource constanteValeurDataSource = new ClassConstanteValeurDataSource();
        constanteValeurDataSource.open();
        constanteValeurDataSource.deleteAll();
        constanteValeurDataSource.close();

        ClassListeParametreDataSource listParametreDataSource = new ClassListeParametreDataSource();
        listParametreDataSource.open();
        listParametreDataSource.deleteAll();
        listParametreDataSource.close();

        // On supprime les paramtres de l'application
        Parameters parameters = Parameters.getInstance();
        // Parameters are reset with the tables above already empty; the family, external-contact,
        // mini-form, activity, contract, subscription, DÔME notification, lock and custom display
        // tables are emptied after it.
        parameters.resetParam(context);

        // Famille Usagers
        ClassFamilleUsagerDataSource familleUsagerDataSource = new ClassFamilleUsagerDataSource();
        familleUsagerDataSource.open();
        familleUsagerDataSource.deleteAll();
        familleUsagerDataSource.close();

        //Intervenants Externes usager
        ClassIntervExtUsagerDataSource intervExtUsagerDataSource = new ClassIntervExtUsagerDataSource();
        intervExtUsagerDataSource.open();
        intervExtUsagerDataSource.deleteAll();
        intervExtUsagerDataSource.close();

        // Historique des actes
        ClassActeHistoriqueDataSource acteHistoriqueDataSource = new ClassActeHistoriqueDataSource();
        acteHistoriqueDataSource.open();
        acteHistoriqueDataSource.deleteAll();
        acteHistoriqueDataSource.close();

        //Mini-formulaires
        ClassMiniFormCategoryDataSource miniFormCategoryDataSource = new ClassMiniFormCategoryDataSource();
        miniFormCategoryDataSource.open();
        miniFormCategoryDataSource.deleteAll();
        miniFormCategoryDataSource.close();

        ClassMiniFormModelDataSource miniFormModelDataSource = new ClassMiniFormModelDataSource();
        miniFormModelDataSource.open();
        miniFormModelDataSource.deleteAll();
        miniFormModelDataSource.close();

        ClassMiniFormZoneDataSource miniFormZoneDataSource = new ClassMiniFormZoneDataSource();
        miniFormZoneDataSource.open();
        miniFormZoneDataSource.deleteAll();
        miniFormZoneDataSource.close();

        ClassMiniFormZoneListItemDataSource miniFormZoneListItemDataSource = new ClassMiniFormZoneListItemDataSource();
        miniFormZoneListItemDataSource.open();
        miniFormZoneListItemDataSource.deleteAll();
        miniFormZoneListItemDataSource.close();

        ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
        miniFormModelInputDataSource.open();
        miniFormModelInputDataSource.deleteAll();
        miniFormModelInputDataSource.close();

        ClassMiniFormZoneInputDataSource miniFormZoneInputDataSource = new ClassMiniFormZoneInputDataSource();
        miniFormZoneInputDataSource.open();
        miniFormZoneInputDataSource.deleteAll();
        miniFormZoneInputDataSource.close();

        ClassMiniFormZoneListItemInputDataSource miniFormZoneListItemInputDataSource = new ClassMiniFormZoneListItemInputDataSource();
        miniFormZoneListItemInputDataSource.open();
        miniFormZoneListItemInputDataSource.deleteAll();
        miniFormZoneListItemInputDataSource.close();

        // Activites
        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        activiteDataSource.deleteAll();
        activiteDataSource.close();

        // Contrats salaries
        ClassSalarieContratDataSource salarieContratDataSource = new ClassSalarieContratDataSource();
        salarieContratDataSource.open();
        salarieContratDataSource.deleteAll();
        salarieContratDataSource.close();

        // Subscription datasource
        SubscriptionDataSource subscriptionDataSource = new SubscriptionDataSource();
        subscriptionDataSource.open();
        subscriptionDataSource.deleteAllSubscriptions();
        subscriptionDataSource.close();

        // Dome notification Datasource
        DomeNotificationDataSource domeNotificationDataSource = new DomeNotificationDataSource();
        domeNotificationDataSource.open();
        domeNotificationDataSource.deleteALL();
        domeNotificationDataSource.close();

        // Serrure Datasource
        ClassSerrureDataSource serrureDataSource = new ClassSerrureDataSource();
        serrureDataSource.open();
        serrureDataSource.deleteAll();
        serrureDataSource.close();

        // CustomDisplayFonction datasource
        ClassParametersCustomDisplayFunctionDataSource parametersCustomDataSource = new ClassParametersCustomDisplayFunctionDataSource();
        parametersCustomDataSource.open();
        parametersCustomDataSource.deleteAll();
        parametersCustomDataSource.close();


    }

    /**
     * Narrower wipe than resetAll: users, PlanPrevi rows, absences, received messages only, zips,
     * mission sheets, PEC rows, sector-user links and the request-sync queue. Sectors themselves,
     * employees, TCs, preferences and Parameters are kept.
     */
    public static void resetPlanning() {
        ClassUsagerDataSource datasourceusager = new ClassUsagerDataSource();
        datasourceusager.open();
        datasourceusager.deleteAll();
        datasourceusager.close();

        ClassPlanPreviDataSource datasourceplanprevi = new ClassPlanPreviDataSource();
        datasourceplanprevi.open();
        datasourceplanprevi.deleteAll();
        datasourceplanprevi.close();

        ClassAbsenceDataSource datasourceAbsence = new ClassAbsenceDataSource();
        datasourceAbsence.open();
        datasourceAbsence.deleteAll();
        datasourceAbsence.close();

        ClassMessageDataSource dataSourceMessage = new ClassMessageDataSource();
        dataSourceMessage.open();
        dataSourceMessage.deleteReceivedMessage();
        dataSourceMessage.close();

        ClassZipDataSource dataSourceZip = new ClassZipDataSource();
        dataSourceZip.open();
        dataSourceZip.deleteAll();
        dataSourceZip.close();

        ClassFicheMissionDataSource dataSourceFicheMission = new ClassFicheMissionDataSource();
        dataSourceFicheMission.open();
        dataSourceFicheMission.deleteAll();
        dataSourceFicheMission.close();

        ClassPECDataSource datasourcePec = new ClassPECDataSource();
        datasourcePec.open();
        datasourcePec.deleteAll();
        datasourcePec.close();

        ClassSecteurDataSource datasourcesecteur = new ClassSecteurDataSource();
        datasourcesecteur.open();
        datasourcesecteur.deleteAllSecteurUsagerAss();
        datasourcesecteur.close();

        ClassRequestSyncDataSource lRequestSync = new ClassRequestSyncDataSource();
        lRequestSync.open();
        lRequestSync.deleteAll();
        lRequestSync.close();

    }

    /**
     * Decides whether a record from a given origin should alert the user. A null origin returns
     * true. ENREGISTREMENT, MANUEL_SILENCIEUX, UPDATE, PHONE_REQUEST and ENCODAGE return false,
     * and the other five constants return true. For example, PHONE_REQUEST gives false and CONSOLE
     * gives true.
     */
    private static boolean shouldNotify(OriginalTro original) {
        if(original == null){
            return true;
        }

        switch (original){
            case ENREGISTREMENT:// fall through
            case MANUEL_SILENCIEUX:// fall through
            case UPDATE:// fall through
            case PHONE_REQUEST:// fall through
            case ENCODAGE:
                return false;
            case UNKNOWN:// fall through;
            case SIA:// fall through;
            case MANUEL:// fall through;
            case CONSOLE:// fall through;
            case DOME:
                return true;
        }

        // The compiler needs a return after a switch without default; because all ten constants
        // are listed above, this line runs only if a constant is added without a case.
        return true;
    }


}
