/*
 * Holds a server status reply. Gson fills the @Expose fields from upper-case JSON keys such as
 * STATUS, MESSAGE and ZIPS, and callers read them through the getters. The success test compares
 * STATUS with "OK" ignoring case, and getSalarieStatus narrows SALARIE_STATUS to three known
 * values or -1.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.ClassParameters;

import java.util.List;

public class JsonStatusV3 {
    @Expose
    @SerializedName("ACKID")
    private int ackId;
    @Expose
    @SerializedName("STATUS")
    private String statusString;
    private boolean status;
    @Expose
    @SerializedName("MESSAGE")
    private String message;
    @Expose
    @SerializedName("URL_BROKER")
    private String urlBroker;
    @Expose
    @SerializedName("SALARIE_STATUS")
    private int salarieStatus;
    @Expose
    @SerializedName("AUTH_REQUEST_ID")
    private String authRequestId;

    /**
     * Stays -1 when TYPE_STATUS_ON_SERVER is absent, since the class has a no-argument constructor
     * that Gson runs, which keeps field initialisers.
     */
    @Expose
    @SerializedName("TYPE_STATUS_ON_SERVER")
    private int typeStatusOnServer = -1;

    @Expose
    @SerializedName("KEY")
    private String key;

    @Expose
    @SerializedName("ZIPS")
    private List<String> zips;

    @Expose
    @SerializedName("UNREGISTERED")
    private boolean unregistered = false;

    @Expose
    @SerializedName("FAKE_IMEI_ID")
    private String imeiId;

    @Expose
    @SerializedName("DATA")
    private List<String> data;

    @Expose
    @SerializedName("BASE64")
    private String base64;

    @Expose
    @SerializedName("HASH")
    private String hash;

    public JsonStatusV3() {
    }

    /**
     * statusString must not be null because equalsIgnoreCase is called on it; "ok" and "OK" both
     * set status to true.
     */
    public JsonStatusV3(int ackId, String statusString, String message, String urlBroker, int salarieStatus, String authRequestId) {
        this.ackId = ackId;
        this.statusString = statusString;
        this.status = statusString.equalsIgnoreCase("OK");
        this.message = message;
        this.urlBroker = urlBroker;
        this.salarieStatus = salarieStatus;
        this.authRequestId = authRequestId;
    }

    public int getAckId() {
        return ackId;
    }

    public void setAckId(int ackId) {
        this.ackId = ackId;
    }

    /**
     * Reads statusString directly, not the status field, so a reply without STATUS throws
     * NullPointerException here.
     */
    public boolean isStatusOK() {
        return statusString.equalsIgnoreCase("OK");
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrlBroker() {
        return urlBroker;
    }

    public void setUrlBroker(String urlBroker) {
        this.urlBroker = urlBroker;
    }

    /**
     * Any value other than the three server-status constants is overwritten with -1 and stored.
     * After the first call the field itself is -1, so later reads agree.
     */
    public int getSalarieStatus() {
        if (salarieStatus == ClassParameters.SERVER_STATUS_ACTIVE || salarieStatus == ClassParameters.SERVER_STATUS_SUPPRIME || salarieStatus == ClassParameters.SERVER_STATUS_DESACTIVE) {
            return salarieStatus;
        } else {
            this.salarieStatus = -1;
            return salarieStatus;
        }
    }

    public void setSalarieStatus(int salarieStatus) {
        this.salarieStatus = salarieStatus;
    }

    public String getAuthRequestId() {
        return authRequestId;
    }

    public void setAuthRequestId(String authRequestId) {
        this.authRequestId = authRequestId;
    }

    public String getStatusString() {
        return statusString;
    }

    /**
     * Keeps status in step with statusString. A null argument is stored first and then throws
     * NullPointerException, leaving status unchanged.
     */
    public void setStatusString(String statusString) {
        this.statusString = statusString;
        this.status = statusString.equalsIgnoreCase("OK");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getZips() {
        return zips;
    }

    public void setZips(List<String> zips) {
        this.zips = zips;
    }

    public int getTypeStatusOnServer() {
        return typeStatusOnServer;
    }

    public void setTypeStatusOnServer(int typeStatusOnServer) {
        this.typeStatusOnServer = typeStatusOnServer;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public boolean isUnregistered() {
        return unregistered;
    }

    public void setUnregistered(boolean unregistered) {
        this.unregistered = unregistered;
    }
    
    /**
     * Returns the DATA list as parsed, or null when the key is absent.
     */
    public List<String> getDataList() {
        return data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
