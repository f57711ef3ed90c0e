/*
 * Request body for Dome authentication by profileidDome. The key is the MD5 of idTGStructure,
 * profileidDome and today's date string, joined by "&".
 */
package com.obtabex.etchetag.Model.Dome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.Calendar;

public class DomeIdAuthPostBody {
    @Expose
	@SerializedName("idTGStructure")
	private String idTGStructure;

    @Expose
	@SerializedName("profileidDome")
	private int profileidDome;

    @Expose
	@SerializedName("key")
	private String key;

	public DomeIdAuthPostBody(String idTGStructure, int profileidDome) {
		this.idTGStructure = idTGStructure;
		this.profileidDome = profileidDome;
		// The int is concatenated in decimal, so structure "S" with profile 42 hashes "S&42&"
		// followed by the date string. The key is computed once and the setters do not refresh it.
		this.key = StringUtility.md5(this.idTGStructure + "&" + this.profileidDome + "&" + DateUtility.getDateOnlyString(Calendar.getInstance().getTime()));
	}

	public String getIdTGStructure() {
		return idTGStructure;
	}

	public void setIdTGStructure(String idTGStructure) {
		this.idTGStructure = idTGStructure;
	}

	public int getProfileIdDome() {
		return profileidDome;
	}

	/**
	 * Sets profileidDome despite the parameter name, and the key still holds the old profile id.
	 */
	public void setProfileIdDome(int idMetier) {
		this.profileidDome = idMetier;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
