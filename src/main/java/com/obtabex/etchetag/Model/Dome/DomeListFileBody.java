/*
 * Request body listing Dome files for a benefprofileId, sent with the same header fields as
 * DomeGetFileBody but under its own nested type.
 */
package com.obtabex.etchetag.Model.Dome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DomeListFileBody {
	
	/**
	 * A boxed Integer; with Gson's default settings a null value is left out of the JSON instead
	 * of being written as null.
	 */
	@Expose
	@SerializedName("benefprofileId")
	public Integer benefprofileId;
	
	@Expose
	@SerializedName("DOME_header")
	public DOMEHeader dOMEHeader;

	public DomeListFileBody(Integer benefprofileId, DOMEHeader dOMEHeader) {
		this.benefprofileId = benefprofileId;
		this.dOMEHeader = dOMEHeader;
	}
	
	/**
	 * Has the same five fields and JSON keys as DomeGetFileBody.DOMEHeader, but is a distinct
	 * class.
	 */
	public static class DOMEHeader {
		@Expose
		@SerializedName("deviceType")
		public Integer deviceType;

	    @Expose
	    @SerializedName("langue")
	    public String langue;

	    @Expose
	    @SerializedName("softwareName")
	    public String softwareName;

	    @Expose
	    @SerializedName("version")
	    public String version;

	    @Expose
	    @SerializedName("date")
	    public String date;


	    public DOMEHeader(Integer deviceType, String langue, String softwareName, String version, String date) {
	        this.deviceType = deviceType;
	        this.langue = langue;
	        this.softwareName = softwareName;
	        this.version = version;
	        this.date = date;
	    }
	}
}
