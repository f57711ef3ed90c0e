/*
 * Holds one notification message exchanged with the web service: several key strings, optional
 * server ids, a deposit date, and flags for the uploaded, received, read and acknowledged states.
 * The field constructor stamps a message composed on the device with the current time and cleared
 * flags, while the no-argument constructor leaves everything to the setters. The date getters
 * format or split dateDepotWs, partly through DateUtility. The two Uploadable methods supply a
 * ClassUpload entry built from the local id and the JSON body sent to the server.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class ClassMessage implements Uploadable{
	
	private int idAgence;
	private String cleMessageWs;
	private String typeMessage;
	private String corpsMessage; //Message de la notification
	private GregorianCalendar dateDepotWs;
	/**
	 * These server-side ids stay null until set, and getJSONEncode sends each one only when it is
	 * non-null and positive.
	 */
	private Long idUsagerServeur = null;
	private Long idSalarieServeur = null;
	private Long idExpediteurServeur = null;
	private String cleUsager;
	private String cleSalarie;
	private String clePlanPrevi;
	private String cleMesgAppliExt; //cle generee par l'application
	private boolean uploaded;
	private String destinataire;
	private String expediteur; //nom de la personne qui envoi le message
	private String cleExpediteur; //cle de la personne qui envoi le message
	private long id;
	private boolean recu;
	private int lu;
	private boolean acquittement;
	private int ack;
	
	
	public ClassMessage(){}

	/**
	 * Builds a message composed on the device: the deposit date is the moment of construction,
	 * cleMesgAppliExt starts empty, and uploaded, lu and ack start cleared, so the message counts
	 * as not yet uploaded until marked otherwise.
	 */
	public ClassMessage(String cleSalarie, String typeMessage, String corpsMessage, String cleplanprevi, String destinataire, String expediteur, String cleExpediteur,
			boolean recu) {

		this.cleSalarie = cleSalarie;
        this.typeMessage = typeMessage;
        this.corpsMessage = corpsMessage;
        dateDepotWs = new GregorianCalendar();
        cleMesgAppliExt = "";
        uploaded = false;
        this.clePlanPrevi=cleplanprevi;
        this.destinataire = destinataire;
        this.expediteur = expediteur;
        this.cleExpediteur = cleExpediteur;
        lu = 0;
        this.recu = recu;
        ack = 0;
    }

	public String getCleUsager() {
		return cleUsager;
	}

	public void setCleUsager(String cleUsager) {
		this.cleUsager = cleUsager;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCleMesgAppliExt() {
		return cleMesgAppliExt;
	}
	
	public void setCleMesgAppliExt(String cleMesgAppliExt) {
		this.cleMesgAppliExt = cleMesgAppliExt;
	}

	public int getIdAgence() {
		return idAgence;
	}

	public void setIdAgence(int IdAgence) {
		this.idAgence = IdAgence;
	}
	
	public String getCleMessageWs() {
		return cleMessageWs;
	}

	public void setCleMessageWs(String cleMessageWs) {
		this.cleMessageWs = cleMessageWs;
	}

	public String getTypeMessage() {
		return typeMessage;
	}

	public void setTypeMessage(String typeMessage) {
		this.typeMessage = typeMessage;
	}
	
	public String getCorpsMessage() {
		return corpsMessage;
	}
	
	public void setCorpsMessage(String corpsMessage) {
		this.corpsMessage = corpsMessage;
	}
	
	public GregorianCalendar getDateDepotWs() {
		return dateDepotWs;
	}

	/**
	 * Parses the text form through DateUtility; getDateDepotWsString formats it back the same way
	 * for the JSON payload.
	 */
	public void setDateDepotWs(String dateDepotWs) {
		this.dateDepotWs = DateUtility.getGregorianCalendarFromString(dateDepotWs);
	}
	
	public String getDateDepotWsString() {
		return DateUtility.getStringFromGregorianCalendar(dateDepotWs);
	}
	
	public String getCleSalarie() {
		return cleSalarie;
	}

	public void setCleSalarie(String cleSalarie) {
		this.cleSalarie = cleSalarie;
	}
	
	public String getClePlanPrevi() {
		return clePlanPrevi;
	}

	public void setClePlanPrevi(String clePlanPrevi) {
		this.clePlanPrevi = clePlanPrevi;
	}
	
	public String getExpediteur() {
		return expediteur;
	}

	public void setExpediteur(String expediteur) {
		this.expediteur = expediteur;
	}
	
	public String getCleExpediteur() {
		return cleExpediteur;
	}

	public void setCleExpediteur(String cleExpediteur) {
		this.cleExpediteur = cleExpediteur;
	}
	
	public String getDestinataire() {
		return destinataire;
	}

	public void setDestinataire(String destinataire) {
		this.destinataire = destinataire;
	}

	public boolean getUploaded() {
		return uploaded;
	}

	/**
	 * Integer form of the flag: any value above 0 means uploaded, while 0 or a negative value
	 * means not uploaded.
	 */
	public void setUploaded(int uploaded) {
		this.uploaded = uploaded > 0;
	}
	
	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
	
	public boolean getRecu() {
		return recu;
	}

	public void setRecu(boolean recu) {
		this.recu = recu;
	}
	
	public boolean getAcquittement() {
		return acquittement;
	}

	public void setAcquittement(boolean acquittement) {
		this.acquittement = acquittement;
	}
	
	public int getLu() {
		return lu;
	}

	public void setLu(int lu) {
		this.lu = lu;
	}
	
	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}
	
	/**
	 * Each date-part getter returns an empty string when no date is set, otherwise the plain
	 * number with no padding, so day 5 gives "5".
	 */
	public String getJour() {
		if(dateDepotWs == null)
			return "";
		else
			return Integer.toString(dateDepotWs.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Calendar.MONTH counts from 0, so a January date gives "0" and a December date gives "11".
	 */
	public String getMois() {
		if(dateDepotWs == null)
			return "";
		else
			return Integer.toString(dateDepotWs.get(Calendar.MONTH));
	}
	
	public String getAnnee() {
		if(dateDepotWs == null)
			return "";
		else
			return Integer.toString(dateDepotWs.get(Calendar.YEAR));
	}
	
	public String getHeure() {
		if(dateDepotWs == null)
			return "";
		else
			return Integer.toString(dateDepotWs.get(Calendar.HOUR_OF_DAY));
	}
	
	public String getMinute() {
		if(dateDepotWs == null)
			return "";
		else
			return Integer.toString(dateDepotWs.get(Calendar.MINUTE));
	}

	public String getTime() {
		return DateUtility.getReadableTimeStringFromGregorianCalendar(dateDepotWs);
	}
	
	public String getDate() {
		return DateUtility.getReadableDateStringFromGregorianCalendar(dateDepotWs);
	}
	
	public String getDateTime() {
		return DateUtility.getReadableDatetimeStringFromGregorianCalendar(dateDepotWs);
	}

	/**
	 * Pairs the message data type with the local id, which stays 0 on either constructor until
	 * setId is called.
	 */
	@Override
	public ClassUpload getClassUpload() {
		return new ClassUpload(ClassUpload.DATATYPE_MESSAGE, this.id);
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

	public Long getIdExpediteurServeur() {
		return idExpediteurServeur;
	}

	/**
	 * Takes a primitive long, so this setter can never put the field back to null; the JSON still
	 * leaves it out for 0 or less.
	 */
	public void setIdExpediteurServeur(long idExpediteurServeur) {
		this.idExpediteurServeur = idExpediteurServeur;
	}

	/**
	 * Fills the upload body from the message fields plus the given service code. Any exception
	 * while filling it makes the method return null instead of a partial object, so callers must
	 * handle null.
	 */
	@Override
	public JSONObject getJSONEncode(Context context, String codeService, String version) {
		JSONObject jsonobj;
    	try{
    		jsonobj = new JSONObject();
            jsonobj.put("cleMesgAppliExt", this.getCleMesgAppliExt());        
    		jsonobj.put("cleSalarie", this.getCleSalarie());
    		jsonobj.put("clePlanPrevi", this.getClePlanPrevi());
    		jsonobj.put("typeMessage", this.getTypeMessage());
    		jsonobj.put("corpsMessage", this.getCorpsMessage());
    		jsonobj.put("dateDepotWs", this.getDateDepotWsString());
    		jsonobj.put("codeService", codeService);
    		jsonobj.put("expediteur", this.getExpediteur());
    		jsonobj.put("cleExpediteur", this.getCleExpediteur());
    		jsonobj.put("cleUsager", this.getCleUsager());    
    		// For example, an idUsagerServeur of null or 0 leaves the key out of the JSON entirely
    		// rather than sending 0.
    		if(idUsagerServeur != null && idUsagerServeur > 0)
    			jsonobj.put("idUsagerServeur", this.idUsagerServeur);
    		if(idSalarieServeur != null && idSalarieServeur > 0)
    			jsonobj.put("idSalarieServeur", this.idSalarieServeur);
    		if(idExpediteurServeur != null && idExpediteurServeur > 0)
    			jsonobj.put("idExpediteurServeur", this.idExpediteurServeur); 		

    	}catch(Exception e){
    		jsonobj = null;
    	}
		return jsonobj;
	}
}
