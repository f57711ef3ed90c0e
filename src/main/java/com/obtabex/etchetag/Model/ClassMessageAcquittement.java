/*
 * Carries one message key to upload as an acknowledgement, with the local id used for its
 * ClassUpload entry.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMessageAcquittement implements Uploadable{
	
	private long id;
	private int clemessagews;
	
	/**
	 * Starts at -1 until setId assigns a stored id.
	 */
	public ClassMessageAcquittement(){
		id = -1;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getClemessagews() {
		return clemessagews;
	}

	public void setClemessagews(int clemessagews) {
		this.clemessagews = clemessagews;
	}

	@Override
	public ClassUpload getClassUpload() {
		return new ClassUpload(ClassUpload.DATATYPE_ACK, this.id);
	}

	@Override
	public JSONObject getJSONEncode(Context context, String codeService, String version) {
		JSONObject jsonobj;
    	try{
    		jsonobj = new JSONObject();  
    		// The key is sent as a string, so 42 becomes "42".
    		jsonobj.put("clemessagews", String.valueOf(this.clemessagews));
    	}catch(JSONException e){
    		jsonobj = null;
    	}
		return jsonobj;
	}

}
