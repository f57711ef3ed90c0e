/*
 * Holds one employee record received from a web service: identity, postal address, phone numbers,
 * coordinates, an inactive flag, a photo with its hash, and optional server-side identifiers. The
 * static getFromJson builds an instance from a JSONObject. It reads a fixed set of required string
 * keys through the setters, then reads a few optional keys only when they are present and not
 * null. The String overloads of the coordinate and inactive setters convert text and fall back to
 * zero when it does not parse. Two derived getters assemble a display name and a one-line address
 * from the stored fields.
 */
package com.obtabex.etchetag.Model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ClassSalarie {
    /**
     * Put at the start of the message text that getFromJson logs on a parse error.
     */
    private static final String LOG_TAG = ClassSalarie.class.getSimpleName();

    private String CleSalarie;
    private String Civilite;
    private String Nom;
    private String Prenom;
    private String Adresse1;
    private String Adresse2;
    private String Adresse3;
    private String CodePostal;
    private String Ville;
    private String TelDomicile;
    private String TelMobile;
    private String TelMobilePro;
    /**
     * Both coordinates stay null until a setter runs; getFromJson always uses the String setters,
     * so any object it returns has non-null coordinates.
     */
    private Float Longitude;
    private Float Latitude;
    /**
     * Holds 0 when the inactif text could not be parsed as an integer.
     */
    private int Inactif;
    private String identityImage;
    private String identityImageHash;
    private String idArcadFiche;
    /**
     * Keeps 0 when the JSON lacks idDome or holds null for it, because getFromJson then skips the
     * setter.
     */
    private int idDome;
    private String profession;

    /**
     * Server identifier, distinct from the local id below; null when the JSON omits it.
     */
    private Long idSalarieServeur;

    // Identifiant local
    private Long id;

    /**
     * Stays null unless the JSON holds a non-empty value for idSecteurServeur.
     */
    private Long idSecteurServeur;

    /**
     * Les clés JSON du salarié.
     */
    private static final String JSON_CLE_ID_SECTEUR_SERVEUR = "idSecteurServeur";
    private static final String JSON_CLE_ID_SALARIE_SERVEUR = "idSalarieServeur";
    private static final String JSON_CLE_ID_DOME = "idDome";
    private static final String JSON_CLE_ID_ARCAD_FICHE = "idArcadFiche";

    /**
     * Analyse le JSONObject du Web Service pour instancier un
     * objet « ClassSalarie ».
     * @param json_data La réponse du Web Service en JSON.
     * @return L'objet ClassSalarie, ou null si le JSON est mal formé.
     */
    public static ClassSalarie getFromJson(JSONObject json_data) {
        if (json_data == null) {
            return null;
        }

        // Declared outside the try so the catch can reset it to null; a half-filled object is
        // never returned.
        ClassSalarie item = null;
        try {
            item = new ClassSalarie();
            // Each required key is read with getString, which throws when the key is missing; the
            // catch then turns the whole result into null, so one missing key drops the record.
            item.setCleSalarie(json_data.getString("cleSalarie"));
            item.setCivilite(json_data.getString("civilite"));
            item.setNom(json_data.getString("nom"));
            item.setPrenom(json_data.getString("prenom"));
            item.setAdresse1(json_data.getString("adresse1"));
            item.setAdresse2(json_data.getString("adresse2"));
            item.setAdresse3(json_data.getString("adresse3"));
            item.setCodePostal(json_data.getString("codepostal"));
            item.setVille(json_data.getString("ville"));
            item.setTelDomicile(json_data.getString("telDomicile"));
            item.setTelMobile(json_data.getString("telMobile"));
            item.setTelMobilePro(json_data.getString("telMobilePro"));
            // The String overloads are chosen here, so a coordinate of "2.35" becomes 2.35f and an
            // unparsable one becomes 0.0f instead of failing the whole parse.
            item.setLongitude(json_data.getString("longitude"));
            item.setLatitude(json_data.getString("latitude"));
            // Same rule for inactif: "1" gives 1, and text that is not an integer gives 0.
            item.setInactif(json_data.getString("inactif"));
            item.setIdentityImage(json_data.getString("photo"));
            item.setIdentityImageHash(json_data.getString("photoHash"));

            // Optional keys are checked with has and isNull first, so a missing key leaves the
            // field at its default instead of aborting the whole object.
            if (json_data.has(JSON_CLE_ID_DOME) && !json_data.isNull(JSON_CLE_ID_DOME)) {
                item.setIdDome(json_data.getInt(JSON_CLE_ID_DOME));
            }
            if (json_data.has(JSON_CLE_ID_ARCAD_FICHE) && !json_data.isNull(JSON_CLE_ID_ARCAD_FICHE)) {
                item.setIdArcadFiche(json_data.getString(JSON_CLE_ID_ARCAD_FICHE));
            }

            if (json_data.has("profession") && !json_data.isNull("profession")) {
                item.setProfession(json_data.getString("profession"));
            }

            if (json_data.has(JSON_CLE_ID_SALARIE_SERVEUR) && !json_data.isNull(JSON_CLE_ID_SALARIE_SERVEUR)) {
                item.setIdSalarieServeur(json_data.getLong(JSON_CLE_ID_SALARIE_SERVEUR));
            }

            // The extra empty-string test keeps getLong from throwing on "" and discarding an
            // otherwise valid employee; only a non-empty value reaches getLong.
            if (json_data.has(JSON_CLE_ID_SECTEUR_SERVEUR)
                && !json_data.isNull(JSON_CLE_ID_SECTEUR_SERVEUR)
                && !TextUtils.isEmpty(json_data.getString(JSON_CLE_ID_SECTEUR_SERVEUR)) )
            {
                item.setIdSecteurServeur(json_data.getLong(JSON_CLE_ID_SECTEUR_SERVEUR));
            }
        } catch (Exception e) {
            item = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return item;
    }

    public ClassSalarie() {}

    public String getCleSalarie() {
        return CleSalarie;
    }

    public void setCleSalarie(String cleSalarie) {
        CleSalarie = cleSalarie;
    }

    public String getCivilite() {
        return Civilite;
    }

    public void setCivilite(String civilite) {
        Civilite = civilite;
    }

    /**
     * Falls back from "Nom Prenom" to whichever of the two is set, then to CleSalarie, then to "".
     * For example, Nom "Martin" with Prenom null gives "Martin".
     */
    public String getLibelleNomPrenom() {
        if (Nom != null && Prenom != null) {
            return Nom + " " + Prenom;
        } else if (Nom != null) {
            return Nom;
        } else if (Prenom != null) {
            return Prenom;
        } else if (CleSalarie != null) {
            return CleSalarie;
        } else {
            return "";
        }
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    public String getPrenom() {
        return Prenom;
    }

    public void setPrenom(String prenom) {
        Prenom = prenom;
    }

    public String getAdresse1() {
        return Adresse1;
    }

    public void setAdresse1(String adresse1) {
        Adresse1 = adresse1;
    }

    public String getAdresse2() {
        return Adresse2;
    }

    public void setAdresse2(String adresse2) {
        Adresse2 = adresse2;
    }

    public String getAdresse3() {
        return Adresse3;
    }

    public void setAdresse3(String adresse3) {
        Adresse3 = adresse3;
    }

    /**
     * Joins the non-empty parts in order: address lines separated by " - ", then postal code and
     * city each preceded by a space. Null and empty parts are skipped, so Adresse1 "3 rue Haute",
     * Adresse3 "Bat B", CodePostal "69001" and Ville "Lyon" give "3 rue Haute - Bat B 69001 Lyon".
     */
    public String getAdresseComplete () {
        boolean isAdresse1 = false;
        boolean isAdresse2 = false;
        boolean isAdresse3 = false;
        boolean isAdressePostale = false;
        boolean isAdresseVille = false;

        StringBuilder adresse = new StringBuilder();

        if (Adresse1 != null && Adresse1.length() > 0) {isAdresse1 = true;}
        if (Adresse2 != null && Adresse2.length() > 0) {isAdresse2 = true;}
        if (Adresse3 != null && Adresse3.length() > 0) {isAdresse3 = true;}

        if (CodePostal != null && CodePostal.length() > 0) {isAdressePostale = true;}
        if (Ville != null && Ville.length() > 0) {isAdresseVille = true;}

        if (isAdresse1) {
            adresse.append(Adresse1);
        }
        if (isAdresse2) {
            // A separator is added only when something already precedes it, so a missing Adresse1
            // does not leave a leading " - ".
            if (adresse.length() <= 0) {
                adresse.append(Adresse2);
            } else {
                adresse.append(" - " + Adresse2);
            }
        }
        if (isAdresse3) {
            if (adresse.length() <= 0) {
                adresse.append(Adresse3);
            } else {
                adresse.append(" - " + Adresse3);
            }
        }
        if (isAdressePostale) {
            if (adresse.length() <= 0) {
                adresse.append(CodePostal);
            } else {
                adresse.append(" " + CodePostal);
            }
        }
        if (isAdresseVille) {
            if (adresse.length() <= 0) {
                adresse.append(Ville);
            } else {
                adresse.append(" " + Ville);
            }
        }

        // Returns "" when every part was null or empty.
        if (adresse.length() <= 0) {
            return "";
        } else {
            return adresse.toString();
        }
    }

    public String getCodePostal() {
        return CodePostal;
    }

    public void setCodePostal(String codePostal) {
        CodePostal = codePostal;
    }

    public String getVille() {
        return Ville;
    }

    public void setVille(String ville) {
        Ville = ville;
    }

    public String getTelDomicile() {
        return TelDomicile;
    }

    public void setTelDomicile(String telDomicile) {
        TelDomicile = telDomicile;
    }

    public String getTelMobile() {
        return TelMobile;
    }

    public void setTelMobile(String telMobile) {
        TelMobile = telMobile;
    }

    public String getTelMobilePro() {
        return TelMobilePro;
    }

    public void setTelMobilePro(String telMobilePro) {
        TelMobilePro = telMobilePro;
    }

    public Float getLongitude() {
        return Longitude;
    }

    /**
     * A null or unparsable string stores 0.0f, so this overload never leaves the field null.
     */
    public void setLongitude(String longitude) {
        try {
            this.Longitude = Float.parseFloat(longitude);
        } catch (Exception e) {
            this.Longitude = 0.0f;
        }
    }

    /**
     * Unlike the String overload, this one stores null as given.
     */
    public void setLongitude(Float longitude) {
        this.Longitude = longitude;
    }

    public Float getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        try {
            this.Latitude = Float.parseFloat(latitude);
        } catch (Exception e) {
            this.Latitude = 0.0f;
        }
    }

    public void setLatitude(Float latitude) {
        this.Latitude = latitude;
    }

    public int getInactif() {
        return Inactif;
    }

    /**
     * Any text that Integer.parseInt rejects, such as null or "oui", stores 0.
     */
    public void setInactif(String inactif) {
        try {
            this.Inactif = Integer.parseInt(inactif);
        } catch (Exception e) {
            this.Inactif = 0;
        }
    }

    public void setInactif(int inactif) {
        this.Inactif = inactif;
    }

    public String getIdentityImage() {
        return this.identityImage;
    }

    public void setIdentityImage(String newIdentityImage) {
        this.identityImage = newIdentityImage;
    }

    public String getIdentityImageHash() {
        return this.identityImageHash;
    }

    public void setIdentityImageHash(String newIdentityImageHash) {
        this.identityImageHash = newIdentityImageHash;
    }

    public String getProfession() {
        return this.profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public Long getIdSalarieServeur() {
        return this.idSalarieServeur;
    }

    public void setIdSalarieServeur(Long idSalarieServeur) {
         this.idSalarieServeur = idSalarieServeur;
    }

    /**
     * Local identifier, which getFromJson never sets; it stays null until setId is called.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdSecteurServeur() {
        return idSecteurServeur;
    }

    public void setIdSecteurServeur(Long idSecteurServeur) {
        this.idSecteurServeur = idSecteurServeur;
    }

    public int getIdDome() {
        return idDome;
    }

    public void setIdDome(int idDome) {
        this.idDome = idDome;
    }

    public String getIdArcadFiche() {
        return idArcadFiche;
    }

    public void setIdArcadFiche(String idArcadFiche) {
        this.idArcadFiche = idArcadFiche;
    }
}
