/*
 * Reads and writes rows of the SQLite "agence" table through a handle obtained from the
 * DatabaseManager singleton. open() must run before any other method, since each of them uses the
 * database field that only open() sets, and close() gives the handle back through the same
 * manager. insertOrUpdate maps each ClassAgence property to a column and replaces a conflicting
 * row. The two readers query the table, one of them joined with parameters, and turn the first row
 * into an object with cursorToAgence. updateUrlClientForCodeService and deleteAll change rows in
 * place and return how many rows were affected.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

public class ClassAgenceDataSource {

    /**
     * Set only by open(). Every query method dereferences it, so calling one before open() throws
     * a NullPointerException.
     */
    private SQLiteDatabase database;

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Closes through the manager, not on the field. The field keeps its old reference afterwards,
     * so call open() again before further use.
     */
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Builds one ContentValues with a column per property and writes it with CONFLICT_REPLACE.
     * When the row collides with an existing one on a unique or primary key, SQLite deletes the
     * old row and inserts this one, so old values are replaced rather than merged. The result is
     * the new row id, or -1 when the insert fails, and it is also stored on the object.
     */
    public long insertOrUpdate(ClassAgence classAgence){

        ContentValues args = new ContentValues();
        args.put("codeService", classAgence.getCodeService());
        args.put("nom", classAgence.getNom());
        args.put("complementNom", classAgence.getComplementNom());
        args.put("adresse1", classAgence.getAdresse1());
        args.put("adresse2", classAgence.getAdresse2());
        args.put("codePostal", classAgence.getCodePostal());
        args.put("ville", classAgence.getVille());
        args.put("telephone", classAgence.getTelephone());
        args.put("fax", classAgence.getFax());
        args.put("nomResponsable", classAgence.getNomResponsable());
        args.put("mail", classAgence.getMail());
        args.put("mailComm", classAgence.getMailComm());
        args.put("userClient", classAgence.getUserClient());
        args.put("passwordClient", classAgence.getPasswordClient());
        args.put("userBaseTechnique", classAgence.getUserBaseTechnique());
        args.put("passwordBaseTechnique", classAgence.getPasswordBaseTechnique());
        args.put("codeClient", classAgence.getCodeClient());
        args.put("urlClient", classAgence.getUrlClient());
        args.put("urlBaseTechnique", classAgence.getUrlBaseTechnique());
        // Booleans are put as Boolean, which SQLite stores as 1 or 0; cursorToAgence reads them
        // back with an == 1 test.
        args.put("multipleFicheMission", classAgence.isMultipleFicheMission());
        // Stores the enum's intValue, which cursorToAgence converts back with
        // MethodeGestionComplement.getFromInt. A null getMethodGestionComplement() throws here.
        args.put("methode_gestion_complement", classAgence.getMethodGestionComplement().intValue);
        args.put("isDome", classAgence.isDome());
        args.put("urlDome", classAgence.getUrlDome());
        args.put("activation_tache", classAgence.isActivationTaches());
        args.put("launch_at_home", classAgence.isLaunchAtHome());
        args.put("type_dossier_soins", classAgence.getTypeDossierSoins());

        // A missing time zone is written as an explicit NULL, so time_zone is part of every write
        // and a replaced row never keeps an older value.
        if (classAgence.getTimeZone() != null)
            args.put("time_zone", classAgence.getTimeZone());
        else
            args.putNull("time_zone");

        long id = database.insertWithOnConflict("agence", null, args,
                SQLiteDatabase.CONFLICT_REPLACE);
        // setId receives the raw result, so after a failed insert the object holds -1.
        classAgence.setId(id);
        return id;
    }

    /**
     * Sets urlClient on every row whose codeService equals the given code and returns the number
     * of rows changed. A null code returns 0 without touching the database. A null url clears the
     * column.
     */
    public int updateUrlClientForCodeService(String codeService, String url) {
        if (codeService == null) return 0;

        String table = "agence";
        String whereClause = "codeService = ?";
        String[] whereArgs = new String[] {codeService};

        ContentValues values = new ContentValues();

        if (url != null)
            values.put("urlClient", url);
        else
            values.putNull("urlClient");

        return database.update(table, values, whereClause, whereArgs);
    }

    public int deleteAll(){
        // A null whereClause deletes every row in the table; the return value is the count of rows
        // deleted.
        return database.delete("agence", null, null);
    }


    /**
     * Returns the agence row whose codeService matches parameters.code_service, or null when there
     * is none. The column list is passed through StringUtility.prefixDatabaseColumns with the same
     * alias that the join uses.
     */
    public @Nullable
    ClassAgence getMyAgence() {
        String[] columns = Table_Agence.ALL_COLUMNS;
        columns = StringUtility.prefixDatabaseColumns(columns, "agence");
        // This is an inner join, so an agence row appears only when parameters has a row with an
        // equal code_service. An empty parameters table therefore gives null.
        String tables = "agence agence inner join parameters param on agence.codeService = param.code_service";
        Cursor cursor = database.query(tables, columns, null, null, null,null,null);

        ClassAgence agence = null;
        // moveToFirst returns false on an empty result. Only the first row is converted, and any
        // further matches are ignored.
        if (cursor.moveToFirst()) {
            if (!cursor.isAfterLast())
                agence = cursorToAgence(cursor);
        }
        cursor.close();

        return agence;
    }

    /**
     * Looks up an agence by codeService directly, without the parameters join. It returns null for
     * a null code or when no row matches.
     */
    public ClassAgence getAgenceByCodeService(String codeService) {
        if (codeService == null) return null;

        String table = "agence";
        String[] columns = Table_Agence.ALL_COLUMNS;
        String whereClause = "codeService = ? ";
        String[] whereArgs = new String[] {codeService};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query(table, columns, whereClause, whereArgs, groupBy, having, orderBy);
        // On an empty result the cursor ends up after the last row, so the loop body never runs
        // and null is returned.
        cursor.moveToFirst();
        ClassAgence agence = null;

        // The unconditional break makes this loop read at most one row.
        while (!cursor.isAfterLast()) {
            agence = cursorToAgence(cursor);
            break;
        }
        cursor.close();

        return agence;
    }

    /**
     * Builds a ClassAgence from the cursor's current row. Each column is found by name and its
     * property is set only when getColumnIndex finds it (index >= 0). A projection that lacks some
     * columns therefore leaves those properties at whatever the constructor gives them.
     */
    private ClassAgence cursorToAgence(Cursor cursor){
        ClassAgence agence = new ClassAgence();

        int idColumnIndex = cursor.getColumnIndex("id");
        int codeServiceColumnIndex = cursor.getColumnIndex("codeService");
        int nomColumnIndex = cursor.getColumnIndex("nom");
        int complementNomColumnIndex = cursor.getColumnIndex("complementNom");
        int adresse1ColumnIndex = cursor.getColumnIndex("adresse1");
        int adresse2ColumnIndex = cursor.getColumnIndex("adresse2");
        int codePostalColumnIndex = cursor.getColumnIndex("codePostal");
        int villeColumnIndex = cursor.getColumnIndex("ville");
        int telephoneColumnIndex = cursor.getColumnIndex("telephone");
        int faxColumnIndex = cursor.getColumnIndex("fax");
        int nomResponsableColumnIndex = cursor.getColumnIndex("nomResponsable");
        int mailColumnIndex = cursor.getColumnIndex("mail");
        int mailCommColumnIndex = cursor.getColumnIndex("mailComm");
        int userClientColumnIndex = cursor.getColumnIndex("userClient");
        int passwordClientColumnIndex = cursor.getColumnIndex("passwordClient");
        int userBaseTechniqueColumnIndex = cursor.getColumnIndex("userBaseTechnique");
        int passwordBaseTechniqueColumnIndex = cursor.getColumnIndex("passwordBaseTechnique");
        int codeClientColumnIndex = cursor.getColumnIndex("codeClient");
        int urlClientColumnIndex = cursor.getColumnIndex("urlClient");
        int urlBaseTechniqueColumnIndex = cursor.getColumnIndex("urlBaseTechnique");
        int methodeUtilisationComplementColumnIndex = cursor.getColumnIndex("methode_gestion_complement");
        int multipleFicheMissionColumnIndex = cursor.getColumnIndex("multipleFicheMission");

        int isDomeColumnIndex = cursor.getColumnIndex("isDome");
        int urlDomeColumnIndex = cursor.getColumnIndex("urlDome");
        int activationTacheColumnIndex = cursor.getColumnIndex("activation_tache");
        int launchAtHomeColumnIndex = cursor.getColumnIndex("launch_at_home");
        int typeDossierSoinsColumnIndex = cursor.getColumnIndex("type_dossier_soins");

        int timeZoneColumnIndex = cursor.getColumnIndex("time_zone");

        if (idColumnIndex >= 0)
            agence.setId(cursor.getLong(idColumnIndex));
        if (codeServiceColumnIndex >= 0)
            agence.setCodeService(cursor.getString(codeServiceColumnIndex));
        if (nomColumnIndex >= 0)
            agence.setNom(cursor.getString(nomColumnIndex));
        if (complementNomColumnIndex >= 0)
            agence.setComplementNom(cursor.getString(complementNomColumnIndex));
        if (adresse1ColumnIndex >= 0)
            agence.setAdresse1(cursor.getString(adresse1ColumnIndex));
        if (adresse2ColumnIndex >= 0)
            agence.setAdresse2(cursor.getString(adresse2ColumnIndex));
        if (codePostalColumnIndex >= 0)
            agence.setCodePostal(cursor.getString(codePostalColumnIndex));
        if (villeColumnIndex >= 0)
            agence.setVille(cursor.getString(villeColumnIndex));
        if (telephoneColumnIndex >= 0)
            agence.setTelephone(cursor.getString(telephoneColumnIndex));
        if (faxColumnIndex >= 0)
            agence.setFax(cursor.getString(faxColumnIndex));
        if (nomResponsableColumnIndex >= 0)
            agence.setNomResponsable(cursor.getString(nomResponsableColumnIndex));
        if (mailColumnIndex >= 0)
            agence.setMail(cursor.getString(mailColumnIndex));
        if (mailCommColumnIndex >= 0)
            agence.setMailComm(cursor.getString(mailCommColumnIndex));
        if (userClientColumnIndex >= 0)
            agence.setUserClient(cursor.getString(userClientColumnIndex));
        if (passwordClientColumnIndex >= 0)
            agence.setPasswordClient(cursor.getString(passwordClientColumnIndex));
        if (userBaseTechniqueColumnIndex >= 0)
            agence.setUserBaseTechnique(cursor.getString(userBaseTechniqueColumnIndex));
        if (passwordBaseTechniqueColumnIndex >= 0)
            agence.setPasswordBaseTechnique(cursor.getString(passwordBaseTechniqueColumnIndex));
        if (codeClientColumnIndex >= 0)
            agence.setCodeClient(cursor.getString(codeClientColumnIndex));
        if (urlClientColumnIndex >= 0)
            agence.setUrlClient(cursor.getString(urlClientColumnIndex));
        if (urlBaseTechniqueColumnIndex >= 0)
            agence.setUrlBaseTechnique(cursor.getString(urlBaseTechniqueColumnIndex));
        // Integer flags become true only for exactly 1; 0 and any other value give false. This
        // matches how insertOrUpdate stores booleans.
        if (multipleFicheMissionColumnIndex >= 0)
            agence.setMultipleFicheMission(cursor.getInt(multipleFicheMissionColumnIndex) == 1);
        if (methodeUtilisationComplementColumnIndex >= 0)
            agence.setMethodeGestionComplement(ClassAgence.MethodeGestionComplement.getFromInt(cursor.getInt(methodeUtilisationComplementColumnIndex)));
        if (isDomeColumnIndex >= 0)
            agence.setDome(cursor.getInt(isDomeColumnIndex) == 1);
        if (urlDomeColumnIndex >= 0)
            agence.setUrlDome(cursor.getString(urlDomeColumnIndex));
        if (activationTacheColumnIndex >= 0)
            agence.setActivationTaches(cursor.getInt(activationTacheColumnIndex) == 1);
        if (launchAtHomeColumnIndex >= 0)
            agence.setLaunchAtHome(cursor.getInt(launchAtHomeColumnIndex) == 1);
        if (timeZoneColumnIndex >= 0)
            agence.setTimeZone(cursor.getString(timeZoneColumnIndex));
        if (typeDossierSoinsColumnIndex >= 0)
            agence.setTypeDossierSoins(cursor.getInt(typeDossierSoinsColumnIndex));

        return agence;
    }
}
