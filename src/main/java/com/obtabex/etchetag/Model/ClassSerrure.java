/*
 * Holds one serrure record, parsed from server JSON with DomatelRestService.gson and read from or
 * written to SQLite by ClassSerrureDataSource. getFromJson returns null for null input and also,
 * after logging the error, for any JSON that fails to parse. The two user lists are filled only
 * from JSON, since the data source neither stores nor reads them.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import java.util.List;

import org.json.JSONObject;

public class ClassSerrure {

    private static final String LOG_TAG = ClassMiniFormModel.class.getSimpleName();


    /**
     * Serialises the org.json object to text, because Gson cannot read a JSONObject directly. It
     * parses that text to a JsonElement tree, then maps the tree onto the fields.
     */
    public static ClassSerrure getFromJson( JSONObject json_data ){

        if(json_data == null) return null;

        try
        {
            JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);

            return DomatelRestService.gson.fromJson(jsonElement, ClassSerrure.class);
        }
        catch( Exception e )
        {
            Log.e("etchetag", LOG_TAG + "Gson : Json not well formed : " + e.getMessage());
            return null;
        }
    }

	@Expose
	private long   nukId;
	@Expose
	private long   id;
	@Expose
	private String token;
	@Expose
	private String ipBridge;
	@Expose
	private String port;
	@Expose
	private String name;
	@Expose
	private boolean batteryCritical;

	// contient la liste des clés des usagers qui ont accès à cette serrure dans un format de liste tableau
	@Expose
	private List<String> listCleUsager;

    @Expose
    private List<Long> listIdUsagerServeur;



	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNukId() {
		return nukId;
	}

	public void setNukId(long nukId) {
		this.nukId = nukId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIpBridge() {
		return ipBridge;
	}

	public void setIpBridge(String ipBridge) {
		this.ipBridge = ipBridge;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBatteryCritical() {
		return batteryCritical;
	}

	public void setBatteryCritical(boolean batteryCritical) {
		this.batteryCritical = batteryCritical;
	}

	/**
	 * Only 1 counts as true; 0, 2 and -1 all give false. This is the form the data source reads
	 * back from its integer column.
	 */
	public void setBatteryCritical(int batteryCritical) {
		this.batteryCritical = (batteryCritical == 1);
	}

    /**
     * Gives 1 or 0, the inverse of the int setter.
     */
    public int getBatteryCriticalInt() {
        return batteryCritical ? 1 : 0;
    }

	public List<String> getListCleUsager() {
		return listCleUsager;
	}

	public void setListCleUsager(List<String> listCleUsager) {
		this.listCleUsager = listCleUsager;
	}

    public List<Long> getlistIdUsagerServeur() {
        return listIdUsagerServeur;
    }

    public void setlistIdUsagerServeur(List<Long> listIdUsagerServeur) {
        this.listIdUsagerServeur = listIdUsagerServeur;
    }
}
