/*
 * Stores service acts ("actes") in a local SQLite table and links them to plannings
 * (actes_planning_assn) and to forecast plans (actes_planprevi_assn). The database handle comes
 * from the shared DatabaseManager, so open() must run before any other method and close() releases
 * it afterwards. Writes take a ClassActes and match an existing row by clePrestat, or by code and
 * type, before updating or inserting. Reads join the acts table to both association tables and
 * return two computed flags, done and toBeDone, which cursorToActes copies onto each ClassActes
 * along with the stored columns.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette Class permet de côntroler la table des actes
 */

public class ClassActesDataSource {

    /**
     * Set by open() and used by every query and write, so it is null until open() has been called.
     */
    private SQLiteDatabase database;
    /**
     * Column alias that the join queries compute as 1 when a planning association row exists for
     * the act; cursorToActes reads it, and getAllActesRealises filters on it.
     */
    private static final String PSEUDO_COLUMN_DONE = "done";
    private static final String PSEUDO_COLUMN_TO_BE_DONE = "toBeDone";

    /**
     * Decides whether a not-yet-planned act is shown. An act already flagged toBeDone is always
     * kept. In intervention mode only the intervention's own activity passes. In mixed mode that
     * activity passes, and any other activity falls through to the employee's allowed-activities
     * check, which is also the only check in every other mode.
     */
    private static boolean shallBeSelected( ClassActes acte, List<ClassActivite> allowedActivitiesList, long idActiviteIntervention,
                                            @NonNull ClassActes.ModeAffichage modeAffichage) {
        // Compared with the intervention activity id and with each allowed activity's idServer,
        // not with its local id.
        long activiteId = acte.getIdActivite();
        if ( acte.getToBeDone() ) {
            // acte déjà prevu : pas de filtre sur l'activité
            return true;
        }
        switch( modeAffichage ) {
            case MODE_ACTE_INTERVENTION:
                return idActiviteIntervention == activiteId;
            // With no break or return after the if, a non-matching act in mixed mode falls through
            // to default and then to the allowed-list loop. Example: intervention activity 5, act
            // activity 7, allowed list holds idServer 7, so the result is true.
            case MODE_ACTE_MIXTE:
                if (idActiviteIntervention == activiteId) {
                    return true;
                }
            default:

        }
        // A null list rejects every act that reached this point, while an empty list gives the
        // same result through the loop.
        if (allowedActivitiesList == null ) {
            return false;
        }
        for( ClassActivite activite : allowedActivitiesList) {
            if (activite.getIdServer() == activiteId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must be called before any query, because every method here uses the database field.
     */
    public void open() throws SQLException
    {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }


    /**
     * Hands the close back to DatabaseManager rather than closing the handle directly, so the
     * database field still points to the same handle afterwards.
     */
    public void close()
    {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Merges an act received from outside: an act without a clePrestat is ignored, a known
     * clePrestat updates that row, an act with the same code and type but no key adopts the new
     * key, and anything else is inserted as a new row.
     */
    public void autocorrectInsert(ClassActes acte) {
        if ( acte == null || acte.getClePrestat() == null  ) {
            return;
        }
        ClassActes existActe = getActeByClePrestat(acte.getClePrestat());
        if ( existActe != null ) {
            updateByClePrestat( acte);
            return;
        }
        // un acte de même code et type sans clePrestat reçoit la clé de celui-ci
        ClassActes existCodeActe = getActeByCodeAndType(acte.getCode(), acte.getType());
        // If the code-and-type match already has a different clePrestat, it is left untouched and
        // a separate row is inserted.
        if (  existCodeActe != null && existCodeActe.getClePrestat() == null ) {
            // Borrowing the existing row's id makes updateById overwrite that row, which writes
            // the new clePrestat into it.
            acte.setId(existCodeActe.getId() );
            // Planning associations are repaired only when the update touched a row, so that their
            // code-only links pick up the new key.
            if ( updateById( acte ) ) {
                correctPlanningActeAssn( acte ) ;
            }
        } else {
            insertActe(acte);
        }
    }


    /**
     * Returns the insert or update result. A null clePrestat is still looked up, so whether it
     * matches depends on how the null is written into the query text.
     */
    public boolean insertOrReplace(ClassActes acte) {
        if (acte == null)  return false;
        ClassActes rep = getActeByClePrestat( acte.getClePrestat());
        boolean ret;
        if (rep == null) {
            ret = insertActe( acte);
        } else {
            ret = updateByClePrestat( acte);
        }
        return ret;
    }

    //Création de la prestations
    public boolean insertActe( ClassActes acte) {
        // The same six columns are written by insertActe, updateById and updateByClePrestat, so a
        // new column has to be added in all three.
        ContentValues args = new ContentValues();
        args.put("clePrestat", acte.getClePrestat());
        args.put("code", acte.getCode());
        args.put("libelle", acte.getLibelle());
        args.put("type", acte.getType());
        args.put("estSupprime", acte.getEstSupprime());
        args.put("activiteId", acte.getIdActivite());
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so only a real
        // insert gives true.
        return (database.insert("actes", null, args) > 0);
    }

    /**
     * Matches on the local id already set on the act and reports true only if at least one row
     * changed.
     */
    private boolean updateById( ClassActes acte) {
        ContentValues args = new ContentValues();
        args.put("clePrestat", acte.getClePrestat());
        args.put("code", acte.getCode());
        args.put("libelle", acte.getLibelle());
        args.put("type", acte.getType());
        args.put("estSupprime", acte.getEstSupprime());
        args.put("activiteId", acte.getIdActivite());
        return database.update("actes", args, "id= ? ", new String[] {String.valueOf(acte.getId() ) } ) > 0;
    }

    public boolean updateByClePrestat(ClassActes acte) {
        ContentValues args = new ContentValues();
        args.put("clePrestat", acte.getClePrestat());
        args.put("code", acte.getCode());
        args.put("libelle", acte.getLibelle());
        args.put("type", acte.getType());
        args.put("estSupprime", acte.getEstSupprime());
        args.put("activiteId", acte.getIdActivite());
        // The key is written straight into the where text, and the result is true when one or more
        // rows changed.
        return database.update("actes", args,
                "clePrestat= '"
                        + acte.getClePrestat() + "' ", null) > 0;
    }

    /**
     * Returns only the first matching row, or null when none match.
     */
    private ClassActes getActeByClePrestat( Long clePrestat) {
        ClassActes acte = null;
        Cursor cursor = database.query("actes",
                Table_Actes.ALL_COLUMNS, "clePrestat= '"
                        + clePrestat + "' ", null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            acte = cursorToActes(cursor);
        }
        cursor.close();
        return acte;
    }

    private ClassActes getActeByCodeAndType( String codeActe, String type) {
        // A null or empty code returns null without a query, so autocorrectInsert then inserts a
        // new row.
        if ( TextUtils.isEmpty( codeActe)) {
            return null;
        }
        ClassActes acte = null;
        Cursor cursor = database.query("actes",
                Table_Actes.ALL_COLUMNS, "code= ? and type = ? ",
                new String[] {codeActe, type}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            acte = cursorToActes(cursor);
        }
        cursor.close();
        return acte;
    }


    //Retourne les actes de type 1 non prévus, filtrés selon l'activité et le mode d'affichage
    public List<ClassActes> getAllActesNonPrevu(long clePlanPrevi, String clePlanPlanningAppliExt,
                                                List<ClassActivite> activitesSalarie,
                                                ClassActes.ModeAffichage modeAffichage , long idActivite) {
        List<ClassActes> actes = new ArrayList<>();
        // The only ? in this query sits in the first join, so the single selection argument binds
        // clePlanPlanningAppliExt, and clePlanPrevi is written into the text as a number.
        String table = "actes a " +
                " LEFT JOIN actes_planning_assn apla  ON (  a.clePrestat = apla.clePrestat AND apla.clePlanPlanningAppliExt =  ? )" +
                " LEFT JOIN actes_planprevi_assn appa  ON (  a.clePrestat = appa.clePrestat AND appa.cleplanprevi = " + clePlanPrevi + ")";
        // toBeDone here is the computed alias, so acts already linked to this forecast plan are
        // left out before shallBeSelected runs.
        String selection =
                "type = 1 AND "
                        + "toBeDone = 0 AND estSupprime = 0 ";
        // Each column is aliased back to its plain name, because cursorToActes looks columns up by
        // name.
        final String [] COLUMNS_TO_RETURN = new String []{
                "a.code as code",
                "a.clePrestat as clePrestat",
                "a.id as id",
                "a.libelle as libelle",
                "a.type as type",
                "a.estSupprime as estSupprime",
                "a.activiteId as activiteId",
                "apla.id IS NOT NULL as done",
                "appa.id IS NOT NULL as toBeDone" };
        String orderBy = "code asc ";
        Cursor cursor = database.query(table,
                COLUMNS_TO_RETURN,  // columns to return
                selection, new String[] {String.valueOf(clePlanPlanningAppliExt)}, null, null, orderBy);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            ClassActes acte = cursorToActes(cursor);
            // Activity filtering happens in Java after the query, so the cursor still scans every
            // matching act.
            if (shallBeSelected( acte, activitesSalarie, idActivite, modeAffichage)) {
                actes.add(acte);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return actes;
    }

    /**
     * Returns the active acts of type 1 that are linked to the given forecast plan, with done
     * showing whether each one is also linked to the planning.
     */
    public List<ClassActes> getAllActesPrevus(long clePlanPrevi, String clePlanPlanningAppliExt) {
        List<ClassActes> actes = new ArrayList<>();
        // The INNER JOIN keeps only acts with a forecast-plan association, which is why toBeDone
        // can be the constant 1.
        String table = "actes a " +
                " LEFT JOIN actes_planning_assn apla  ON (  a.clePrestat = apla.clePrestat AND apla.clePlanPlanningAppliExt =  ? )" +
                " INNER JOIN actes_planprevi_assn appa  ON (  a.clePrestat = appa.clePrestat AND appa.cleplanprevi = " + clePlanPrevi + ")";
        String selection =
                 "type = 1 AND "
                         + "estSupprime = 0 ";
        final String [] COLUMNS_TO_RETURN = new String []{
                "a.code as code",
                "a.clePrestat as clePrestat",
                "a.id as id",
                "a.libelle as libelle",
                "a.type as type",
                "a.estSupprime as estSupprime",
                "a.activiteId as activiteId",
                "apla.id IS NOT NULL as done",
                "1 as toBeDone" };
        String orderBy = "code asc";
        Cursor cursor = database.query(table,
                COLUMNS_TO_RETURN,  // columns to return
                selection, new String[] {String.valueOf(clePlanPlanningAppliExt)}, null, null, orderBy);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            ClassActes acte = cursorToActes(cursor);
            actes.add(acte);
            cursor.moveToNext();
        }
        cursor.close();
        return actes;
    }

    public List<ClassActes> getAllActes(long clePlanPrevi, String clePlanPlanningAppliExt) {
        List<ClassActes> actes = new ArrayList<>();
        // Same joins as getAllActesNonPrevu, but neither the deletion flag nor the two flags
        // filter the rows, so deleted acts and acts in every state are returned.
        String table = "actes a " +
                " LEFT JOIN actes_planning_assn apla  ON (  a.clePrestat = apla.clePrestat AND apla.clePlanPlanningAppliExt =  ? )" +
                " LEFT JOIN actes_planprevi_assn appa  ON (  a.clePrestat = appa.clePrestat AND appa.cleplanprevi = " + clePlanPrevi + ")";
        String selection =
                "type = 1";
        final String [] COLUMNS_TO_RETURN = new String []{
                "a.clePrestat as clePrestat",
                "a.code as code",
                "a.id as id",
                "a.libelle as libelle",
                "a.type as type",
                "a.estSupprime as estSupprime",
                "a.activiteId as activiteId",
                "apla.id IS NOT NULL as done",
                "appa.id IS NOT NULL as toBeDone" };

        String orderBy = "a.code asc ";
        Cursor cursor = database.query(table,
                COLUMNS_TO_RETURN,  // columns to return
                selection, new String[] {String.valueOf(clePlanPlanningAppliExt)}, null, null, orderBy);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            ClassActes acte = cursorToActes(cursor);
            actes.add(acte);
            cursor.moveToNext();
        }
        cursor.close();
        return actes;
    }

    /**
     *  retourne uniquement les actes réalisés, associés au planning */
    public List<ClassActes> getAllActesRealises(long clePlanPrevi, String clePlanPlanningAppliExt) {
        // Uses the same joins as the other list queries, with no ordering clause, so the row order
        // is whatever SQLite produces.
        List<ClassActes> actes = new ArrayList<>();
        String table = "actes a " +
                " LEFT JOIN actes_planning_assn apla  ON (  a.clePrestat = apla.clePrestat AND apla.clePlanPlanningAppliExt =  ? )" +
                " LEFT JOIN actes_planprevi_assn appa  ON (  a.clePrestat = appa.clePrestat AND appa.cleplanprevi = " + clePlanPrevi + ")";
        // SQLite lets the where clause refer to the done alias from the column list, so only acts
        // linked to this planning are kept.
        String selection =
                "type = 1 AND "
                        + PSEUDO_COLUMN_DONE  + " = 1 AND "
                        + "estSupprime = 0";
        final String [] COLUMNS_TO_RETURN = new String []{
                "a.code as code",
                "a.clePrestat as clePrestat",
                "a.id as id",
                "a.libelle as libelle",
                "a.type as type",
                "a.estSupprime as estSupprime",
                "a.activiteId as activiteId",
                "apla.id IS NOT NULL as done",
                "appa.id IS NOT NULL as toBeDone" };
        Cursor cursor = database.query(table,
                COLUMNS_TO_RETURN,  // columns to return
                selection, new String[] {String.valueOf(clePlanPlanningAppliExt)}, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            ClassActes acte = cursorToActes(cursor);
            actes.add(acte);
            cursor.moveToNext();
        }
        cursor.close();
        return actes;
    }


    //Fonction qui associe les prestation et les planning
    //Retourne true si ok/false si ko
    public boolean associatePlanning(Long clePrestat, String codeActe, String clePlanPlanningAppliExt){

        // Stores both the key and the act code, so that correctPlanningActeAssn can later find
        // rows that have a code but no key.
        ContentValues args = new ContentValues();
        args.put("clePrestat", clePrestat);
        args.put("id_actes", codeActe);
        args.put("clePlanPlanningAppliExt", clePlanPlanningAppliExt);
        // True when the insert returned a row id; a failed insert returns -1.
        return (database.insert("actes_planning_assn", null, args) > 0);
    }

    //Fonction qui dissocie les prestation et les planning
    public void unAssociatePlanning(Long clePrestat, String clePlanPlanningAppliExt){
        // Removes every link between this act and this planning; nothing happens when none exists.
        database.delete("actes_planning_assn",
                "clePrestat= ?  AND " +
                "clePlanPlanningAppliExt= ?",
                new String[]{String.valueOf(clePrestat), clePlanPlanningAppliExt});
    }
    /**
     * Empties both association tables while leaving the acts table as it is.
     */
    public void deleteAllActesAssociations(){
        database.delete("actes_planprevi_assn",null,null);
        database.delete("actes_planning_assn",null,null);
    }

    /**
     * Fonction qui supprime tous les actes et leurs associations
     */
    public void deleteAll()
    {
       database.delete("actes", null, null);
       // The acts are deleted first and their associations afterwards, because deleteAll also
       // calls deleteAllActesAssociations.
       deleteAllActesAssociations();
    }

    /** purge des actes_planning_assn
     *  n'existant pas dans la table planning
     *
     * @return le nombre de ligne effacée
     */
    public int purgeActesPlanning() {
        String table = "actes_planning_assn";
        // Deletes association rows whose planning key no longer appears in the planning table and
        // returns how many rows were removed.
        String where = "clePlanPlanningAppliExt not in " +
                        "(SELECT DISTINCT ClePlanPlanningAppliExt"
                        + " FROM planning)";
        return database.delete(table, where, null);
    }

    /** purge des actes_planprevi_assn
     *  n'existant pas dans la table plan_previ
     *
     * @return le nombre de ligne effacée
     */
    public int purgeActesPlanPrevi() {
        // Same purge for forecast-plan associations, checked against the keys in plan_previ.
        String table = "actes_planprevi_assn";
        String where = "cleplanprevi not in " +
                "(SELECT DISTINCT ClePlanPrevi"
                + " FROM plan_previ)";
        return database.delete(table, where, null);
    }


    // pré coche automatiquement les actes associés à la partie planification de cette intervention
    public void precocherActes(ClassPlanning planning) {
        if ( planning == null) {
            return;
        }
        String clePlanPlanningAppliExt = planning.getClePlanPlanningAppliExt();
        long clePlanPrevi = planning.getClePlanPrevi();
        long id = planning.getId();
        // A missing planning key, or a negative forecast key or id, leaves the associations as
        // they are.
        if ( clePlanPlanningAppliExt == null || clePlanPrevi < 0 || id < 0 ) {
            return;
        }
        // Every act forecast for this plan is linked to the planning, including acts that are
        // already linked.
        List<ClassActes> listeActes = getAllActesPrevus( clePlanPrevi, clePlanPlanningAppliExt);
        for ( ClassActes acte : listeActes) {
            associatePlanning( acte.getClePrestat(), acte.getCode(), clePlanPlanningAppliExt);
        }
    }

    // renseigne la clePrestat des associations planning de cet acte qui n'en ont pas
    private void correctPlanningActeAssn( ClassActes acte) {
        Log.v("etchetag", "correctPlanningActeAssn set acte " + acte.getCode() + " with key " + acte.getClePrestat() );
        ContentValues cv = new ContentValues();
        cv.put( "clePrestat", acte.getClePrestat() );
        cv.put( "id_actes", acte.getCode() );
        // Only rows with this code and a null clePrestat are changed. id_actes is written with the
        // same code again, so just the key actually changes.
        database.update("actes_planning_assn", cv,
                "id_actes = ? " + " AND "
                        + "clePrestat is null",
                 new String []{ String.valueOf( acte.getCode() )} );
    }

    /**
     * Builds a ClassActes from the current cursor row and leaves any field whose column holds NULL
     * at the object's default value.
     */
    private ClassActes cursorToActes(Cursor cursor) {
        ClassActes actes = new ClassActes();

        // Each lookup is by column name. The non-guarded columns (id, code, clePrestat, libelle,
        // type, estSupprime, activiteId) have to be in every projection passed here.
        int idId = cursor.getColumnIndex( "id");
        int idCode = cursor.getColumnIndex( "code");
        int idClePrestat = cursor.getColumnIndex( "clePrestat");
        int idLibelle = cursor.getColumnIndex( "libelle");
        int idType= cursor.getColumnIndex( "type");
        // getColumnIndex returns -1 when a projection lacks the computed flags, and the checks
        // below skip the flags in that case.
        int idDone  = cursor.getColumnIndex( PSEUDO_COLUMN_DONE );
        int idToBeDone  = cursor.getColumnIndex( PSEUDO_COLUMN_TO_BE_DONE );
        int idEstSupprime  = cursor.getColumnIndex( "estSupprime" );
        int idActiviteId  = cursor.getColumnIndex( "activiteId" );

        if (!cursor.isNull(idId)) {
            actes.setId(cursor.getLong(idId));
        }
        if (!cursor.isNull(idClePrestat)) {
            actes.setClePrestat( cursor.getLong(idClePrestat));
        }
        if (!cursor.isNull(idCode)) {
            actes.setCode(cursor.getString(idCode));
        }
        if (!cursor.isNull(idLibelle)) {
            actes.setLibelle(cursor.getString(idLibelle));
        }
        if (!cursor.isNull(idType)) {
            actes.setType(cursor.getString(idType));
        }
        if ( idDone >= 0 && !cursor.isNull(idDone)) {
            actes.setDone( cursor.getInt(idDone) );
        }
        if ( idToBeDone >= 0 && !cursor.isNull(idToBeDone)) {
            actes.setToBeDone(cursor.getInt(idToBeDone));
        }
        if ( !cursor.isNull(idEstSupprime) ) {
            actes.setEstSupprime( cursor.getInt( idEstSupprime ) );
        }
        if (!cursor.isNull(idActiviteId)) {
            actes.setIdActivite( cursor.getLong( idActiviteId ) );
        }

        return actes;
    }
}
