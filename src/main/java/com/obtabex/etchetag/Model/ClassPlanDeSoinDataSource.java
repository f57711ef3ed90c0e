package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

public class ClassPlanDeSoinDataSource {

    private SQLiteDatabase database;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long MAX_KEEP_DATA_DURATION_MS = 24L * 60L * 60L * 1000L;

    public ClassPlanDeSoinDataSource(){
        super();
    }

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * La methode s'assure de remplacer dans la base de donnée si un plane de soin existe déjà
     * alors ça remplace l'ancienne, sinon ça créé une nouvelle
     * @param cleUsager the usager's encryption key
     * @param idUsagerServeur l'id serveur de l'usager
     * @param planDeSoin le plan (html), can be null/empty
     * @return the rowid or -1 if failed.
     */
    public long insertOrUpdate(String cleUsager, Long idUsagerServeur, @Nullable String planDeSoin){

        // A null or empty plan is not stored, and -1 is returned, the same value as a failed
        // insert.
        if (TextUtils.isEmpty(planDeSoin)) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("cleUsager", cleUsager);
        // The read path decrypts this column with cleUsager, so the value written here must be in
        // the form StringUtility.aesDecryptData expects for that key.
        values.put("htmlValue", planDeSoin);
        values.put("dateCreation", DateUtility.getNowTimestampMs());
        values.put("idUsagerServeur", idUsagerServeur);

        // The later put wins, so dateCreation holds System.currentTimeMillis().
        // deleteOutOfDatePlanDeSoin compares it against DateUtility.getNowTimestampMs().
        values.put("dateCreation", System.currentTimeMillis());

        // retourne l'id d'une nouvelle ligne, où -1 si insertion à échoué
        return database.insertWithOnConflict("planDeSoin", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** chercher le plan de soins (html) dans la base de donnée
     *
     * @param idUsagerServeur id serveur de l'usager
     * @return html du plan
     */
    @Nullable
    public ClassPlanDeSoin getPlanDeSoinForUsager(Long idUsagerServeur){
        // A null, zero or negative server id returns null without querying.
        if (idUsagerServeur == null || idUsagerServeur <= 0){
            return null;
        }

        ClassPlanDeSoin planDeSoin = null;
        Cursor cursor = database.query(
                "planDeSoin",
                Table_PlanDeSoin.ALL_COLUMNS,
                "idUsagerServeur = ? ",
                new String[]{idUsagerServeur.toString()},
                null, null, null);

        // take the first result if any
        cursor.moveToFirst();
        // Only the first matching row is used. There is no ORDER BY, so with several rows SQLite
        // picks it.
        if (!cursor.isAfterLast()){
            planDeSoin = cursorToPlanDeSoin(cursor);
        }

        // always close cursor
        cursor.close();
        return planDeSoin;
    }

    // make sure to add column here
    private ClassPlanDeSoin cursorToPlanDeSoin(Cursor cursor){

        ClassPlanDeSoin data = new ClassPlanDeSoin();
        // récupérer l'index des colonnes requises
        int idId = cursor.getColumnIndex("id");
        int idCleUsager = cursor.getColumnIndex("cleUsager");
        int idDateModification = cursor.getColumnIndex("dateCreation");
        int idValue = cursor.getColumnIndex("htmlValue");
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");

        // si index trouvé extraire la donnée
        if (idId >= 0){
            data.setId(cursor.getLong(idId));
        }
        // The key is read before the value because decrypting the value needs it. If the column is
        // absent, null is passed as the key.
        String cleUsager = null;
        if (idCleUsager >= 0){
            cleUsager = cursor.getString(idCleUsager);
            data.setCleUsager(cleUsager);
        }

        if (idValue >= 0){
            String encryptedValue = cursor.getString(idValue);
            data.setValue(StringUtility.aesDecryptData(cleUsager, encryptedValue));
        }

        if (idDateModification >= 0){
            data.setDateModificationTimestamp(cursor.getLong(idDateModification));
        }
        if (idIdUsagerServeur >= 0){
            data.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur));
        }

        return data;
    }

    /**
     * supprime tous les plans de soin
     */
    public boolean deleteAll(){
        // Returns true only if at least one row was deleted. An empty table gives false.
        return database.delete("planDeSoin",null,null) > 0;
    }

    public int purgePlanDeSoin(){
        // supprime tous les Plans De Soin associés à des usagers qui ne sont plus dans DB
        // requête examine un à un les plans de soins et vérifie si l'usager associé est dans la base
        String subQuery = " SELECT pds.id FROM planDeSoin pds LEFT JOIN usager u ON pds.idUsagerServeur = u.idUsagerServeur WHERE u.id IS NULL ";

        String where = "id IN ( " + subQuery + " )";

        // Returns the number of rows deleted.
        return database.delete("planDeSoin", where, null);
    }

    /**
     * Cette methode enlève toutes les entrées de planDeSoin créées il y a plus de 24 heures
     * @return le nombre de rows effectés
     */
    public int deleteOutOfDatePlanDeSoin(){
        // Rows with dateCreation strictly below the cutoff are deleted. For example, now =
        // 100,000,000 gives a cutoff of 13,600,000, and a row at exactly 13,600,000 is kept.
        long oldestTimestamp = DateUtility.getNowTimestampMs() - MAX_KEEP_DATA_DURATION_MS;
        String table = "planDeSoin";
        String where = "dateCreation < ?";
        String[] whereArgs = {Long.toString(oldestTimestamp)};

        int nbReturned = database.delete(table, where, whereArgs);
        return nbReturned;
    }
}
