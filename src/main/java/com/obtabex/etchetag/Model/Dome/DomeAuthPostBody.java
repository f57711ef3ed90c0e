/*
 * Request body for a Dome authentication. It carries idTGStructure, idMetier and a key that is the
 * MD5 of both values and today's date string, joined by "&".
 */
package com.obtabex.etchetag.Model.Dome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.Calendar;

public class DomeAuthPostBody {
    @Expose
	@SerializedName("idTGStructure")
	private String idTGStructure;

    @Expose
	@SerializedName("idMetier")
	private String idMetier;

    @Expose
	@SerializedName("key")
	private String key;

	public DomeAuthPostBody(String idTGStructure, String idMetier) {
		this.idTGStructure = idTGStructure;
		this.idMetier = idMetier;
		// The key is computed once, from the date at construction; the setters below leave it
		// unchanged. Editing an id or reusing the object on a later day keeps the old key, and a
		// null id is hashed as the text "null".
		this.key = StringUtility.md5(this.idTGStructure + "&" + this.idMetier + "&" + DateUtility.getDateOnlyString(Calendar.getInstance().getTime()));
	}

	public String getIdTGStructure() {
		return idTGStructure;
	}

	public void setIdTGStructure(String idTGStructure) {
		this.idTGStructure = idTGStructure;
	}

	public String getIdMetier() {
		return idMetier;
	}

	public void setIdMetier(String idMetier) {
		this.idMetier = idMetier;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
