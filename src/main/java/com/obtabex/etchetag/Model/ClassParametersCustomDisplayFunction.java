/*
 * Describes one custom home button, either an app or a URL, as sent by the server in JSON.
 * getFromJson turns an org.json JSONObject into its text, parses that into a Gson tree with the
 * shared DomatelRestService.gson, then maps the tree onto the annotated fields. The server fields
 * use @SerializedName keys, while id is a local row id that is set separately. getOrder overrides
 * the HomeButtonFunction version.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

public class ClassParametersCustomDisplayFunction extends HomeButtonFunction {
	private static final String LOG_TAG = ClassParametersCustomDisplayFunction.class.getSimpleName();

	//Constantes pour le type
	public static final int TYPE_APP = 1;
	/**
	 * Values for the type field. Because type is a primitive int, JSON without a "type" key leaves
	 * 0, which is neither TYPE_APP nor TYPE_URL.
	 */
	public static final int TYPE_URL = 2;

	// Json data
	@Expose
	@SerializedName("id")
	private Long idServer;
	@Expose
	@SerializedName("libelle")
	private String libelle;
	/**
	 * Boxed like inactif and order, so a missing JSON key leaves it null.
	 */
	@Expose
	@SerializedName("visible")
	private Boolean visible;
	@Expose
	@SerializedName("couleur")
	private String color;
	@Expose
	@SerializedName("ordre")
	private Integer order;
	@Expose
	@SerializedName("picto")
	private String picto;
	@Expose
	@SerializedName("url")
	private String url;
	@Expose
	@SerializedName("package")
	private String packageName;
	@Expose
	@SerializedName("inactif")
	private Boolean inactif;
	@Expose
	@SerializedName("type")
	private int type;

	// Data not in Json
	private Long id;	// id client, not id server

	/**
	 * Create a ClassParametersCustomDisplayFunction from a JSONObject.
	 *
	 * @param json_data the JSONObject representation of the object.
	 * @return a ClassParametersCustomDisplayFunction object or null if a problem was occured.
	 */
	public static ClassParametersCustomDisplayFunction getFromJson(JSONObject json_data) {
		// A null input returns null right away, without logging.
		if (json_data == null) return null;
		try {
			JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
			return DomatelRestService.gson.fromJson(jsonElement, ClassParametersCustomDisplayFunction.class);
		}
		catch (JsonSyntaxException e) {
			Log.e("etchetag", LOG_TAG + " Gson : Json not well formed : " + e.getMessage());
		}
		return null;
	}

	/**
	 * Local row id; null until set, as the JSON mapping never fills it.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdServer() {
		return idServer;
	}

	public void setIdServer(Long id) {
		this.idServer = id;
	}

	public String getLibelle() {
		return this.libelle;
	}

	public void setLibelle(String newLibelle) {
		this.libelle = newLibelle;
	}

	public Boolean getVisible() {
		return this.visible;
	}

	public void setVisible(Boolean newVisible) {
		this.visible = newVisible;
	}

	public String getColor() {
		return this.color;
	}

	public void setColor(String newColor) {
		this.color = newColor;
	}

	/**
	 * Can return null when the JSON had no "ordre" key.
	 */
	@Override
	public Integer getOrder() {
		return order;
	}

	public void setOrder(int newOrder) {
		this.order = newOrder;
	}

	public String getPicto() {
		return picto;
	}

	public void setPicto(String newPicto) {
		this.picto = newPicto;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Boolean getInactif() {
		return inactif;
	}

	public void setInactif(Boolean inactif) {
		this.inactif = inactif;
	}

	/**
	 * Boxes the primitive type field, so this never returns null.
	 */
	public Integer getIconType() {
		return type;
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException.
	 */
	public void setIconType(Integer type) {
		this.type = type;
	}

}
