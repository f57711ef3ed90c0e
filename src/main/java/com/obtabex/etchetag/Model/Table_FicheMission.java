/*
 * Defines the fiche_mission table, with twenty columns keyed by a unique CleFicheMission text,
 * plus indexes on CleUsager and CleFicheMission. onCreate builds the table and both indexes.
 * onUpgrade builds everything when the old version is below 15. Otherwise it adds columns in steps
 * gated at versions 29, 30, 32, 44 and 51, each ALTER in its own try block, and then calls
 * createIndex, which builds the indexes only for versions below 25.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_FicheMission {

    public static final String TABLE_NAME = "fiche_mission";

    /**
     * Any database older than version 15 has no fiche_mission table, so onUpgrade creates it in
     * full instead of altering it.
     */
    public static final int VERSION_WHEN_CREATED = 15;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_CLE_FICHE_MISSION = "CleFicheMission";
    /**
     * Each row must supply a CleFicheMission that is present and distinct; inserting a duplicate
     * key fails.
     */
    public static final String COLUMN_CLE_FICHE_MISSION_TYPE = "text unique not null";

    public static final String COLUMN_CLE_USAGER = "CleUsager";
    public static final String COLUMN_CLE_USAGER_TYPE = "text";

    public static final String COLUMN_EMAIL = "Email";
    public static final String COLUMN_EMAIL_TYPE = "text";

    public static final String COLUMN_DATE_NAISSANCE = "DateNaissance";
    /**
     * The date of birth is stored as text here, so values keep whatever string form they were
     * written in.
     */
    public static final String COLUMN_DATE_NAISSANCE_TYPE = "text";

    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_DESCRIPTION_TYPE = "text";

    public static final String COLUMN_TYPE_LOGEMENT = "TypeLogement";
    public static final String COLUMN_TYPE_LOGEMENT_TYPE = "text";

    public static final String COLUMN_TRANSPORT = "Transport";
    public static final String COLUMN_TRANSPORT_TYPE = "text";

    public static final String COLUMN_ARRET = "Arret";
    public static final String COLUMN_ARRET_TYPE = "text";

    public static final String COLUMN_ACCESSIBILITE = "Accessibilite";
    public static final String COLUMN_ACCESSIBILITE_TYPE = "text";

    public static final String COLUMN_MODE_VIE = "ModeVie";
    public static final String COLUMN_MODE_VIE_TYPE = "text";

    public static final String COLUMN_MEDECIN_TRAITANT = "MedecinTraitant";
    public static final String COLUMN_MEDECIN_TRAITANT_TYPE = "text";

    /**
     * The same name string is used in the CREATE statement and in the version-29 ALTER, so both
     * paths produce the same column.
     */
    public static final String COLUMN_PRESENCE_ANIMAUX = "PrensenceAnimaux";
    public static final String COLUMN_PRESENCE_ANIMAUX_TPYE = "text";

    public static final String COLUMN_SITUATION_FAMILIALE = "SituationFamiliale";
    public static final String COLUMN_SITUATION_FAMILIALE_TYPE = "text";

    public static final String COLUMN_TYPE_USAGER = "TypeUsager";
    public static final String COLUMN_TYPE_USAGER_TYPE = "text";

    public static final String COLUMN_OBJECTIF = "Objectif";
    public static final String COLUMN_OBJECTIF_TYPE = "text";

    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    /**
     * Rows inserted without estSupprime get 0.
     */
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer default 0";

    public static final String COLUMN_DATE_EVALUATION = "dateEvaluation";
    public static final String COLUMN_DATE_EVALUATION_TYPE = "text";

    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

    public static final String COLUMN_PARAMETRE_LIBRE = "parametreLibre";
    public static final String COLUMN_PARAMETRE_LIBRE_TYPE = "text";

    /**
     * The order matches the CREATE statement, so this array can be passed as a query projection.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_CLE_FICHE_MISSION,
            COLUMN_CLE_USAGER,
            COLUMN_EMAIL,
            COLUMN_DATE_NAISSANCE,
            COLUMN_DESCRIPTION,
            COLUMN_TYPE_LOGEMENT,
            COLUMN_TRANSPORT,
            COLUMN_ARRET,
            COLUMN_ACCESSIBILITE,
            COLUMN_MODE_VIE,
            COLUMN_MEDECIN_TRAITANT,
            COLUMN_PRESENCE_ANIMAUX,
            COLUMN_SITUATION_FAMILIALE,
            COLUMN_TYPE_USAGER,
            COLUMN_OBJECTIF,
            COLUMN_EST_SUPPRIME,
            COLUMN_DATE_EVALUATION,
            COLUMN_ID_USAGER_SERVEUR,
            COLUMN_PARAMETRE_LIBRE
    };

    public static final String INDEX_CLE_USAGER = "index_cleusager";
    public static final String INDEX_CLE_FICHE_MISSION = "index_fiche_mission_clefichemission";


    /**
     * The CREATE statement already holds every column that the later ALTER steps add, so a fresh
     * database needs none of them.
     */
    static String DATABASE_FICHE_MISSION_CREATE = "create table " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_CLE_FICHE_MISSION +" " + COLUMN_CLE_FICHE_MISSION_TYPE +
            ", " + COLUMN_CLE_USAGER+ " " + COLUMN_CLE_USAGER_TYPE +
            ", " + COLUMN_EMAIL+ " " + COLUMN_EMAIL_TYPE +
            ", " + COLUMN_DATE_NAISSANCE+ " " + COLUMN_DATE_NAISSANCE_TYPE +
            ", " + COLUMN_DESCRIPTION+ " " + COLUMN_DESCRIPTION_TYPE +
            ", " + COLUMN_TYPE_LOGEMENT+ " " + COLUMN_TYPE_LOGEMENT_TYPE +
            ", " + COLUMN_TRANSPORT+ " " + COLUMN_TRANSPORT_TYPE +
            ", " + COLUMN_ARRET+ " " + COLUMN_ARRET_TYPE +
            ", " + COLUMN_ACCESSIBILITE+ " " + COLUMN_ACCESSIBILITE_TYPE +
            ", " + COLUMN_MODE_VIE+ " " + COLUMN_MODE_VIE_TYPE +
            ", " + COLUMN_MEDECIN_TRAITANT+ " " + COLUMN_MEDECIN_TRAITANT_TYPE +
            ", " + COLUMN_PRESENCE_ANIMAUX+ " " + COLUMN_PRESENCE_ANIMAUX_TPYE +
            ", " + COLUMN_SITUATION_FAMILIALE+ " " + COLUMN_SITUATION_FAMILIALE_TYPE +
            ", " + COLUMN_TYPE_USAGER+ " " + COLUMN_TYPE_USAGER_TYPE +
            ", " + COLUMN_OBJECTIF+ " " + COLUMN_OBJECTIF_TYPE +
            ", " + COLUMN_EST_SUPPRIME+ " " + COLUMN_EST_SUPPRIME_TYPE +
            "," + COLUMN_DATE_EVALUATION+ " " + COLUMN_DATE_EVALUATION_TYPE +
            ", " + COLUMN_ID_USAGER_SERVEUR +" " + COLUMN_ID_USAGER_SERVEUR_TYPE +
            ", " + COLUMN_PARAMETRE_LIBRE +" " + COLUMN_PARAMETRE_LIBRE_TYPE +
            " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FICHE_MISSION_CREATE);
        // Passing 0 meets createIndex's "below 25" test, so a new table always gets both indexes.
        createIndex(database, 0);
    }

    /**
     * The early return after onCreate keeps the ALTER steps from adding columns that the CREATE
     * statement already made.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        // Worked example: an old version of 20 runs all five column steps and then builds the
        // indexes, since 20 is below 25; an old version of 31 runs only the steps for 32, 44 and
        // 51 and builds no index.
        if (oldVersion < 29) {
            // Each column has its own try block, so if one ALTER fails, for example because the
            // column exists, the other two are still attempted.
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PRESENCE_ANIMAUX + " text");
            }
            catch (Exception e) {Log.e("etchetag", "fiche_missiononUpgrade: " + e.getMessage());}
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SITUATION_FAMILIALE + " text");
            }
            catch (Exception e) { Log.e("etchetag", "fiche_mission onUpgrade: " + e.getMessage());}
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE_USAGER + " text");
            }
            catch (Exception e) { Log.e("etchetag", "fiche_mission onUpgrade: " + e.getMessage());}
        }
        if (oldVersion < 30) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_OBJECTIF + " text");
            }
            catch (Exception e) { Log.e("etchetag", "fiche_mission onUpgrade " + e.getMessage());}
        }
        // SQLite fills the default into existing rows when it adds a column with a default, so
        // rows that already exist read estSupprime as 0 after this step.
        if (oldVersion < 32) {
            try {
                db.execSQL(
                        "ALTER TABLE " + TABLE_NAME
                                + " ADD COLUMN " + COLUMN_EST_SUPPRIME + " integer default 0"
                );
            } catch (Exception e) {
                Log.e("etchetag", "fiche_mission onUpgrade " + e.getMessage());
            }

            try {
                db.execSQL(
                        "ALTER TABLE " + TABLE_NAME
                                + " ADD COLUMN " + COLUMN_DATE_EVALUATION + " text"
                );
            } catch (Exception e) {
                Log.e("etchetag", "fiche_mission onUpgrade " + e.getMessage());
            }

        }
        // Worked example: an old version of 40 gets idUsagerServeur here and parametreLibre in the
        // next step.
        if (oldVersion < 44) {
            try {
                db.execSQL(
                        "ALTER TABLE " + TABLE_NAME
                                + " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " integer"
                );
            } catch (Exception e) {
                Log.e("etchetag", "fiche_mission onUpgrade " + e.getMessage());
            }
        }
        if (oldVersion < 51) {
            try {
                db.execSQL(
                        "ALTER TABLE " + TABLE_NAME
                                + " ADD COLUMN " + COLUMN_PARAMETRE_LIBRE + " text"
                );
            } catch (Exception e) {
                Log.e("etchetag", "fiche_mission onUpgrade " + e.getMessage());
            }
        }

        // createIndex runs after every ALTER step; with an old version from 15 to 24 it builds
        // both indexes.
        createIndex(db, oldVersion);
    }


    /**
     * Acts only when oldVersion is below 25. "IF NOT EXISTS" lets a repeated call succeed when an
     * index is already present.
     */
    private static void createIndex(SQLiteDatabase db, int oldVersion ) {
        if (oldVersion < 25) {
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_USAGER + " ON " + TABLE_NAME + "(" + COLUMN_CLE_USAGER + ")";
                db.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", " Can't create index " + INDEX_CLE_USAGER);
            }

            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_FICHE_MISSION + " ON " + TABLE_NAME + "(" + COLUMN_CLE_FICHE_MISSION + ")";
                db.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", " Can't create index " + INDEX_CLE_FICHE_MISSION);
            }
        }

    }

}
