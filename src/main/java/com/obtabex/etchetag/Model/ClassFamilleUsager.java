/*
 * Holds one family-member record tied to a usager: contact and address strings, key fields, flags,
 * a server-side usager id, and optional birth and death dates kept as seconds. getFromJson fills a
 * new instance from a JSONObject. Every key is required except the two dates, and an empty
 * cleUsager is rejected. Any JSONException makes it return null rather than a partly filled
 * object. The date setters ignore null, so a date once set can only be replaced, not cleared.
 * getAge turns the second-based dates into Date objects for DateUtility, and compareTo walks the
 * fields in a fixed order, returning the first non-zero difference.
 */
package com.obtabex.etchetag.Model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable ordering starts with cleUsager, then name and address, and ends with idUsagerServeur;
 * the full order is in compareTo.
 */
public class ClassFamilleUsager implements Comparable<ClassFamilleUsager> {

	// Private member

	private static final String LOG_TAG = ClassFamilleUsager.class.getSimpleName();
	/**
	 * Local identifier, -1 until a JSON or cursor value is set;
	 * ClassFamilleUsagerDataSource.update refuses any id below 0, so a freshly constructed object
	 * cannot be updated.
	 */
	private long id;
	/**
	 * ClassFamilleUsagerDataSource.insert refuses a value of 0, which is also what this field
	 * holds if it is never set.
	 */
	private long cleFamille;
	private String lienUsager;
	private String mail;
	private String nom;
	private String prenom;
	private boolean representantLegal;
	private String telDomicile;
	private String telPortable;
	private String telTravail;
	private String ville;
	private String adresse1;
	private String adresse2;
	private String cleUsager;
	private String codePostal;
	/**
	 * Seconds since the epoch, not milliseconds; getAge multiplies by 1000. A null value means
	 * unknown, and getAge also treats 0 as unknown.
	 */
	private Long dateDeces;
	private Long dateNaissance;
	/**
	 * Comes in as an int from JSON and the database, where only exactly 1 gives true; the data
	 * source's read queries leave out rows where this is set.
	 */
	private boolean estInactif;
	/**
	 * Read back through estNouveau and persisted in the showNotif column.
	 */
	private boolean showNotif;
	/**
	 * Stays null until a setter runs; getOriginalTro substitutes UNKNOWN, so callers of the getter
	 * never see null.
	 */
	private JsonRecup.OriginalTro originalTro;

	// End Private members

	/**
	 * Initialize the class
	 */
	public ClassFamilleUsager() {

		// -1 marks an object that has no database id yet; every other field keeps its Java default
		// (null, 0 or false).
		this.id         = -1;

	}

	/**
	 * Extract data from JsonObject
	 * @param jsonObject : jsonObject that contain data
	 * @return null if format error, Object with data otherwise
	 */
	public static ClassFamilleUsager getFromJson(JSONObject jsonObject) {
		// A null input returns null without logging, unlike a malformed object, which is logged
		// below.
		if (jsonObject == null ) {
			return null;
		}

		ClassFamilleUsager result = new ClassFamilleUsager();

		try {

			// getLong throws JSONException when the key is missing or not numeric, which sends
			// control to the catch and discards the whole object.
			result.setId( jsonObject.getLong   (JSON_CLE_ID));
			result.setCleFamille( jsonObject.getLong   (JSON_CLE_CLE_FAMILLE     ));

			// getString already throws on a missing key; this check additionally rejects an empty
			// string, so a parsed record always has a non-empty cleUsager.
			if (TextUtils.isEmpty(jsonObject.getString(JSON_CLE_CLE_USAGER))) {
				throw new JSONException("CleUsager is empty");
			}

			result.setCleUsager( jsonObject.getString (JSON_CLE_CLE_USAGER       ));
			result.setAdresse1( jsonObject.getString (JSON_CLE_ADRESSE1        ));
			result.setAdresse2( jsonObject.getString (JSON_CLE_ADRESSE2        ));
			result.setNom( jsonObject.getString (JSON_CLE_NOM                ));
			result.setPrenom( jsonObject.getString (JSON_CLE_PRENOM             ));
			result.setCodePostal( jsonObject.getString (JSON_CLE_CODE_POSTAL        ));
			// Optional value
			if (!jsonObject.isNull(JSON_CLE_DATE_DECES)) {
				result.setDateDeces(jsonObject.getLong (JSON_CLE_DATE_DECES));
			}
			if (!jsonObject.isNull(JSON_CLE_DATE_NAISSANCE)) {
				result.setDateNaissance(jsonObject.getLong(JSON_CLE_DATE_NAISSANCE));
			}
			// Only the integer 1 gives true; for example, 0 or 2 both give false.
			result.setEstInactif( jsonObject.getInt (JSON_CLE_EST_INACTIF)==1);
			result.setLienUsager( jsonObject.getString (JSON_CLE_LIEN_USAGER)     );
			result.setMail( jsonObject.getString (JSON_CLE_MAIL)            );
			result.setRepresentantLegal( jsonObject.getInt (JSON_CLE_REPRESENTANT_LEGAL)==1);
			result.setTelDomicile( jsonObject.getString (JSON_CLE_TEL_DOMICILE)       );
			result.setTelPortable( jsonObject.getString (JSON_CLE_TEL_PORTABLE)       );
			result.setTelTravail( jsonObject.getString (JSON_CLE_TEL_TRAVAIL)
			);
			result.setVille( jsonObject.getString (JSON_CLE_VILLE)               );
			// Required here even though the field is a Long and its setter accepts null; a missing
			// key fails the whole parse.
			result.setIdUsagerServeur( jsonObject.getLong (JSON_CLE_ID_USAGER_SERVEUR));
			// The key constant lives in JsonRecup, and the int overload of setOriginalTro converts
			// the number through OriginalTro.getFromInt.
			result.setOriginalTro(jsonObject.getInt(JsonRecup.JSON_CLE_ORIGINAL_TRO));
		} catch (JSONException e) {
			// Drops the partially filled object so callers see either a complete record or null.
			result = null;
			Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
		}

		return result;
	}

	/********************************************************************************************
	 * 												Id
	 ********************************************************************************************/

	public long getId()		{		return id;		}

	public void setId(long id) { this.id = id; }

	/********************************************************************************************
	 * 											CleFamille
	 ********************************************************************************************/

	public long getCleFamille()	{	return cleFamille;	}

	public void setCleFamille(long cleFamille) { this.cleFamille = cleFamille; }

	/********************************************************************************************
	 * 											LienUsager
	 ********************************************************************************************/

	public String getLienUsager() {		return lienUsager;	}

	public void setLienUsager(String lienUsager) { this.lienUsager = lienUsager; }

	/********************************************************************************************
	 * 											Mail
	 ********************************************************************************************/

	public String getMail() {		return mail;	}

	public void setMail(String mail) { this.mail = mail; }

	/********************************************************************************************
	 * 											Nom
	 ********************************************************************************************/

	public String getNom() {		return nom;	}

	public void setNom(String nom) { this.nom = nom; }

	/********************************************************************************************
	 * 											Prenom
	 ********************************************************************************************/

	public String getPrenom() {		return prenom;	}

	public void setPrenom(String prenom) { this.prenom = prenom; }

	/********************************************************************************************
	 * 											RepresentantLegal
	 ********************************************************************************************/

	public boolean isRepresentantLegal() {		return representantLegal;	}

	public void setRepresentantLegal(boolean representantLegal) { this.representantLegal = representantLegal; }

	/********************************************************************************************
	 * 											TelDomicile
	 ********************************************************************************************/

	public String getTelDomicile() {		return telDomicile;	}

	public void setTelDomicile(String telDomicile) { this.telDomicile = telDomicile; }

	/********************************************************************************************
	 * 											TelPortable
	 ********************************************************************************************/

	public String getTelPortable() {		return telPortable;	}

	public void setTelPortable(String telPortable) { this.telPortable = telPortable; }

	/********************************************************************************************
	 * 											TelTravail
	 ********************************************************************************************/

	public String getTelTravail() {		return telTravail;	}

	public void setTelTravail(String telTravail) { this.telTravail = telTravail; }

	/********************************************************************************************
	 * 											Ville
	 ********************************************************************************************/

	public String getVille() {		return ville;	}

	public void setVille(String ville) { this.ville = ville; }

	/********************************************************************************************
	 * 											Adresse1
	 ********************************************************************************************/

	public String getAdresse1() {		return adresse1;	}

	public void setAdresse1(String adresse1) { this.adresse1 = adresse1; }

	/********************************************************************************************
	 * 											Adresse2
	 ********************************************************************************************/

	public String getAdresse2() {		return adresse2;	}

	public void setAdresse2(String adresse2) { this.adresse2 = adresse2; }

	/********************************************************************************************
	 * 											CleUsager
	 ********************************************************************************************/

	public String getCleUsager() {		return cleUsager;	}

	public void setCleUsager(String cleUsager) { this.cleUsager = cleUsager; }

	/********************************************************************************************
	 * 											CodePostal
	 ********************************************************************************************/

	public String getCodePostal() {		return codePostal;	}

	public void setCodePostal(String codePostal) { this.codePostal = codePostal; }

	/********************************************************************************************
	 * 											IdUsagerServeur
	 ********************************************************************************************/

	private Long idUsagerServeur;
	/**
	 * May be null, for example after the no-argument constructor; the data source's per-usager
	 * methods treat null or a value of 0 or less as "no usager".
	 */
	public Long getIdUsagerServeur() {		return idUsagerServeur;	}

	public void setIdUsagerServeur(Long idUsagerServeur) { this.idUsagerServeur = idUsagerServeur; }

	public JsonRecup.OriginalTro getOriginalTro() {
		// Callers can switch on the result without a null check.
		return originalTro == null ? JsonRecup.OriginalTro.UNKNOWN : originalTro;
	}

	/**
	 * Overload used by getFromJson to store the raw JSON integer as the enum.
	 */
	public void setOriginalTro(int originalTroIntValue) {
		this.originalTro = JsonRecup.OriginalTro.getFromInt(originalTroIntValue);
	}

	public void setOriginalTro(JsonRecup.OriginalTro originalTro) {
		this.originalTro = originalTro;
	}

	/********************************************************************************************
	 * 											DateDeces
	 ********************************************************************************************/

	public Long getDateDeces() {		return dateDeces;	}

	public void setDateDeces(Long dateDeces) {
		// A null argument leaves the current value in place. For example, setDateDeces(500L)
		// followed by setDateDeces(null) still holds 500.
		if (dateDeces!=null) this.dateDeces = dateDeces;
	}

	/********************************************************************************************
	 * 											DateNaissance
	 ********************************************************************************************/

	public Long getDateNaissance() {		return dateNaissance;	}

	public void setDateNaissance(Long dateNaissance) {
		// Same rule as setDateDeces: null is ignored, so the cursor and JSON readers only call
		// this when a value exists.
		if (dateNaissance!=null) this.dateNaissance = dateNaissance;
	}

	/********************************************************************************************
	 * 											EstInactif
	 ********************************************************************************************/

	public boolean isEstInactif() {		return estInactif;	}

	public void setEstInactif(boolean estInactif) { this.estInactif = estInactif; }

	/**
	 * Converts each stored second count to a Date, leaving it null when the value is null or 0,
	 * and lets DateUtility compute the age between birth and death.
	 */
	public long getAge() {
		Date dateNaissance = null;
		Date dateDeces     = null;

		// Dates are stored in seconds
		if (this.dateNaissance!=null && this.dateNaissance!=0) {
			// The Long is unboxed and multiplied as a long, so large second values do not overflow
			// int. For example, 86400 becomes 86400000 ms.
			dateNaissance = new Date(this.dateNaissance * 1000);
		}

		if (this.dateDeces!=null && this.dateDeces!=0) {
			dateDeces = new Date(this.dateDeces * 1000);
		}

		return DateUtility.calculateAgeFromTwoDate(dateNaissance, dateDeces);
	}

	/********************************************************************************************
	 * 											EstNouveau
	 ********************************************************************************************/
	public boolean estNouveau() {		return showNotif;	}

	/**
	 * Sets the flag that estNouveau returns; the data source writes it to and reads it from the
	 * showNotif column.
	 */
	public void setShowNotif(boolean showNotif) { this.showNotif = showNotif; }

	/********************************************************************************
	 * Compare les champs un par un, idUsagerServeur en dernier
	 * @return 0 si egal, une valeur non nulle sinon
	 */
	public int compareTo(@NonNull ClassFamilleUsager fu) {

		// Each step returns the first non-zero result, so cleUsager decides the order whenever it
		// differs and later fields only break ties. The comparator is called twice per field: once
		// to test, once to return.
		if (StringUtility.nullSafeStringComparator(cleUsager, fu.cleUsager) != 0) return StringUtility.nullSafeStringComparator(cleUsager, fu.cleUsager);

		if (StringUtility.nullSafeStringComparator(nom, fu.getNom()) != 0) return StringUtility.nullSafeStringComparator(nom, fu.getNom());

		if (StringUtility.nullSafeStringComparator(prenom, fu.getPrenom()) != 0) return StringUtility.nullSafeStringComparator(prenom, fu.getPrenom());

		if (StringUtility.nullSafeStringComparator(adresse1, fu.getAdresse1()) != 0) return StringUtility.nullSafeStringComparator(adresse1, fu.getAdresse1());

		if (StringUtility.nullSafeStringComparator(adresse2, fu.getAdresse2()) != 0) return StringUtility.nullSafeStringComparator(adresse2, fu.getAdresse2());

		if (StringUtility.nullSafeStringComparator(codePostal, fu.getCodePostal()) != 0) return StringUtility.nullSafeStringComparator(codePostal, fu.getCodePostal());

		// Dates (null first) and flags (false first) are ordered both ways, like the other fields.
		if (!Objects.equals(dateDeces, fu.getDateDeces())) return dateDeces == null ? -1 : (fu.getDateDeces() == null ? 1 : dateDeces.compareTo(fu.getDateDeces()));

		// Example: a null birth date against 5 gives -1, 5 against null gives 1, and 3 against 5
		// gives Long.compareTo's negative result.
		if (!Objects.equals(dateNaissance, fu.getDateNaissance())) return dateNaissance == null ? -1 : (fu.getDateNaissance() == null ? 1 : dateNaissance.compareTo(fu.getDateNaissance()));

		// The ternary only tests whether the flags differ. Boolean.compare then puts false first,
		// so an active record (false) against an inactive one (true) gives -1.
		if ((estInactif == fu.estInactif?0:1) != 0) return Boolean.compare(estInactif, fu.estInactif);

		if (StringUtility.nullSafeStringComparator(lienUsager, fu.getLienUsager()) != 0) return StringUtility.nullSafeStringComparator(lienUsager, fu.getLienUsager());

		if (StringUtility.nullSafeStringComparator(mail, fu.mail) != 0) return StringUtility.nullSafeStringComparator(mail, fu.mail);

		if ((isRepresentantLegal() == fu.isRepresentantLegal()?0:1) != 0) return Boolean.compare(isRepresentantLegal(), fu.isRepresentantLegal());

		if (StringUtility.nullSafeStringComparator(telDomicile, fu.telDomicile) != 0) return StringUtility.nullSafeStringComparator(telDomicile, fu.telDomicile);

		if (StringUtility.nullSafeStringComparator(telPortable, fu.telPortable) != 0) return StringUtility.nullSafeStringComparator(telPortable, fu.telPortable);

		if (StringUtility.nullSafeStringComparator(telTravail, fu.telTravail) != 0) return StringUtility.nullSafeStringComparator(telTravail, fu.telTravail);

		if (StringUtility.nullSafeStringComparator(ville, fu.ville) != 0) return StringUtility.nullSafeStringComparator(ville, fu.ville);

		// The server usager id is compared last, with null before any value.
		if (!Objects.equals(this.idUsagerServeur, fu.idUsagerServeur)) return this.idUsagerServeur == null ? -1 : (fu.idUsagerServeur == null ? 1 : this.idUsagerServeur.compareTo(fu.idUsagerServeur));

		// id, cleFamille, showNotif and originalTro are not compared, so two records that differ
		// only in those fields compare as 0.
		return 0;
	}

	/*********************************************************************************************
	 * 												Static var
	 *********************************************************************************************/

	// JSon key
	public static final String JSON_CLE_ADRESSE1            = "adresse1";
	/**
	 * These key spellings are the same strings that ClassFamilleUsagerDataSource uses as column
	 * names for the matching fields.
	 */
	public static final String JSON_CLE_ADRESSE2            = "adresse2";
	public static final String JSON_CLE_CLE_FAMILLE         = "cleFamille";
	public static final String JSON_CLE_CLE_USAGER          = "cleUsager";
	public static final String JSON_CLE_CODE_POSTAL         = "codePostal";
	public static final String JSON_CLE_DATE_DECES          = "dateDeces";
	public static final String JSON_CLE_DATE_NAISSANCE      = "dateNaissance";
	public static final String JSON_CLE_EST_INACTIF         = "estInactif";
	/**
	 * Read into the local id, so a parsed record carries the id sent in the JSON rather than -1.
	 */
	public static final String JSON_CLE_ID                  = "id";
	public static final String JSON_CLE_LIEN_USAGER         = "lienUsager";
	public static final String JSON_CLE_MAIL                = "mail";
	public static final String JSON_CLE_NOM                 = "nom";
	public static final String JSON_CLE_PRENOM              = "prenom";
	public static final String JSON_CLE_REPRESENTANT_LEGAL  = "representantLegal";
	public static final String JSON_CLE_TEL_DOMICILE        = "telDomicile";
	public static final String JSON_CLE_TEL_PORTABLE        = "telPortable";
	public static final String JSON_CLE_TEL_TRAVAIL         = "telTravail";
	public static final String JSON_CLE_VILLE               = "ville";
	/**
	 * Read with getLong, so this key must be present and numeric for getFromJson to succeed.
	 */
	public static final String JSON_CLE_ID_USAGER_SERVEUR   = "idUsagerServeur";

	// End Static var for JSON
}
