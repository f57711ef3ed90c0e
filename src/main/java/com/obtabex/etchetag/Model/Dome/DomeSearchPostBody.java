/*
 * Request body that Gson serializes for a DOME search call. It carries a type, a structure id and
 * a business id, plus a DOMEHeader describing the sending device and software, nested under
 * DOME_header. Each field's JSON key is fixed by SerializedName, so renaming the Java fields does
 * not change the payload.
 */
package com.obtabex.etchetag.Model.Dome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DomeSearchPostBody {

    @SerializedName("type")
    @Expose
    public Integer type;

    @SerializedName("idTGStructure")
    @Expose
    public String idTGStructure;

    @SerializedName("idMetier")
    @Expose
    public String idMetier;

    @SerializedName("DOME_header")
    @Expose
    public DOMEHeader dOMEHeader;



    public DomeSearchPostBody(Integer type, String idTGStructure, String idMetier, DOMEHeader dOMEHeader) {
        this.type = type;
        this.idTGStructure = idTGStructure;
        this.idMetier = idMetier;
        this.dOMEHeader = dOMEHeader;
    }

    /**
     * This header carries softwareName in addition to the fields of the select body's header, so
     * the two cannot share one type; this code fills it only through its constructor.
     */
    public static class DOMEHeader {

        @SerializedName("deviceType")
        @Expose
        public Integer deviceType;

        @SerializedName("langue")
        @Expose
        public String langue;

        @SerializedName("softwareName")
        @Expose
        public String softwareName;

        @SerializedName("version")
        @Expose
        public String version;

        /**
         * The date is sent as a plain string, so its format is whatever the caller passes.
         */
        @SerializedName("date")
        @Expose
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
