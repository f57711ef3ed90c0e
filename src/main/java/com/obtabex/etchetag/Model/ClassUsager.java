/*
 * Holds one service user's record, built from a server JSON object by getFromJson. That method
 * reads each required scalar with the strict org.json getters, reads optional keys only when
 * present and non-null, then fills the nested PEC, sector and tag lists, and returns null if any
 * step throws. Most text getters turn a null field into an empty string, while setters store
 * values as given. The two coordinate setters that take text parse it and fall back to 0 instead.
 * setId pushes the id into every PEC already held. compareTo walks almost every field in a fixed
 * order and sorts both PEC lists in place while doing so.
 */
package com.obtabex.etchetag.Model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The natural order is field by field, and it mutates the PEC lists of both operands, so sorting a
 * list of users also reorders each user's PECs.
 */
public class ClassUsager  implements Comparable<ClassUsager> {

    private static final String LOG_TAG = ClassUsager.class.getSimpleName();
    /**
     * Evaluates to 30 × 24 × 3600 = 2,592,000, which is thirty days when counted in seconds.
     */
    public static final long UPDATE_INTERVAL = 30*24*3600;

    /**
     * Key names looked up by getFromJson; each must match the server's JSON exactly, because a
     * missing required key makes the whole parse return null.
     */
    private static final String JSON_CLE_CLE_USAGER = "cleUsager";
    private static final String JSON_CLE_CIVILITE = "civilite";
    private static final String JSON_CLE_NOM = "nom";
    private static final String JSON_CLE_PRENOM = "prenom";
    private static final String JSON_CLE_NOMJF = "nomjf";
    private static final String JSON_CLE_SEXE = "sexe";

    private static final String JSON_CLE_ADRESSE1 = "adresse1";
    private static final String JSON_CLE_ADRESSE2 = "adresse2";
    private static final String JSON_CLE_ADRESSE3 = "adresse3";
    private static final String JSON_CLE_CODE_POSTAL = "codepostal";
    private static final String JSON_CLE_VILLE = "ville";
    private static final String JSON_CLE_CODE_IMMEUBLE = "codeImmeuble";
    private static final String JSON_CLE_TEL_DOMICILE = "telDomicile";
    private static final String JSON_CLE_TEL_TRAVAIL = "telTravail";
    private static final String JSON_CLE_TEL_MOBILE = "telMobile";
    private static final String JSON_CLE_COMMENTAIRE_ACCES = "commentaireAcces";

    private static final String JSON_CLE_LONGITUDE = "longitude";
    private static final String JSON_CLE_LATITUDE = "latitude";
    private static final String JSON_CLE_INACTIF = "inactif";
    private static final String JSON_CLE_TAG_NFC = "tagNFC";
    private static final String JSON_CLE_COMMENTAIRE1 = "commentaire1";
    private static final String JSON_CLE_COMMENTAIRE2 = "commentaire2";
    private static final String JSON_CLE_INFO_MEDICALES_IMPORTANTES = "infoMedicalesImportantes";
    private static final String JSON_CLE_FICHE_DE_VACATION = "ficheDeVacation";
    private static final String JSON_CLE_CAHIER_DE_TRANSMISSION = "cahierDeTransmission";
    private static final String JSON_CLE_CLES_NECESSAIRES = "clesNecessaires";
    private static final String JSON_CLE_PAS_DE_TELEPHONE = "pasDeTelephone";
    private static final String JSON_CLE_TRANSFERT = "transfert";
    private static final String JSON_CLE_PRESENCE_ANIMALE = "presenceAnimale";
    private static final String JSON_CLE_ARGENT = "argent";
    private static final String JSON_CLE_COURSES = "courses";
    private static final String JSON_CLE_REPAS = "repas";
    private static final String JSON_CLE_TOILETTE = "toilette";
    private static final String JSON_CLE_UID = "uid";
    private static final String JSON_CLE_USAGER_AUTH_TEMPS = "usagerAuthTemps";
    private static final String JSON_CLE_USAGER_AUTH_KM = "usagerAuthKm";
    private static final String JSON_CLE_DATE_NAISSANCE = "dateNaissance";
    private static final String JSON_CLE_ID_DOME = "idDome";
    private static final String JSON_CLE_ID_ARCAD_FICHE = "idArcadFiche";
    private static final String JSON_CLE_PEC_LIST = "pec";
    private static final String JSON_CLE_ID_USAGER_SERVEUR = "idUsagerServeur";
    private static final String JSON_CLE_SECTEUR_LIST = "listSecteur";
    private static final String JSON_LIST_TAG = "listUid";

    private static final String JSON_UPDATE_TIME = "UpdateTime";




    /**
     * Local id, 0 until setId is called; getFromJson never sets it, so PECs parsed there get 0 as
     * their user id until setId rewrites them.
     */
    private long id;

    private String cleUsager;
    private String civilite;
    private String nom;
    private String prenom;
    private String nomJf;
    private int sexe;

    private String adresse1;
    private String adresse2;
    private String adresse3;
    private String codePostal;
    private String ville;
    private String codeImmeuble;
    private String telDomicile;
    private String telTravail;
    private String telMobile;
    private String commentaireAcces;

    /**
     * Boxed so they can be null; compareTo calls compareTo on them directly, so both must be
     * non-null on both users before comparing.
     */
    private Float longitude;
    private Float latitude;
    private int inactif;
    private String tagNFC;
    private String commentaire1;
    private String commentaire2;

    private int infoMedicalesImportantes;
    private int ficheDeVacation;
    private int cahierDeTransmission;
    private int clesNecessaires;
    private int pasDeTelephone;
    private int transfert;
    private int presenceAnimale;
    private int argent;
    private int courses;
    private int repas;
    private int toilette;
    private String uid;

    /**
     * Null until setDatePlanning is called; getFromJson never fills it, and the getter reports it
     * as an empty string.
     */
    private String datePlanning;


    private List<ClassPEC> pecList = new ArrayList<>();

    /**
     * Set only through setModified; neither parsing nor compareTo reads or changes it.
     */
    private boolean isModified = false;
    private List<ClassSecteur> listSecteurServeur= new ArrayList<>();
    private List<ClassTag> listTag= new ArrayList<>();

    private String idArcadFiche;
    private int idDome;

    private long commentaireInfirmierRefreshDate = -1; //suivi de l'actualisation du commentaire, -1 si jamais actualisé

    private long constantesRefreshDate = -1; //suivi de l'actualisation des constantes, -1 si jamais actualisées

    /**
     * Held as booleans but exchanged as ints, where the setters map exactly 1 to true and any
     * other value, such as 2 or -1, to false.
     */
    private boolean mUsagerAuthTemps = false;
    private boolean mUsagerAuthKm = false;

    /**
     * Stays null when the JSON key is missing or null; isDateMyBirthday and compareTo both treat
     * null as a distinct case.
     */
    private Long dateNaissance;

    /**
     * No default, so getUpdateTime returns null until setUpdateTime is called.
     */
    private Long UpdateTime;
    private Long idUsagerServeur;

    /**
     * Null until set; getOriginalTro reports UNKNOWN in that case, so callers never see null.
     */
    private JsonRecup.OriginalTro originalTro;

    /**
     * Returns null for a null argument or for any exception during parsing, never a half-filled
     * object. Callers must therefore check the result before use.
     */
    public static ClassUsager getFromJson(JSONObject json_data)
    {
        if(json_data == null)
            return null;

        // Starts as null so that the catch block, which also resets it, yields null as the single
        // failure value.
        ClassUsager vClassUsager=null;

        try {
            vClassUsager = new ClassUsager();

            // getString and getInt throw when a key is absent, so every key read in this block is
            // mandatory; a JSON null read with getString arrives as the text "null".
            vClassUsager.setCleUsager(json_data.getString(JSON_CLE_CLE_USAGER));
            vClassUsager.setCivilite(json_data.getString(JSON_CLE_CIVILITE));
            vClassUsager.setNom(json_data.getString(JSON_CLE_NOM));
            vClassUsager.setPrenom(json_data.getString(JSON_CLE_PRENOM));
            vClassUsager.setNomJf(json_data.getString(JSON_CLE_NOMJF));
            vClassUsager.setSexe(json_data.getInt(JSON_CLE_SEXE));

            vClassUsager.setAdresse1(json_data.getString(JSON_CLE_ADRESSE1));
            vClassUsager.setAdresse2(json_data.getString(JSON_CLE_ADRESSE2));
            vClassUsager.setAdresse3(json_data.getString(JSON_CLE_ADRESSE3));
            vClassUsager.setCodePostal(json_data.getString(JSON_CLE_CODE_POSTAL));
            vClassUsager.setVille(json_data.getString(JSON_CLE_VILLE));
            vClassUsager.setCodeImmeuble(json_data.getString(JSON_CLE_CODE_IMMEUBLE));
            vClassUsager.setTelDomicile(json_data.getString(JSON_CLE_TEL_DOMICILE));
            vClassUsager.setTelTravail(json_data.getString(JSON_CLE_TEL_TRAVAIL));
            vClassUsager.setTelMobile(json_data.getString(JSON_CLE_TEL_MOBILE));

            vClassUsager.setCommentaireAcces(json_data.getString(JSON_CLE_COMMENTAIRE_ACCES));

            // Coordinates are read as text and parsed by the String setters, so a missing number
            // or text like "null" ends up as 0 rather than failing the parse.
            vClassUsager.setLongitude(json_data.getString(JSON_CLE_LONGITUDE));
            vClassUsager.setLatitude(json_data.getString(JSON_CLE_LATITUDE));
            vClassUsager.setInactif(json_data.getInt(JSON_CLE_INACTIF));
            vClassUsager.setTagNFC(json_data.getString(JSON_CLE_TAG_NFC));

            vClassUsager.setCommentaire1(json_data.getString(JSON_CLE_COMMENTAIRE1));
            vClassUsager.setCommentaire2(json_data.getString(JSON_CLE_COMMENTAIRE2));

            vClassUsager.setInfoMedicalesImportantes(json_data.getInt(JSON_CLE_INFO_MEDICALES_IMPORTANTES));
            vClassUsager.setFicheDeVacation(json_data.getInt(JSON_CLE_FICHE_DE_VACATION));
            vClassUsager.setCahierDeTransmission(json_data.getInt(JSON_CLE_CAHIER_DE_TRANSMISSION));
            vClassUsager.setClesNecessaires(json_data.getInt(JSON_CLE_CLES_NECESSAIRES));
            vClassUsager.setPasDeTelephone(json_data.getInt(JSON_CLE_PAS_DE_TELEPHONE));
            vClassUsager.setTransfert(json_data.getInt(JSON_CLE_TRANSFERT));
            vClassUsager.setPresenceAnimale(json_data.getInt(JSON_CLE_PRESENCE_ANIMALE));

            vClassUsager.setArgent(json_data.getInt(JSON_CLE_ARGENT));
            vClassUsager.setCourses(json_data.getInt(JSON_CLE_COURSES));
            vClassUsager.setRepas(json_data.getInt(JSON_CLE_REPAS));
            vClassUsager.setToilette(json_data.getInt(JSON_CLE_TOILETTE));
            vClassUsager.setUid(json_data.getString(JSON_CLE_UID));

            vClassUsager.setUsagerAuthTemps(json_data.getInt(JSON_CLE_USAGER_AUTH_TEMPS));
            vClassUsager.setUsagerAuthKm(json_data.getInt(JSON_CLE_USAGER_AUTH_KM));

            // Both the has and the isNull tests are needed, because getInt on a JSON null throws
            // and would discard the whole user. Skipped keys leave idDome at 0, idArcadFiche null
            // and dateNaissance null.
            if (json_data.has(JSON_CLE_ID_DOME) && !json_data.isNull(JSON_CLE_ID_DOME)) {
                vClassUsager.setIdDome(json_data.getInt(JSON_CLE_ID_DOME));
            }
            if (json_data.has(JSON_CLE_ID_ARCAD_FICHE) && !json_data.isNull(JSON_CLE_ID_ARCAD_FICHE)) {
                vClassUsager.setIdArcadFiche(json_data.getString(JSON_CLE_ID_ARCAD_FICHE));
            }
            if (json_data.has(JSON_CLE_DATE_NAISSANCE) && !json_data.isNull(JSON_CLE_DATE_NAISSANCE)) {
                vClassUsager.setDateNaissance(json_data.getLong(JSON_CLE_DATE_NAISSANCE));
            }
            vClassUsager.setIdUsagerServeur(json_data.getLong(JSON_CLE_ID_USAGER_SERVEUR));
            // The stored int is mapped to an enum through JsonRecup.OriginalTro.getFromInt; the
            // key constant lives in JsonRecup.
            vClassUsager.setOriginalTro(json_data.getInt(JsonRecup.JSON_CLE_ORIGINAL_TRO));

            // The PEC array is required; an empty array gives an empty list, while a missing key
            // or a non-object element throws and fails the whole parse.
            JSONArray lstPEC = json_data.getJSONArray(JSON_CLE_PEC_LIST);

            int nbPEC = lstPEC.length();
            for(int i=0; i<nbPEC; i++)
            {
                JSONObject jsonPEC = lstPEC.getJSONObject(i);
                // PECs that ClassPEC.getFromJson returns as null are dropped silently, so the list
                // can be shorter than the JSON array.
                ClassPEC vPEC = ClassPEC.getFromJson(jsonPEC);
                if(vPEC != null) {
                    // getId is still 0 here; a later setId call overwrites this value on every PEC
                    // in the list.
                    vPEC.setIdUsager(vClassUsager.getId());
                    vClassUsager.addPEC(vPEC);
                    Log.v("etchetag", LOG_TAG+" / getFromJson: Add pec to usager");
                }
            }


            // The sector array is required too, and null sectors are skipped the same way.
            JSONArray lstSecteur = json_data.getJSONArray(JSON_CLE_SECTEUR_LIST);

            int nbSecteurs = lstSecteur.length();
            for(int i=0; i<nbSecteurs; i++)
            {
                JSONObject jsonSecteur = lstSecteur.getJSONObject(i);
                ClassSecteur vSecteur = ClassSecteur.getFromJson(jsonSecteur);
                if(vSecteur != null) {
                    vClassUsager.addSecteur(vSecteur);
                    Log.v("etchetag", LOG_TAG+" / getFromJson: Add secteur to usager");
                }
            }


            // Tags are read from the "listUid" array, which is also required.
            JSONArray listTag = json_data.getJSONArray(JSON_LIST_TAG);
            int nbTags = listTag.length();
            for(int i=0; i<nbTags; i++)
            {
                JSONObject jsonTag = listTag.getJSONObject(i);
                ClassTag iTag = ClassTag.getFromJson(jsonTag);
                // Each tag is tied to its user through the server id, not the local id, which is
                // still 0 at this point.
                iTag.setIdUsagerServeur(vClassUsager.getIdUsagerServeur());
                vClassUsager.addTag(iTag);
            }

        }catch(Exception e) {
            vClassUsager = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return vClassUsager;
    }

    //Un usager correspond aux heures salarié si sa cleUsager est u00000000 ou U00000000
    public static boolean isHeureSalarie(String cleUsager){
        // Only these two exact strings match; null or empty text returns false before equals runs,
        // and a variant such as "U000000001" is rejected.
        return !TextUtils.isEmpty(cleUsager) && (cleUsager.equals("u00000000") || cleUsager.equals("U00000000"));
    }
    /**
     * Ignores null; this is the only path that adds tags, apart from replacing the list through
     * setListTag.
     */
    private void addTag(ClassTag classtag) {
        if (classtag!=null)
            listTag.add(classtag);
    }

    public JsonRecup.OriginalTro getOriginalTro() {
        return originalTro == null ? JsonRecup.OriginalTro.UNKNOWN : originalTro;
    }

    /**
     * Converts the raw server int through JsonRecup.OriginalTro.getFromInt; the enum overload
     * below stores the value as given, null included.
     */
    public void setOriginalTro(int originalTroIntValue) {
        this.originalTro = JsonRecup.OriginalTro.getFromInt(originalTroIntValue);
    }

    public void setOriginalTro(JsonRecup.OriginalTro originalTro) {
        this.originalTro = originalTro;
    }

    public long getId() {
        return id;
    }
    /**
     * Copies the new id into each PEC held now. PECs added afterwards with addPEC keep whatever id
     * they had, so call this after the list is filled.
     */
    public void setId(long newId) {
        id = newId;
        if(pecList != null) {
            for (ClassPEC iPEC : pecList) {
                iPEC.setIdUsager(newId);
            }
        }
    }


    /**
     * Unlike most text getters here, this one returns null rather than an empty string when the
     * key is unset.
     */
    @Nullable
    public String getCleUsager() {
        return cleUsager;
    }
    public void setCleUsager(String new_val) {
        cleUsager = new_val;
    }

    public String getCivilite() {
        if(civilite == null)
            return "";
        return civilite;
    }
    public void setCivilite(String new_val) {
        civilite = new_val;
    }

    public String getNom() {
        if(nom == null)
            return "";
        return nom;
    }
    public void setNom(String new_val) {
        nom = new_val;
    }

    public String getPrenom() {
        if(prenom == null)
            return "";
        return prenom;
    }
    public void setPrenom(String new_val) {
        prenom = new_val;
    }

    /**
     * Builds a display label from the name fields. Both names set gives "nom prenom", for example
     * "A" and "B" give "A B". With one name set, that name is returned alone. The user key is used
     * only when both names are empty: key "k1" gives "Inconnu (k1)", and no key gives just
     * "Inconnu".
     */
    public String getNomPrenomLibelle() {
        boolean nomValide = false;
        if (nom != null && nom.length() > 0) {
            nomValide = true;
        }
        boolean prenomValide = false;
        if (prenom != null && prenom.length() > 0) {
            prenomValide = true;
        }
        boolean cleUsagerValide = false;
        if (cleUsager != null && cleUsager.length() > 0) {
            cleUsagerValide = true;
        }

        if(!nomValide && !prenomValide && !cleUsagerValide) {
            return "Inconnu";
        } else if(!nomValide && !prenomValide && cleUsagerValide) {
            return "Inconnu" + " ("+cleUsager+")";
        } else if(!nomValide && prenomValide) {
            return prenom;
        } else if(nomValide && !prenomValide) {
            return nom;
        } else {
            return nom + " " + prenom;
        }
    }
    /**
     * Upper-cases the first character of nom, else of prenom, using French locale rules. With both
     * empty it returns the whole word "Inconnu" rather than a single letter, so callers cannot
     * assume a length of one.
     */
    public String getInitial() {
        if (!TextUtils.isEmpty(nom)) {
            return nom.substring(0, 1).toUpperCase(Locale.FRANCE);
        } else if (!TextUtils.isEmpty(prenom)) {
            return prenom.substring(0, 1).toUpperCase(Locale.FRANCE);
        } else
            return "Inconnu";
    }

    public String getNomJf() {
        if(nomJf == null)
            return "";
        return nomJf;
    }
    public void setNomJf(String new_val) {
        nomJf = new_val;
    }

    public int getSexe() {
        return sexe;
    }
    public void setSexe(int new_val) {
        sexe = new_val;
    }


    @NonNull
    public String getGoogleSearchAdresse() {
        String adresse;

        adresse = adresse1;
        if(TextUtils.isEmpty(adresse))
            adresse = adresse2;
        if(TextUtils.isEmpty(adresse))
            adresse = adresse3;

        if(TextUtils.isEmpty(adresse))
            return "";
        return adresse;
    }

    public String getAdresse1() {
        if(adresse1 == null)
            return "";
        return adresse1;
    }
    public void setAdresse1(String new_val) {
        adresse1 = new_val;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    /**
     * Rejects null, empty text and the literal text "null", the last being what a JSON null
     * becomes after getString.
     */
    public boolean isAdresse1Valid() {
        if(adresse1 == null || adresse1.length() <= 0 || adresse1.equals("null"))
            return false;
        return true;
    }

    public String getAdresse2() {
        if(adresse2 == null)
            return "";
        return adresse2;
    }
    public void setAdresse2(String new_val) {
        adresse2 = new_val;
    }
    /**
     * Same three rejections as isAdresse1Valid, applied to the second address line.
     */
    public boolean isAdresse2Valid() {
        if(adresse2 == null || adresse2.length() <= 0 || adresse2.equals("null"))
            return false;
        return true;
    }

    public String getAdresse3() {
        if(adresse3 == null)
            return "";
        return adresse3;
    }
    public void setAdresse3(String new_val) {
        adresse3 = new_val;
    }
    /**
     * Same three rejections, applied to the third address line.
     */
    public boolean isAdresse3Valid() {
        if(adresse3 == null || adresse3.length() <= 0 || adresse3.equals("null"))
            return false;
        return true;
    }

    public String getCodePostal() {
        if(codePostal == null)
            return "";
        return codePostal;
    }
    public void setCodePostal(String new_val) {
        codePostal = new_val;
    }

    public String getVille() {
        if(ville == null)
            return "";
        return ville;
    }
    public void setVille(String new_val) {
        ville = new_val;
    }

    public String getCodeImmeuble() {
        if(codeImmeuble == null)
            return "";
        return codeImmeuble;
    }
    public void setCodeImmeuble(String new_val) {
        codeImmeuble = new_val;
    }

    public String getTelDomicile() {
        if(telDomicile == null)
            return "";
        return telDomicile;
    }
    public void setTelDomicile(String new_val) {
        telDomicile = new_val;
    }

    public String getTelMobile() {
        if(telMobile == null)
            return "";
        return telMobile;
    }
    public void setTelMobile(String new_val) {
        telMobile = new_val;
    }

    public String getTelTravail() {
        if(telTravail == null)
            return "";
        return telTravail;
    }
    public void setTelTravail(String new_val) {
        telTravail = new_val;
    }


    public String getCommentaireAcces() {
        if(commentaireAcces == null)
            return "";
        return commentaireAcces;
    }
    public void setCommentaireAcces(String new_val) {
        commentaireAcces = new_val;
    }


    public Float getLongitude() {
        return longitude;
    }
    /**
     * A null or unparseable value, such as "abc" or the text "null", becomes 0 instead of
     * throwing, so the field is never left null by this overload.
     */
    public void setLongitude(String new_val) {
        if(new_val == null)
            longitude = 0F;
        else
        {
            try{
                longitude = Float.parseFloat(new_val);
            }catch(Exception e) {
                longitude = 0F;
            }
        }
    }
    /**
     * This overload stores the argument as given, so it can make longitude null and break a later
     * compareTo.
     */
    public void setLongitude(Float new_val) {
        longitude = new_val;
    }

    public Float getLatitude() {
        return latitude;
    }
    /**
     * Same parsing rule as setLongitude(String): null or unparseable text gives 0.
     */
    public void setLatitude(String new_val) {
        if(new_val == null)
            latitude = 0F;
        else
        {
            try{
                latitude = Float.parseFloat(new_val);
            }catch(Exception e) {
                latitude = 0F;
            }
        }
    }
    /**
     * Can store null, which compareTo does not tolerate.
     */
    public void setLatitude(Float new_val) {
        latitude = new_val;
    }

    public int getInactif() {
        return inactif;
    }
    public void setInactif(int new_val) {
        inactif = new_val;
    }

    public String getTagNFC() {
        if(tagNFC == null)
            return "";
        return tagNFC;
    }
    public void setTagNFC(String new_val) {
        tagNFC = new_val;
    }

    /**
     * True only for non-empty text; unlike the address checks, the literal text "null" counts as
     * valid here.
     */
    public boolean getCommentaire1Valide() {
        if(commentaire1 == null)
            return false;
        if(commentaire1.length() <=0)
            return false;
        return true;
    }

    public String getCommentaire1() {
        if(commentaire1 == null)
            return "";
        return commentaire1;
    }
    public void setCommentaire1(String new_val) {
        commentaire1 = new_val;
    }

    /**
     * Same rule as getCommentaire1Valide: null or empty gives false, and any other text gives
     * true.
     */
    public boolean getCommentaire2Valide() {
        if(commentaire2 == null)
            return false;
        if(commentaire2.length() <=0)
            return false;
        return true;
    }

    public String getCommentaire2() {
        if(commentaire2 == null)
            return "";
        return commentaire2;
    }
    public void setCommentaire2(String new_val) {
        commentaire2 = new_val;
    }

    /**
     * These int fields are stored exactly as read from JSON, with no range check.
     */
    public int getInfoMedicalesImportantes() {
        return infoMedicalesImportantes;
    }
    public void setInfoMedicalesImportantes(int new_val) {
        infoMedicalesImportantes = new_val;
    }

    public int getFicheDeVacation() {
        return ficheDeVacation;
    }
    public void setFicheDeVacation(int new_val) {
        ficheDeVacation = new_val;
    }

    public int getCahierDeTransmission() {
        return cahierDeTransmission;
    }
    public void setCahierDeTransmission(int new_val) {
        cahierDeTransmission = new_val;
    }

    public int getClesNecessaires() {
        return clesNecessaires;
    }
    public void setClesNecessaires(int new_val) {
        clesNecessaires = new_val;
    }

    public int getPasDeTelephone() {
        return pasDeTelephone;
    }
    public void setPasDeTelephone(int new_val) {
        pasDeTelephone = new_val;
    }

    public int getTransfert() {
        return transfert;
    }
    public void setTransfert(int new_val) {
        transfert = new_val;
    }

    public int getPresenceAnimale() {
        return presenceAnimale;
    }
    public void setPresenceAnimale(int new_val) {
        presenceAnimale = new_val;
    }

    public int getArgent() {
        return argent;
    }
    public void setArgent(int new_val) {
        argent = new_val;
    }

    public int getCourses() {
        return courses;
    }
    public void setCourses(int new_val) {
        courses = new_val;
    }

    public int getRepas() {
        return repas;
    }
    public void setRepas(int new_val) {
        repas = new_val;
    }

    public int getToilette() {
        return toilette;
    }
    public void setToilette(int new_val) {
        toilette = new_val;
    }

    public String getUid() {
        if(uid == null)
            return "";
        return uid;
    }
    public void setUid(String Uid) {
        uid = Uid;
    }

    public String getDatePlanning() {
        if(datePlanning == null)
            return "";
        return datePlanning;
    }

    public void setDatePlanning(String date) {
        this.datePlanning = date;
    }

    public List<ClassPEC> getPECList() {
        return pecList;
    }
    public void setPECList(List<ClassPEC> new_val) {
        pecList = new_val;
    }
    public void addPEC(ClassPEC new_val) {
        if(pecList == null)
            pecList = new ArrayList<>();
        pecList.add(new_val);
    }

    /**
     * Despite the "is" prefix, returns an int, 1 or 0, so the value can round-trip through
     * setUsagerAuthKm.
     */
    public int isUsagerAuthKm() {
        return (mUsagerAuthKm ? 1 : 0);
    }
    public void setUsagerAuthKm(int vUsagerAuthKm) {
        mUsagerAuthKm = (vUsagerAuthKm == 1);
    }

    /**
     * Returns 1 or 0, mirroring how setUsagerAuthTemps reads its argument.
     */
    public int isUsagerAuthTemps() {
        return (mUsagerAuthTemps ? 1 : 0);
    }
    public void setUsagerAuthTemps(int vUsagerAuthTemps) {
        mUsagerAuthTemps = (vUsagerAuthTemps == 1);
    }

    public Long getUpdateTime(){
        return UpdateTime;
    }

    public void setUpdateTime(Long timeUpdate){
        this.UpdateTime=timeUpdate;
    }


    public long getConstantesRefreshDate() {
        return constantesRefreshDate;
    }

    public void setConstantesRefreshDate(long constantesRefreshDate) {
        this.constantesRefreshDate = constantesRefreshDate;
    }

    public long getCommentaireInfirmierRefreshDate() {
        return commentaireInfirmierRefreshDate;
    }

    public void setCommentaireInfirmierRefreshDate(long commentaireInfirmierRefreshDate) {
        this.commentaireInfirmierRefreshDate = commentaireInfirmierRefreshDate;
    }

    public Long getDateNaissance() {
        return dateNaissance;
    }
    public void setDateNaissance(Long new_val) {
        dateNaissance = new_val;
        this.dateNaissance = dateNaissance;
    }

    //dateNaissance est en secondes
    public boolean isDateMyBirthday(GregorianCalendar today) {
        // The seconds value is scaled by 1000L in long arithmetic to reach milliseconds; for
        // example 86400 becomes 86,400,000 ms. The calendar uses the default time zone, and
        // DateUtility.isBirthday decides the match. A null date gives false.
        if (this.dateNaissance == null) return false;
        Date date = new Date(this.dateNaissance * 1000L);
        GregorianCalendar myCal = new GregorianCalendar();
        myCal.setTime(date);
        return DateUtility.isBirthday(myCal, today);
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    /**
     * Creates the list lazily if it was replaced with null, and adds without a null check;
     * getFromJson filters nulls before calling it.
     */
    public void addSecteur(ClassSecteur Secteur){
        if (listSecteurServeur==null) listSecteurServeur=new ArrayList<>();
        listSecteurServeur.add(Secteur);
    }

    /**
     * Returns the held list itself, so changes made by a caller are visible in this object.
     */
    public List<ClassSecteur> getlistSecteurServeur(){
        return  listSecteurServeur;
    }

    public void setlistSecteurServeur(List<ClassSecteur> listSecteurServeur) {
        this.listSecteurServeur = listSecteurServeur;
    }

    /**
     * Returns the held list itself, so callers share it with this object.
     */
    public List<ClassTag> getListTag() {
        return listTag;
    }

    public void setListTag(List<ClassTag> listTag) {
        this.listTag = listTag;
    }

    public String getIdArcadFiche() {
        return idArcadFiche;
    }

    public void setIdArcadFiche(String idArcadFiche) {
        this.idArcadFiche = idArcadFiche;
    }

    public int getIdDome() {
        return idDome;
    }

    public void setIdDome(int idDome) {
        this.idDome = idDome;
    }

    @Override
    public int compareTo(@NonNull ClassUsager usager) {

        // StringUtility.nullSafeStringComparator is used so that null text fields can be compared
        // without a null check here.
        int result = StringUtility.nullSafeStringComparator(this.civilite,usager.civilite);
        if (result != 0)
            return result;

        result= StringUtility.nullSafeStringComparator(this.nom,usager.nom);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.prenom,usager.prenom);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.nomJf,usager.nomJf);
        if (result != 0)
            return result;

        result = Integer.valueOf(this.sexe).compareTo(usager.sexe);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.adresse1,usager.adresse1);
        if (result != 0)
            return result;

        result= StringUtility.nullSafeStringComparator(this.adresse2,usager.adresse2);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.adresse3,usager.adresse3);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.codePostal,usager.codePostal);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.ville,usager.ville);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.codeImmeuble,usager.codeImmeuble);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.telDomicile,usager.telDomicile);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.telMobile,usager.telMobile);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.telTravail,usager.telTravail);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.commentaireAcces,usager.commentaireAcces);
        if (result != 0)
            return result;

        // Float.compareTo orders NaN above every other value and -0.0 below 0.0, unlike the
        // primitive comparison operators.
        result=this.longitude.compareTo(usager.longitude);
        if (result != 0)
            return result;

        result=this.latitude.compareTo(usager.latitude);
        if (result != 0)
            return result;

        result= Integer.valueOf(this.inactif).compareTo(usager.inactif);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.tagNFC,usager.tagNFC);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.commentaire1,usager.commentaire1);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.commentaire2,usager.commentaire2);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.infoMedicalesImportantes).compareTo(usager.infoMedicalesImportantes);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.ficheDeVacation).compareTo(usager.ficheDeVacation);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.cahierDeTransmission).compareTo(usager.cahierDeTransmission);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.clesNecessaires).compareTo(usager.clesNecessaires);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.pasDeTelephone).compareTo(usager.pasDeTelephone);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.transfert).compareTo(usager.transfert);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.presenceAnimale).compareTo(usager.presenceAnimale);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.argent).compareTo(usager.argent);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.courses).compareTo(usager.courses);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.repas).compareTo(usager.repas);
        if (result != 0)
            return result;

        result=Integer.valueOf(this.toilette).compareTo(usager.toilette);
        if (result != 0)
            return result;

        result=StringUtility.nullSafeStringComparator(this.uid,usager.uid);
        if (result != 0)
            return result;

        // The XOR is true when exactly one list is null. In that case, and when the sizes differ,
        // the result is 1 from either side, so it signals a difference rather than an order.
        if(this.pecList  !=null^usager.pecList!=null)
            return 1;
        if (this.pecList!=null) {
            if(this.pecList.size() != usager.getPECList().size())
                    return 1;
            // Both lists are sorted in place by clePecComparator so that insertion order does not
            // matter. This permanently reorders the argument's list as well as this one.
            Collections.sort(usager.getPECList(), ClassPEC.clePecComparator);
            Collections.sort(this.pecList, ClassPEC.clePecComparator);

            for(int i=0; i<this.pecList.size(); i++) {
                result = this.pecList.get(i).compareTo(usager.getPECList().get(i));
                if(result != 0)
                    return result;
            }
        }

        result=Boolean.valueOf(this.mUsagerAuthTemps).compareTo(usager.mUsagerAuthTemps);
        if (result != 0)
            return result;

        // Both null compares as equal. Exactly one null gives 1 from either side, the same one-way
        // rule as the PEC list check.
        if(this.dateNaissance==null^usager.dateNaissance==null)
            result=1;
        else if (this.dateNaissance==null)
            result=0;
        else
            result=this.dateNaissance.compareTo(usager.dateNaissance);
        if (result != 0)
            return result;
        // Boolean order puts false before true, so a user without km authorisation sorts first
        // when every earlier field is equal.
        return Boolean.valueOf(this.mUsagerAuthKm).compareTo(usager.mUsagerAuthKm);
    }

    /**
     * Returns "" whenever adresse1 is empty, even if the other parts are set. Otherwise it joins
     * the non-empty parts. For example, adresse1 "1 rue X", adresse3 "Bat B", ville "V" and
     * codePostal "00000" give "1 rue X Bat B, V 00000".
     */
    public String getConbinedAddress() {
        return TextUtils.isEmpty(adresse1) ? "" : adresse1 +
                    (TextUtils.isEmpty(adresse2) ? "" : " " + adresse2) +
                    (TextUtils.isEmpty(adresse3) ? "" : " " + adresse3) +
                    (TextUtils.isEmpty(ville) ? "" : ", " + ville) +
                    (TextUtils.isEmpty(codePostal) ? "" : " " + codePostal);
    }
}
