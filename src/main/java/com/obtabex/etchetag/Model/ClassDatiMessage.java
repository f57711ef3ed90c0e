/*
 * Holds one message text with its row id and exposes it to the uploader: getClassUpload pairs
 * DATATYPE_DATI_MESSAGE with the id, and getJSONEncode puts the text under the "message" key.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Defining an uploadable message object
 * 
 * */
public class ClassDatiMessage implements Uploadable {
	/**
	 * Stays -1 until a stored row id is assigned.
	 */
	private long id = -1;
	private String message = null;
	
	public static final String JSON_CLE_MESSAGE = "message";
	
    private static final String LOG_TAG = ClassDatiMessage.class.getSimpleName();

	public long getId() {
		return id;
	}

	public void setId(long newId) {
		id = newId;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String newMessage) {
		message = newMessage;
	}

	@Override
	public ClassUpload getClassUpload() {
		return new ClassUpload(ClassUpload.DATATYPE_DATI_MESSAGE, id);
	}

	@Override
	public JSONObject getJSONEncode(Context context, String codeService, String version) {
		JSONObject jsonobj = new JSONObject();
		try{
			// Android's JSONObject.put removes the key when the value is null, so a null message
			// encodes as an empty object.
			jsonobj.put(JSON_CLE_MESSAGE, this.message);
		}
		catch(Exception e){
			// On failure, null is returned rather than a partly filled object; the context,
			// codeService and version arguments are not used.
			jsonobj = null;
			Log.e("etchetag"  , LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
		}
		return jsonobj;
	}
}
