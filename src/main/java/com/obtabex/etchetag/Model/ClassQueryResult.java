/*
 * Holds the outcome of a server query (query id, status flag, result text and error message) and
 * encodes it as JSON for upload under the query-result data type. The string setters take values
 * as they are read back from storage. They turn bad input into defaults: -1 for the query id and
 * STATUS_ERROR for the status.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ClassQueryResult implements Uploadable {
	private static final String LOG_TAG = ClassQueryResult.class.getSimpleName();

	public final static String JSON_CLE_QUERY_ID = "queryId";
    public final static String JSON_CLE_STATUS = "status";
    public final static String JSON_CLE_RESULT = "result";
    public final static String JSON_CLE_MESSAGE = "message";

    public final static int STATUS_OK = 1;
    public final static int STATUS_ERROR = 0;

	private long id;
	private long query_id;
	private int status;
	private String result;
	private String error_message;


	/**
	 * Ids of -1 and an error status mark a result that has not yet been stored or filled in.
	 */
	public ClassQueryResult() {
		this.id=-1;
		this.query_id=-1;
		this.status = STATUS_ERROR;
	}

	public long getId() {
		return id;
	}
	public void setId(long newId) {
		this.id = newId;
	}

	public long getQueryId() {
		return query_id;
	}
	public void setQueryId(long new_Query_Id) {
		this.query_id = new_Query_Id;
	}
	/**
	 * A non-numeric or null string leaves query_id at -1; for example, "abc" gives -1.
	 */
	public void setQueryId(String new_Query_Id) {
		try {
			this.query_id = Long.parseLong(new_Query_Id);
		} catch (Exception e) {
			this.query_id = -1;
		}
	}


	public int getStatus() {
		return status;
	}

	/**
	 * Only 1 counts as success; any other value, such as 2 or -1, is stored as 0.
	 */
	public void setStatus(int newStatus) {
		if (newStatus == 1) {
			this.status = 1;
		} else {
			this.status = 0;
			//TODO comment definir une erreur generique 
		}
	}
	/**
	 * A parse failure falls back to STATUS_ERROR before the int setter runs. Integer.parseInt
	 * rejects spaces, so both "x" and "1 " end as 0.
	 */
	public void setStatus(String newStatus) {
		int newStatusInt = STATUS_ERROR;
		try {
			 newStatusInt = Integer.parseInt(newStatus);
		} catch (Exception e) {}

		this.setStatus(newStatusInt);
	}
	



	/**
	 * Never returns null, so the JSON payload and the database column get an empty string when
	 * there is no result.
	 */
	public String getResult() {
		if (this.result != null)
			return this.result;
		else
			return "";
	}
	public void setResult(String newResult) {
		this.result = newResult;
	}


	

	public String getErrorMessage() {
		return error_message;
	}
	public void setErrorMessage(String newMessage) {
		error_message = newMessage;
	}



	public ClassUpload getClassUpload() {
		return new ClassUpload(ClassUpload.DATATYPE_QUERY_RESULT, this.id);
	}
	
	public JSONObject getJSONEncode(Context context, String codeService, String version) {
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put( JSON_CLE_QUERY_ID, getQueryId());
            jsonobj.put( JSON_CLE_STATUS, getStatus() );
            jsonobj.put( JSON_CLE_RESULT, getResult() );
            // org.json removes a key whose value is null, so a missing error message leaves
            // "message" out of the payload.
            jsonobj.put( JSON_CLE_MESSAGE, getErrorMessage() );

        } catch (Exception e) {
            jsonobj = null;
			Log.e("etchetag",LOG_TAG+" getFromJson : Json not well formed : "+e.getMessage());
        }

        return jsonobj;
    }

}
