/*
 * Carries a device IMEI and an acknowledgement id for Gson to serialize under the keys imei and
 * ackId. The @Expose marks keep both fields when Gson is set to include only exposed fields.
 */
package com.obtabex.etchetag.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassImeiAckIdSendToServer {
	public final static String				JSON_CLE_IMEI			= "imei";
	public final static String				JSON_CLE_ACKID			= "ackId";

	private static final String				LOG_TAG					= ClassImeiAckIdSendToServer.class.getSimpleName();

	@SerializedName(JSON_CLE_IMEI)
	@Expose
	public String							imei					= null;

	@SerializedName(JSON_CLE_ACKID)
	@Expose
	public int							ackId					= 0;

	public ClassImeiAckIdSendToServer(String imei,int ackId)  {
		this.imei = imei;
		this.ackId = ackId;
	}

}
