/*
 * Models one mission record whose scalar fields and four child lists are filled from a JSON object
 * by the static factory getFromJson. That factory reads the required keys with throwing getters
 * and the optional keys behind null checks. It then walks four arrays, handing each element to the
 * matching child type's own getFromJson. Any exception, or any child that comes back null, makes
 * the factory return null rather than a partly filled record. The constructor creates the four
 * lists empty, so the add methods and list getters work on a new object. The birth date is kept as
 * a GregorianCalendar, converted from and to strings through DateUtility.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassFicheMission
{
    /**
     * Short class name prefixed to the error message logged when parsing fails; the log tag itself
     * is a fixed literal.
     */
    private static final String LOG_TAG = ClassFicheMission.class.getSimpleName();

    /**
     * Both keys start at -1. getFromJson sets cleFicheMission from the JSON but never sets id, so
     * id stays -1 until setId is called.
     */
    private long cleFicheMission = -1;
    private long id = -1;
    /**
     * Defaults to false; getFromJson sets it from an int flag in the JSON.
     */
    private boolean estSupprime;
    private String cleUsager = null;
    private String email = null;
    private GregorianCalendar dateNaissance = null;
    private String description = null;
    private String typeLogement = null;
    private String transport = null;
    private String arret = null;
    private String accessibilite = null;
    private String modeVie = null;
    private String medecinTraitant = null;
    /**
     * These four have no initialiser and so start null; getFromJson only assigns them when the key
     * exists and is not JSON null, so an absent key leaves them null.
     */
    private String presenceAnimaux;
    private String situationFamiliale;
    private String typeUsager;
    private String objectif;

    /**
     * Kept as the raw string from the JSON, with no date parsing.
     */
    private String dateEvaluation;
    /**
     * Boxed so that null can stand for "not received"; the getter maps that null to -1.
     */
    private Long idUsagerServeur;
    private String parametreLibre;

    /**
     * Initialised to null here but replaced by empty lists in the constructor; the add methods
     * still guard against null because the list setters can store null.
     */
    private List<ClassFicheMissionObjetAide> lstObjetAide = null;
    private List<ClassFicheMissionNatureAide> lstNatureAide = null;
    private List<ClassFicheMissionFamille> lstFamille = null;
    private List<ClassFicheMissionPersContacter> lstPersContact = null;

    //JSON KEY
    public static final String JSON_CLE_CLE_FICHE_MISSION = "cleFicheMission";
    public static final String JSON_CLE_CLE_USAGER = "cleUsager";
    public static final String JSON_CLE_EMAIL = "email";
    public static final String JSON_CLE_DATENAIS = "dateNais";
    public static final String JSON_CLE_DESCRIPTION = "description";
    public static final String JSON_CLE_LISTE_PERS_CONTACT = "listPersContact";
    public static final String JSON_CLE_TYPELOGEMENT = "typeLogement";
    public static final String JSON_CLE_EST_SUPPRIME = "estSupprime";
    public static final String JSON_CLE_TRANSPORT = "transport";
    public static final String JSON_CLE_ARRET = "arret";
    public static final String JSON_CLE_ACCESSIBILIE = "accessibilite";
    /**
     * The objet-aide list is read from the JSON key listAide, not a key that repeats the field
     * name.
     */
    public static final String JSON_CLE_LISTE_OBJET_AIDE = "listAide";
    public static final String JSON_CLE_LISTE_FAMILLE = "listFamille";
    public static final String JSON_CLE_LISTE_NATURE_AIDE = "listNatureAide";
    public static final String JSON_CLE_MODEVIE = "modeVie";
    public static final String JSON_CLE_MEDECIN_TRAITANT = "medecinTraitant";
    public static final String JSON_CLE_TYPE_USAGER = "typeUsager";
    public static final String JSON_CLE_OBJECTIF = "objectif";
    public static final String JSON_CLE_PRESENCE_ANIMAUX = "presenceAnimaux";
    public static final String JSON_CLE_SITUATION_FAMILIALE = "situationFamiliale";
    public final static String JSON_CLE_DATE_EVALUATION = "dateEvaluation";
    public final static String JSON_CLE_ID_USAGER_SERVEUR = "idUsagerServeur";
    public final static String JSON_CLE_PARAMETRE_LIBRE = "parametreLibre";

    /**
     * Returns null for a null input, for any missing required key or wrong type, and for any child
     * element that fails to parse; otherwise a fully filled record. Child arrays are read after
     * all scalar fields, so scalar errors are found first.
     */
    public static ClassFicheMission getFromJson(JSONObject json_data){
        if(json_data == null) {
            return null;
        }

        ClassFicheMission oFicheMission;

        try {
            oFicheMission = new ClassFicheMission();

            // getLong and getString throw JSONException when a key is absent, so every key read
            // this way is required; the catch below turns that into a null result.
            oFicheMission.setCleFicheMission(json_data.getLong(JSON_CLE_CLE_FICHE_MISSION));

            oFicheMission.setCleUsager(json_data.getString(JSON_CLE_CLE_USAGER));
            oFicheMission.setAccessibilite(json_data.getString(JSON_CLE_ACCESSIBILIE));
            oFicheMission.setArret(json_data.getString(JSON_CLE_ARRET));
            // The string goes through the String overload of setDateNais, which parses it with
            // DateUtility.
            oFicheMission.setDateNais(json_data.getString(JSON_CLE_DATENAIS));
            oFicheMission.setDescription(json_data.getString(JSON_CLE_DESCRIPTION));
            oFicheMission.setEmail(json_data.getString(JSON_CLE_EMAIL));
            oFicheMission.setMedecinTraitant(json_data.getString(JSON_CLE_MEDECIN_TRAITANT));
            oFicheMission.setModeVie(json_data.getString(JSON_CLE_MODEVIE));
            oFicheMission.setTransport(json_data.getString(JSON_CLE_TRANSPORT));
            oFicheMission.setTypeLogement(json_data.getString(JSON_CLE_TYPELOGEMENT));
            // The has and isNull checks let these keys be missing or JSON null without failing the
            // parse; the field then stays null.
            if (json_data.has(JSON_CLE_PRESENCE_ANIMAUX) && !json_data.isNull(JSON_CLE_PRESENCE_ANIMAUX)) {
                oFicheMission.setPresenceAnimaux(json_data.getString(JSON_CLE_PRESENCE_ANIMAUX));
            }
            if (json_data.has(JSON_CLE_SITUATION_FAMILIALE) && !json_data.isNull(JSON_CLE_SITUATION_FAMILIALE)) {
                oFicheMission.setSituationFamiliale(json_data.getString(JSON_CLE_SITUATION_FAMILIALE));
            }
            if (json_data.has(JSON_CLE_TYPE_USAGER) && !json_data.isNull(JSON_CLE_TYPE_USAGER)) {
                oFicheMission.setTypeUsager(json_data.getString(JSON_CLE_TYPE_USAGER));
            }
            if (json_data.has(JSON_CLE_OBJECTIF) && !json_data.isNull(JSON_CLE_OBJECTIF)) {
                oFicheMission.setObjectif(json_data.getString(JSON_CLE_OBJECTIF));
            }
            // Only the exact value 1 means deleted: 1 gives true, while 0 or 2 give false. A
            // missing key or non-numeric value throws and the whole parse returns null.
            oFicheMission.setEstSupprime(json_data.getInt(JSON_CLE_EST_SUPPRIME) == 1);

            // In org.json, isNull is true both for a missing key and for an explicit null, so
            // these three keys are optional.
            if (!json_data.isNull(JSON_CLE_DATE_EVALUATION)) {
                oFicheMission.setDateEvaluation(json_data.getString(JSON_CLE_DATE_EVALUATION));
            }
            if (!json_data.isNull(JSON_CLE_ID_USAGER_SERVEUR)) {
                oFicheMission.setIdUsagerServeur(json_data.getLong(JSON_CLE_ID_USAGER_SERVEUR));
            }
            if (!json_data.isNull(JSON_CLE_PARAMETRE_LIBRE)) {
                oFicheMission.setParametreLibre(json_data.getString(JSON_CLE_PARAMETRE_LIBRE));
            }

            // The four arrays are required: getJSONArray throws when a key is missing or is not an
            // array. An empty array is accepted and leaves the list empty.
            JSONArray listeJsonPersContact = json_data.getJSONArray(JSON_CLE_LISTE_PERS_CONTACT);
            JSONObject recup;
            ClassFicheMissionPersContacter ajout;
            for(int i = 0; i < listeJsonPersContact.length(); i++){
                recup = listeJsonPersContact.getJSONObject(i);
                ajout = ClassFicheMissionPersContacter.getFromJson(recup);

                // A null child aborts the whole parse: the method returns null immediately,
                // discarding the contacts already added. Nothing is logged here, unlike the
                // exception path below.
                if(ajout != null) {
                    oFicheMission.addPersContact(ajout);
                }else{
                    return null;
                }
            }

            JSONArray listeJsonObjetAide = json_data.getJSONArray(JSON_CLE_LISTE_OBJET_AIDE);
            JSONObject recupO;
            ClassFicheMissionObjetAide ajoutO;
            for(int i = 0; i < listeJsonObjetAide.length(); i++){
                recupO = listeJsonObjetAide.getJSONObject(i);
                ajoutO = ClassFicheMissionObjetAide.getFromJson(recupO);

                if(ajoutO != null) {
                    oFicheMission.addObjetAide(ajoutO);
                }else{
                    return null;
                }
            }

            JSONArray listeJsonFamille = json_data.getJSONArray(JSON_CLE_LISTE_FAMILLE);
            JSONObject recupF;
            ClassFicheMissionFamille ajoutF;
            for(int i = 0; i < listeJsonFamille.length(); i++){
                recupF = listeJsonFamille.getJSONObject(i);
                ajoutF = ClassFicheMissionFamille.getFromJson(recupF);

                if(ajoutF != null) {
                    oFicheMission.addFamille(ajoutF);
                }else{
                    return null;
                }
            }

            JSONArray listeJsonNatureAide = json_data.getJSONArray(JSON_CLE_LISTE_NATURE_AIDE);
            JSONObject recupN;
            ClassFicheMissionNatureAide ajoutN;
            for(int i = 0; i < listeJsonNatureAide.length(); i++){
                recupN = listeJsonNatureAide.getJSONObject(i);
                ajoutN = ClassFicheMissionNatureAide.getFromJson(recupN);

                if(ajoutN != null) {
                    oFicheMission.addNatureAide(ajoutN);
                }else{
                    return null;
                }
            }
        }catch(Exception e){
            // Any exception from a getter or a child parser discards the object and logs the
            // exception message; the caller only sees null.
            oFicheMission = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return oFicheMission;
    }

    /**
     * Creating the lists here means getters never return null on a new object unless a setter
     * later stores null.
     */
    public ClassFicheMission(){
        lstObjetAide = new ArrayList<ClassFicheMissionObjetAide>();
        lstNatureAide = new ArrayList<ClassFicheMissionNatureAide>();
        lstFamille = new ArrayList<ClassFicheMissionFamille>();
        lstPersContact = new ArrayList<ClassFicheMissionPersContacter>();
    }

    public boolean isEstSupprime() {
        return estSupprime;
    }

    public void setEstSupprime(boolean newEstSupprime) {
        estSupprime = newEstSupprime;
    }

    public long getCleFicheMission(){
        return cleFicheMission;
    }

    public void setCleFicheMission(long newCleFicheMission) {
        cleFicheMission = newCleFicheMission;
    }

    public long getId(){
        return id;
    }

    public void setId(long newId) {
        id = newId;
    }

    public String getCleUsager(){
        return cleUsager;
    }

    public void setCleUsager(String newCleUsager) {
        cleUsager = newCleUsager;
    }

    public String getEmail(){
        return email;
    }

    public void setEmail(String newEmail) {
        email = newEmail;
    }

    public GregorianCalendar getDateNais(){
        return dateNaissance;
    }

    /**
     * Parses the string form with DateUtility; getFromJson uses this overload, while the
     * GregorianCalendar overload below stores the value as given.
     */
    public void setDateNais(String newDateNaisStr) {
        dateNaissance = DateUtility.getGregorianCalendarFromString(newDateNaisStr);
    }

    public void setDateNais(GregorianCalendar newDateNais) {
        dateNaissance = newDateNais;
    }
    /**
     * Converts the stored calendar back to a string with DateUtility, the reverse of the String
     * setter.
     */
    public String getDateNaisDBString() { return DateUtility.getStringFromGregorianCalendar(dateNaissance); }

    public String getDescription(){
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public String getTypeLogement(){
        return typeLogement;
    }

    public void setTypeLogement(String newTypeLogement) {
        typeLogement = newTypeLogement;
    }

    public String getTransport(){
        return transport;
    }

    public void setTransport(String newTransport) {
        transport = newTransport;
    }

    public String getAccessibilite(){return accessibilite;}

    public void setAccessibilite(String newAccessibilite) {
        accessibilite = newAccessibilite;
    }

    public String getModeVie(){
        return modeVie;
    }

    public void setModeVie(String newModeVie) {
        modeVie = newModeVie;
    }

    public String getMedecinTraitant(){
        return medecinTraitant;
    }

    public void setMedecinTraitant(String newMedecinTraitant) {
        medecinTraitant = newMedecinTraitant;
    }

    public String getArret(){
        return arret;
    }

    public void setArret(String newArret) {
        arret = newArret;
    }

    /**
     * Recreates the list when it was set to null through setPersContactList, so adding always
     * succeeds. The same pattern is used in the three other add methods.
     */
    public void addPersContact(ClassFicheMissionPersContacter newPersContact){
        if (lstPersContact == null)
        {
            lstPersContact = new ArrayList<ClassFicheMissionPersContacter>();
        }
        lstPersContact.add(newPersContact);
    }

    public List<ClassFicheMissionPersContacter> getPersContactList(){ return lstPersContact;}
    /**
     * Stores the caller's list by reference, so later changes made through either side are seen by
     * both; passing null is allowed and the next addPersContact starts a fresh list.
     */
    public void setPersContactList(List<ClassFicheMissionPersContacter> newPersContactList)
    {
        lstPersContact = newPersContactList;
    }

    public void addFamille(ClassFicheMissionFamille newFamille){
        if (lstFamille == null)
        {
            lstFamille = new ArrayList<ClassFicheMissionFamille>();
        }
        lstFamille.add(newFamille);
    }

    public List<ClassFicheMissionFamille> getFamilleList(){ return lstFamille;}
    public void setFamilleList(List<ClassFicheMissionFamille> newFamilleList)
    {
        lstFamille = newFamilleList;
    }

    public void addNatureAide(ClassFicheMissionNatureAide newNatureAide){
        if (lstNatureAide == null)
        {
            lstNatureAide = new ArrayList<ClassFicheMissionNatureAide>();
        }
        lstNatureAide.add(newNatureAide);
    }

    public List<ClassFicheMissionNatureAide> getNatureAideList(){ return lstNatureAide;}
    public void setNatureAideList(List<ClassFicheMissionNatureAide> newNatureAideList)
    {
        lstNatureAide = newNatureAideList;
    }

    public void addObjetAide(ClassFicheMissionObjetAide newObjetAide){
        if (lstObjetAide == null)
        {
            lstObjetAide = new ArrayList<ClassFicheMissionObjetAide>();
        }
        lstObjetAide.add(newObjetAide);
    }

    public List<ClassFicheMissionObjetAide> getObjetAideList(){ return lstObjetAide;}
    public void setObjetAideList(List<ClassFicheMissionObjetAide> newObjetAideList)
    {
        lstObjetAide = newObjetAideList;
    }

    public String getPresenceAnimaux() {
        return presenceAnimaux;
    }

    public void setPresenceAnimaux(String presenceAnimaux) {
        this.presenceAnimaux = presenceAnimaux;
    }

    public String getSituationFamiliale() {
        return situationFamiliale;
    }

    public void setSituationFamiliale(String situationFamiliale) {
        this.situationFamiliale = situationFamiliale;
    }

    public String getTypeUsager() {
        return typeUsager;
    }

    public void setTypeUsager(String typeUsager) {
        this.typeUsager = typeUsager;
    }

    public String getObjectif() {
        return objectif;
    }

    public void setObjectif(String objectif) {
        this.objectif = objectif;
    }

    public String getDateEvaluation() {
        return dateEvaluation;
    }

    public void setDateEvaluation(String dateEvaluation) {
        this.dateEvaluation = dateEvaluation;
    }

    /**
     * The return type is primitive long, so the stored Long is unboxed. When it is still null,
     * -1 is returned, like the other unassigned keys.
     */
    public long getIdUsagerServeur() {
        return idUsagerServeur == null ? -1 : idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    public String getParametreLibre() {
        return parametreLibre;
    }

    public void setParametreLibre(String parametreLibre) {
        this.parametreLibre = parametreLibre;
    }
}
