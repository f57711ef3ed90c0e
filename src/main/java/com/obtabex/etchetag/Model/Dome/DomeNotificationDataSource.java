/*
 * Reads and writes the domeNotification SQLite table through a database handle obtained from the
 * shared DatabaseManager. open must be called before any query method, since they all use the
 * database field it sets, and close hands the connection back to the manager. Notifications are
 * inserted with the current time as receive timestamp. Reading them back either maps whole rows
 * into DomeNotification objects or joins the usager table to build DomeNotificationResume rows
 * carrying a user name. Read state lives in readTimestamp: null means unread, and the count,
 * mark-all and mark-one methods all key on that.
 */
package com.obtabex.etchetag.Model.Dome;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.Table_DomeNotification;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DomeNotificationDataSource {

    /**
     * Null until open is called; the query methods dereference it directly.
     */
    private SQLiteDatabase database;

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Releases through the manager rather than closing the handle itself, so the field keeps its
     * reference after this call.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Returns the new row id, or -1 when the notification is null; SQLiteDatabase.insert also
     * returns -1 when the insert fails.
     */
    public long insert(DomeNotification domeNotification) {

        //On s'assure que la notification n'est pas nulle avant de tenter de l'insérer
        if(domeNotification == null)
            return -1;

        //On prépare la requête SQL
        ContentValues values = new ContentValues();
        values.put("cleUsager", domeNotification.getCleUsager());
        // The module is stored as its int value, so getModule must not return null here.
        values.put("module", domeNotification.getModule().intValue);
        values.put("motif", domeNotification.getMotif());
        // The receive time always comes from the current clock, whatever value the object already
        // holds.
        values.put("receiveTimestamp", DateUtility.getNowTimestamp());
        values.put("idDome", domeNotification.getIdDome());

        // Left out when null so the column stays null, which the rest of this class treats as
        // unread.
        if(domeNotification.getReadTimestamp() != null)
            values.put("readTimestamp", domeNotification.getReadTimestamp());

        // Si l'identifiant serveur de l'usager est connu, on l'ajoute
        if(domeNotification.getIdUsagerServeur() >= 0)
            values.put("idUsagerServeur", domeNotification.getIdUsagerServeur());

        //On exécute la requête SQL et on retourne l'ID de la nouvelle notification créée
        long insertId = database.insert("domeNotification", null, values);

        return insertId;
    }

    /**
     * Reads every row with no filter or ordering; on an empty table moveToFirst leaves the cursor
     * after the last row, so the list comes back empty.
     */
    public List<DomeNotification> getAllDomeNotification(){
        List<DomeNotification> results = new ArrayList<>();

        Cursor cursor = database.query("domeNotification", Table_DomeNotification.ALL_COLUMNS, null,
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DomeNotification currentlyAdded;
            currentlyAdded = cursorToDomeNotification(cursor);
            results.add(currentlyAdded);
            cursor.moveToNext();
        }
        // Assurez-vous de fermer le curseur
        cursor.close();
        return results;
    }

    public List<DomeNotificationResume> getAllDomeNotificationResumeWithUsagerKeywordAndNewFilter(String usagerKeyword, boolean showOnlyNew){
        List<DomeNotificationResume> results = new ArrayList<>();

        // The left join keeps notifications whose idUsagerServeur matches no usager, with Nom and
        // Prenom coming back null for them.
        String table = "domeNotification notif left join usager u on notif.idUsagerServeur = u.idUsagerServeur";
        // Notification columns are prefixed with notif so they are not ambiguous against
        // same-named usager columns in the join.
        List<String> notifCol_arr = new ArrayList<String>(Arrays.asList(
                StringUtility.prefixDatabaseColumns(Table_DomeNotification.ALL_COLUMNS, "notif")));

        //On doit aussi ajouter le nom/prénom de l'usager afin de pouvoir filter par usager
        notifCol_arr.add("u.Nom");
        notifCol_arr.add("u.Prenom");

        // toArray fills the sized array, giving the String[] column list the query call needs.
        String[] notifCol_fullarr = new String[notifCol_arr.size()];
        notifCol_fullarr = notifCol_arr.toArray(notifCol_fullarr);



        //Ce champs permet de filtrer les résultats
        String selection = null;
        String[] selectionArgs = null;
        //Si un texte de recherche a été spécifié, on ajoute un filtre sur l'usager de la notification
        if(!TextUtils.isEmpty(usagerKeyword)) {
            // The keyword is bound as arguments wrapped in %, so a keyword such as "ma" matches
            // any Nom or Prenom containing "ma" anywhere.
            selection = "(Nom LIKE ? OR Prenom LIKE ?)";
            selectionArgs = new String[] {"%"+usagerKeyword + "%", "%"+usagerKeyword+"%"};
        }
        //Si on veut afficher uniquement les nouveaux résultats, on ajoute le champs "readTimestamp null"
        //dans l'expression WHERE de la fonction query
        if(showOnlyNew) {
            // The parentheses around the name test keep the OR from absorbing the AND, so with
            // both filters the WHERE reads (Nom LIKE ? OR Prenom LIKE ?) AND readTimestamp IS
            // NULL.
            if(!TextUtils.isEmpty(selection)){
                //Si un premier selection a déjà été fait, on combine les deux
                selection += " AND readTimestamp IS NULL ";
            } else {
                selection = "readTimestamp IS NULL ";
            }
        }

        // Newest received notifications come first.
        String orderBy = "notif.receiveTimestamp DESC ";

        Cursor cursor = database.query(table, notifCol_fullarr, selection,
                selectionArgs, null, null, orderBy);

        cursor.moveToFirst();

        //On récupère les index des colonnes pour éviter de tout le temps avoir à appeler la fonction
        int col_id_index = cursor.getColumnIndex("id");
        int col_nomUsager_index = cursor.getColumnIndex("Nom");
        int col_prenomUsager_index = cursor.getColumnIndex("Prenom");
        int col_modif_index = cursor.getColumnIndex("motif");
        int col_module_index = cursor.getColumnIndex("module");
        int col_receiveTime_index = cursor.getColumnIndex("receiveTimestamp");
        int col_readTime_index = cursor.getColumnIndex("readTimestamp");
        int col_idUsager_index = cursor.getColumnIndex("idUsagerServeur");
        int col_idDome_index = cursor.getColumnIndex("idDome");

        while (!cursor.isAfterLast()) {
            //On prépare le nom de l'usager pour la notification
            //Si l'usager ne possède pas de nom et prénom dans notre base, on affiche à la place la clé usager
            String usager_nomprenom;
            // Only when both name parts are null does it fall back to the key, giving "Usager
            // inconnu " followed by cleUsager; that column index is looked up again on each such
            // row.
            if(cursor.isNull(col_nomUsager_index) && cursor.isNull(col_prenomUsager_index)){
                usager_nomprenom = "Usager inconnu " + cursor.getString(cursor.getColumnIndex("cleUsager"));
            }
            else{
                usager_nomprenom = cursor.getString(col_nomUsager_index) + " " + cursor.getString(col_prenomUsager_index);
            }

            //On créé l'objet représentant la notification
            DomeNotificationResume notif = new DomeNotificationResume(
                    cursor.getLong(col_id_index),
                    usager_nomprenom,
                    cursor.getString(col_modif_index),
                    DomeModule.getFromInt(cursor.getInt(col_module_index)),
                    cursor.getLong(col_receiveTime_index),
                    cursor.isNull(col_readTime_index) ? null : cursor.getLong(col_readTime_index));
            results.add(notif);
            cursor.moveToNext();
        }
        // Assurez-vous de fermer le curseur
        cursor.close();
        return results;
    }


    /**
     * Counts the unread rows, those with a null readTimestamp, without loading them into a cursor.
     */
    public long countUnreadNotification(){
        String selection = "readTimestamp is null ";

        long count = DatabaseUtils.queryNumEntries(database, "domeNotification", selection, null);

        return count;
    }

    /**
     * Stamps every unread row with one shared current time and returns how many rows changed; rows
     * already read keep their earlier time.
     */
    public int setAllRead(){
        ContentValues values = new ContentValues();
        values.put("readTimestamp", DateUtility.getNowTimestamp());
        String selection = "readTimestamp is null";
        int count = database.update("domeNotification", values, selection, null);

        return count;
    }



    /**
     * Méthode utilitaire permettant d'obtenir un objet notification depuis le résultat d'une requête
     */
    private DomeNotification cursorToDomeNotification(Cursor cursor) {
        DomeNotification notification = new DomeNotification();

        int idIndex = cursor.getColumnIndex("id");
        int cleUsagerIndex = cursor.getColumnIndex("cleUsager");
        int motifIndex = cursor.getColumnIndex("motif");
        int moduleIndex = cursor.getColumnIndex("module");
        int receiveTimeIndex = cursor.getColumnIndex("receiveTimestamp");
        int readTimeIndex = cursor.getColumnIndex("readTimestamp");
        int idUsagerServeurIndex = cursor.getColumnIndex("idUsagerServeur");
        int idDomeIndex = cursor.getColumnIndex("idDome");


        // Each column is copied only if the cursor has it and, apart from id, it is not null, so
        // fields missing from a query keep the object's defaults.
        if(idIndex >= 0)
            notification.setId(cursor.getLong(idIndex));

        if(cleUsagerIndex >= 0 && !cursor.isNull(cleUsagerIndex))
            notification.setCleUsager(cursor.getString(cleUsagerIndex));

        if(motifIndex >= 0 && !cursor.isNull(motifIndex))
            notification.setMotif(cursor.getString(motifIndex));

        if(moduleIndex >= 0 && !cursor.isNull(moduleIndex))
            notification.setModule(DomeModule.getFromInt(cursor.getInt(moduleIndex)));

        if(receiveTimeIndex >= 0 && !cursor.isNull(receiveTimeIndex))
            notification.setReceiveTimestamp(cursor.getLong(receiveTimeIndex));

        if(readTimeIndex >= 0 && !cursor.isNull(readTimeIndex))
            notification.setReadTimestamp(cursor.getLong(readTimeIndex));

        if(idUsagerServeurIndex >= 0 && !cursor.isNull(idUsagerServeurIndex))
            notification.setIdUsagerServeur(cursor.getLong(idUsagerServeurIndex));

        if(idDomeIndex >= 0 && !cursor.isNull(idDomeIndex))
            notification.setIdDome(cursor.getInt(idDomeIndex));

        return notification;
    }

    public boolean deleteALL()
    {
        // With no where clause this targets every row in the table.
        return database.delete("domeNotification", null, null) > 0;
    }



    /**
     * Returns null when no row has this id; otherwise it maps the first matching row.
     */
    public DomeNotification getById(Long id){
        String selection = "id = ? ";
        String[] selectionArg = new String[] {String.valueOf(id)};
        Cursor cursor = database.query("domeNotification", Table_DomeNotification.ALL_COLUMNS, selection,
                selectionArg, null, null, null);

        // The cursor is closed before the early return as well as on the normal path.
        if(!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        DomeNotification dn = cursorToDomeNotification(cursor);
        cursor.close();

        return dn;
    }

    /**
     * Marks one notification read only if it is still unread. Returns the stored timestamp on
     * success, or null when the id matched no unread row; for example, a second call for the same
     * notification returns null.
     */
    public Long setReadForNotification(DomeNotification dn) {
        ContentValues values = new ContentValues();
        Long now = DateUtility.getNowTimestamp();
        values.put("readTimestamp", now);
        String selection = "readTimestamp is null and id = ?";
        String[] selectionArg = new String[]{String.valueOf(dn.getId())};
        int rowAffected = database.update("domeNotification", values, selection, selectionArg);

        // values.get gives back the Long put above, so the caller receives exactly the time
        // written to the row.
        if(rowAffected == 1)
            return (Long) values.get("readTimestamp");
        else
            return null;
    }




    /**
     * Display row for the joined list query: it holds the user's name in place of the key, and a
     * null readTime marks an unread entry.
     */
    public static class DomeNotificationResume {
        public Long id;
        public String nomUsager;
        public String modif;
        public DomeModule module;
        public Long receiveTime;
        public Long readTime;

        public DomeNotificationResume(Long id, String nomUsager, String motif, DomeModule module, Long receiveTime, Long readTime){
            this.id = id;
            this.nomUsager = nomUsager;
            this.modif = motif;
            this.module = module;
            this.receiveTime = receiveTime;
            this.readTime = readTime;
        }
    }


}
