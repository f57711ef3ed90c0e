/*
 * Holds one sender entry for a message list: the sender name, last message text and date, content
 * type and unread flag. Every field is fixed at construction except the unread flag. Display
 * helpers turn an empty sender into a default label and the stored date string into a day/month
 * text.
 */
package com.obtabex.etchetag.Model;

import com.obtabex.etchetag.Utils.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassExpediteur {
	private final long id;
	private final String contentKey;
	private final String expediteur;
	private final String lastMessageContent;
	private final String lastMessageDate;
	/**
	 * The only field that can change after construction, through sethasNonRead.
	 */
	private boolean hasNonRead;
	private final int contentType;
	private final boolean fromApo;

	public static final int TYPE_SMS = 1;
	public static final int TYPE_MESSAGE = 2;

	public ClassExpediteur(long id, String expediteur, String lastMessageContent, String lastMessageDate, int type, String contentKey, boolean hasNonReadSmsm, boolean fromApo) {
		this.expediteur = expediteur;
		this.lastMessageContent = lastMessageContent;
		this.id = id;
		this.lastMessageDate = lastMessageDate;
		// Any type other than TYPE_SMS or TYPE_MESSAGE falls back to TYPE_MESSAGE; for example, 0
		// or 3 becomes 2.
		contentType = (type == TYPE_MESSAGE || type == TYPE_SMS) ? type : TYPE_MESSAGE;
		this.contentKey = contentKey;
		this.hasNonRead = hasNonReadSmsm;
		this.fromApo = fromApo;
	}

	public String getContentKey() {	return contentKey;	}

	public int getContentType() {	return contentType;	}

	public String getExpediteur() {	return expediteur;	}

	public String getExpediteurLibelle() {
		// A null or empty sender shows as "Agence".
		if(expediteur == null || expediteur.length() == 0)
			return "Agence";
		else
			return expediteur;
	}

	public String getLastMessageContent() {	return lastMessageContent;	}

	public String getLastMessageDate() {	return lastMessageDate;	}


	public String getLastMessageShortDate() {
		// Returns an empty string when DateUtility cannot turn the stored date string into a Date.
		Date d = DateUtility.getDateFromString(lastMessageDate);
		if(d == null)
			return "";
		// Formats as day/month in DateUtility's time zone, so a date on the 5th of March gives
		// "05/03".
		SimpleDateFormat formatShort = new SimpleDateFormat("dd/MM");
		formatShort.setTimeZone(DateUtility.getTimeZone());
		String shortDateStr = "";
		// A formatting exception also leaves the result as an empty string.
		try {
			shortDateStr = formatShort.format(d);
		}
		catch (Exception e){
		}
		return shortDateStr;
	}

	public long getId() {	return id;	}

	public boolean getHasNonRead() {	return hasNonRead;	}

	public void sethasNonRead(boolean vHasNonRead) {	this.hasNonRead = vHasNonRead;	}

	public boolean getFromApo() {	return fromApo;	}
}
