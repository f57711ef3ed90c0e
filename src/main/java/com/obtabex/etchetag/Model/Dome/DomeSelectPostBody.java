/*
 * Gson request body for a DOME select call, pairing a profile id with its own DOMEHeader of date,
 * device type, language and version, nested under DOME_header.
 */
package com.obtabex.etchetag.Model.Dome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DomeSelectPostBody {

    @SerializedName("DOME_header")
    @Expose
    public DOMEHeader dOMEHeader;

    /**
     * Boxed Integer, so null is a possible value; by default Gson leaves null fields out of the
     * JSON.
     */
    @SerializedName("profileId")
    @Expose
    public Integer profileId;

    public DomeSelectPostBody(DOMEHeader dOMEHeader, Integer profileId) {
        this.dOMEHeader = dOMEHeader;
        this.profileId = profileId;
    }

    /**
     * Unlike DomeSearchPostBody.DOMEHeader this one has no softwareName, and its constructor takes
     * the date first.
     */
    public static class DOMEHeader {
        @SerializedName("date")
        @Expose
        public String date;

        @SerializedName("deviceType")
        @Expose
        public Integer deviceType;

        @SerializedName("langue")
        @Expose
        public String langue;

        @SerializedName("version")
        @Expose
        public String version;

        public DOMEHeader(String date, Integer deviceType, String langue, String version){
            this.date = date;
            this.deviceType = deviceType;
            this.langue = langue;
            this.version = version;
        }
    }
}
