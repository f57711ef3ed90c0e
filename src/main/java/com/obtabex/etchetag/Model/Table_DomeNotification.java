/*
 * Defines the domeNotification table, which has eight columns, as constants and a CREATE
 * statement. onCreate builds the table. onUpgrade builds it in full when the old version is below
 * 35. Otherwise it adds idUsagerServeur for versions below 45 and idDome for versions below 54,
 * each in its own try block, so a failure in one step does not stop the other.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

 public class Table_DomeNotification {

     public static final String TABLE_NAME = "domeNotification" ;

     public static final String COLUMN_ID = "id" ;
     public static final String COLUMN_ID_TYPE = "integer primary key autoincrement " ;

     public static final String COLUMN_CLE_USAGER = "cleUsager" ;
     public static final String COLUMN_CLE_USAGER_TYPE = "text " ;

     public static final String COLUMN_MOTIF = "motif" ;
     public static final String COLUMN_MOTIF_TYPE = " text " ;

     public static final String COLUMN_MODULE = "module" ;
     public static final String COLUMN_MODULE_TYPE = "integer " ;

     public static final String COLUMN_RECEIVE_TIMESTAMP = "receiveTimestamp" ;
     public static final String COLUMN_RECEIVE_TIMESTAMP_TYPE = "integer" ;

     public static final String COLUMN_READ_TIMESTAMP = "readTimestamp" ;
     public static final String COLUMN_READ_TIMESTAMP_TYPE = "integer" ;

     public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
     public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

     public static final String COLUMN_ID_DOME = "idDome";
     public static final String COLUMN_ID_DOME_TYPE = "integer";

     public static final String[] ALL_COLUMNS = {
             COLUMN_ID,
             COLUMN_CLE_USAGER,
             COLUMN_MOTIF,
             COLUMN_MODULE,
             COLUMN_RECEIVE_TIMESTAMP,
             COLUMN_READ_TIMESTAMP,
             COLUMN_ID_USAGER_SERVEUR,
             COLUMN_ID_DOME
             } ;

     /**
      * Any database older than this has no domeNotification table, so onUpgrade creates it instead
      * of altering it.
      */
     private static final int VERSION_WHEN_CREATED = 35 ;
     private static final String TABLE_CREATE =
             "CREATE TABLE " + TABLE_NAME + " (" +
                     COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
                     COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE + ", " +
                     COLUMN_MOTIF + " " + COLUMN_MOTIF_TYPE + ", " +
                     COLUMN_MODULE + " " + COLUMN_MODULE_TYPE + ", " +
                     COLUMN_RECEIVE_TIMESTAMP + " " + COLUMN_RECEIVE_TIMESTAMP_TYPE + ", " +
                     COLUMN_READ_TIMESTAMP + " " + COLUMN_READ_TIMESTAMP_TYPE + ", " +
                     COLUMN_ID_USAGER_SERVEUR +  " " + COLUMN_ID_USAGER_SERVEUR_TYPE + ", " +
                     COLUMN_ID_DOME +  " " + COLUMN_ID_DOME_TYPE +
                     ");";


     public static void onCreate(SQLiteDatabase database) {
         database.execSQL(TABLE_CREATE);
     }

     /**
      * The early return after onCreate is needed because the CREATE statement already holds
      * idUsagerServeur and idDome. Running the ALTER steps after it would add columns that already
      * exist.
      */
     public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {


         if (oldVersion < VERSION_WHEN_CREATED) {
             onCreate(database);
             return;
         }

         // Worked example: an old version of 40 runs both ALTER steps; 50 runs only the idDome
         // step; 54 or later runs neither.
         if (oldVersion < 45) {
             String lQuery = "ALTER TABLE " + TABLE_NAME +  " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " integer";
             try {
                 database.execSQL(lQuery);
             }
             catch (SQLException e) {
                 Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_ID_USAGER_SERVEUR);
             }

         }

         if (oldVersion < 54) {
             String lQuery = "ALTER TABLE " + TABLE_NAME +  " ADD COLUMN " + COLUMN_ID_DOME + " integer";
             try {
                 database.execSQL(lQuery);
             }
             catch (SQLException e) {
                 Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_ID_DOME);
             }

         }
     }
 }
