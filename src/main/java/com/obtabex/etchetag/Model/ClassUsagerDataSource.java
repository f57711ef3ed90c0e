/*
 * Stores, loads and deletes rows of the local SQLite "usager" table and turns cursor rows into
 * ClassUsager objects through one mapper that skips any column a query did not return. Call open()
 * first, because every query goes through the database field it sets, and call close() when done.
 * The helper datasources for PECs, tags, sectors, secteur lookups and notification sources are
 * opened and closed inside the methods that use them. Saving a usager also saves its PEC list and
 * rewrites its tags. Reads filter by key, server id, tag uid, sector settings or the day's
 * plan_previ rows, and purges remove usagers left with no plan_previ or planning row.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.UsagerAutocorrectCandidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class ClassUsagerDataSource {

    private static final String LOG_TAG = ClassUsagerDataSource.class.getSimpleName();

    /**
     * Stays null until open() runs, so every query method needs open() called first; close()
     * leaves the field set.
     */
    private SQLiteDatabase database;

    /**
     * Takes its handle from the shared DatabaseManager singleton rather than opening its own, so
     * it must be paired with close() on the same manager.
     */
    public void open () throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase () {
        return database;
    }

    public void close () {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Clears the "modified" flag on every row carrying this server id and returns how many rows
     * changed; a null or non-positive id returns 1 without touching the table.
     */
    public int resetModified (Long idUsagerServeur) {
        if (idUsagerServeur == null || idUsagerServeur <= 0) {
            return 1;
        }

        ContentValues cv = new ContentValues();
        cv.put ("modified", "0");

        String selection = "idUsagerServeur = ? ";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = idUsagerServeur.toString();

        int nb = database.update("usager", cv, selection, selectionArgs);
        return nb;
    }

    /**
     * Returns -1 before writing anything when the usager, its CleUsager or its idUsagerServeur is
     * null, or when idUsagerServeur is zero or negative; otherwise returns the value from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(ClassUsager usager) {

        if (usager == null)
            return -1;
        if (usager.getCleUsager() == null)
            return -1;
        if (usager.getIdUsagerServeur() == null)
            return -1;
        if (usager.getIdUsagerServeur() <= 0)
            return -1;

        ContentValues values = new ContentValues();

        values.put("CleUsager",                        usager.getCleUsager());
        values.put("Civilite",                         usager.getCivilite());
        values.put("Nom",                              usager.getNom());
        values.put("Prenom",                           usager.getPrenom());
        values.put("Nomjf",                            usager.getNomJf());
        values.put("Sexe",                             usager.getSexe());
        values.put("Adresse1",                         usager.getAdresse1());
        values.put("Adresse2",                         usager.getAdresse2());
        values.put("Adresse3",                         usager.getAdresse3());
        values.put("CodePostal",                       usager.getCodePostal());
        values.put("Ville",                            usager.getVille());
        values.put("CodeImmeuble",                     usager.getCodeImmeuble());
        values.put("TelDomicile",                      usager.getTelDomicile());
        values.put("TelMobile",                        usager.getTelMobile());
        values.put("TelTravail",                       usager.getTelTravail());
        values.put("CommentaireAcces",                 usager.getCommentaireAcces());
        values.put("Longitude",                        usager.getLongitude());
        values.put("Latitude",                         usager.getLatitude());
        values.put("Inactif",                          usager.getInactif());
        values.put("TagNFC",                           usager.getTagNFC());
        values.put("Commentaire1",                     usager.getCommentaire1());
        values.put("Commentaire2",                     usager.getCommentaire2());
        values.put("InfoMedicalesImportantes",         usager.getInfoMedicalesImportantes());
        values.put("FicheDeVacation",                  usager.getFicheDeVacation());
        values.put("CahierDeTransmission",             usager.getCahierDeTransmission());
        values.put("ClesNecessaires",                  usager.getClesNecessaires());
        values.put("PasDeTelephone",                   usager.getPasDeTelephone());
        values.put("Transfert",                        usager.getTransfert());
        values.put("PresenceAnimale",                  usager.getPresenceAnimale());
        values.put("Argent",                           usager.getArgent());
        values.put("Courses",                          usager.getCourses());
        values.put("Repas",                            usager.getRepas());
        values.put("Toilette",                         usager.getToilette());
        values.put("Uid",                              usager.getUid());
        values.put("DatePlanning",                     usager.getDatePlanning());
        values.put("UsagerAuthTemps",                  usager.isUsagerAuthTemps());
        values.put("UsagerAuthKm",                     usager.isUsagerAuthKm());
        // UpdateTime always takes the current time, whatever the object holds; purgeUsager later
        // compares against this column.
        values.put("UpdateTime",                       DateUtility.getNowTimestampNew());
        values.put("modified",                         usager.isModified());
        values.put("idArcadFiche",                     usager.getIdArcadFiche());
        values.put("idDome",                           usager.getIdDome());
        // dateNaissance is written as an explicit SQL NULL when absent, so cursorToUsager's isNull
        // check leaves the object's birth date unset on reload.
        if (usager.getDateNaissance () != null) {
            values.put("dateNaissance", usager.getDateNaissance());
        } else
            values.putNull("dateNaissance");
        values.put("idUsagerServeur",usager.getIdUsagerServeur());

        // on insert l'objet dans la BDD via le ContentValues
        long idUsager = database.insert("usager", null, values);

        // on met à jour l'id dans l'objet
        usager.setId(idUsager);

        //on ajoute les PEC associées à cet usager.
        List<ClassPEC> lstPEC = usager.getPECList();
        // A null PEC list skips the PEC step entirely; each PEC is upserted, so existing PEC rows
        // are updated rather than duplicated.
        if (lstPEC != null) {
            //on ajoute les PECs associées
            ClassPECDataSource pecDataSource = new ClassPECDataSource();
            pecDataSource.open();
            for (ClassPEC pec: lstPEC) {
                pecDataSource.insertOrUpdate(pec);
            }
            pecDataSource.close();
        }

        // il faut ajouter le tag NFC
        ClassTagDatasource tagDatasource = new ClassTagDatasource();
        tagDatasource.open();
        // Tags go through insertOrReplace without clearing old ones first, unlike update(), which
        // clears by idUsagerServeur before re-inserting.
        for (ClassTag iTag: usager.getListTag()) {
            tagDatasource.insertOrReplace(iTag);
        }
        tagDatasource.close();

        return idUsager;
    }

    /**
     * Matches on the local id column and returns the number of usager rows changed, so 0 means no
     * row had that id; a null usager or negative id returns -1, while id 0 is accepted.
     */
    public int update(ClassUsager usager) {
        if (usager == null)
            return -1;
        if (usager.getId() < 0)
            return -1;

        String table = "usager";
        String whereClause = "id = ?";
        String whereArgs [] = new String[1];

        whereArgs[0] = Long.toString(usager.getId());

        ContentValues values = new ContentValues();

        values.put("CleUsager", 	                    usager.getCleUsager());
        values.put("Civilite", 	                    usager.getCivilite());
        values.put("Nom", 	                        usager.getNom());
        values.put("Prenom", 	                    usager.getPrenom());
        values.put("Nomjf", 	                        usager.getNomJf());
        values.put("Sexe", 	                        usager.getSexe());
        values.put("Adresse1", 	                    usager.getAdresse1());
        values.put("Adresse2", 	                    usager.getAdresse2());
        values.put("Adresse3", 	                    usager.getAdresse3());
        values.put("CodePostal", 	                usager.getCodePostal());
        values.put("Ville", 	                        usager.getVille());
        values.put("CodeImmeuble", 	                usager.getCodeImmeuble());
        values.put("TelDomicile", 	                usager.getTelDomicile());
        values.put("TelMobile", 	                    usager.getTelMobile());
        values.put("TelTravail", 	                usager.getTelTravail());
        values.put("CommentaireAcces",               usager.getCommentaireAcces());
        values.put("Longitude", 	                    usager.getLongitude());
        values.put("Latitude", 	                    usager.getLatitude());
        values.put("Inactif", 	                    usager.getInactif());
        values.put("TagNFC", 	                    usager.getTagNFC());
        values.put("Commentaire1", 	                usager.getCommentaire1());
        values.put("Commentaire2", 	                usager.getCommentaire2());
        values.put("InfoMedicalesImportantes",       usager.getInfoMedicalesImportantes());
        values.put("FicheDeVacation",              usager.getFicheDeVacation());
        values.put("CahierDeTransmission",         usager.getCahierDeTransmission());
        values.put("ClesNecessaires",   	            usager.getClesNecessaires());
        values.put("PasDeTelephone",   	                usager.getPasDeTelephone());
        values.put("Transfert", 	                    usager.getTransfert());
        values.put("PresenceAnimale",               usager.getPresenceAnimale());
        values.put("Argent",   	                    usager.getArgent());
        values.put("Courses", 	                    usager.getCourses());
        values.put("Repas", 	                        usager.getRepas());
        values.put("Toilette", 	                    usager.getToilette());
        values.put("Uid", 	                        usager.getUid());
        values.put("DatePlanning", 	                usager.getDatePlanning());
        values.put("UsagerAuthTemps",              usager.isUsagerAuthTemps());
        values.put("UsagerAuthKm",                 usager.isUsagerAuthKm());
        values.put("UpdateTime",                    DateUtility.getNowTimestampNew());
        values.put("modified",                       usager.isModified());
        values.put("idArcadFiche",                 usager.getIdArcadFiche());
        values.put("idDome",                        usager.getIdDome());
        if (usager.getDateNaissance () != null) {
            values.put("dateNaissance", usager.getDateNaissance());
        } else
            values.putNull("dateNaissance");
        // idUsagerServeur is rewritten here too, so the object's server id replaces the stored one
        // on every update.
        values.put("idUsagerServeur",usager.getIdUsagerServeur());

        //on ajoute les PEC associées à cet usager.
        List<ClassPEC> lstPEC = usager.getPECList();
        // PEC and tag rows are written before the usager row update below, so they are saved even
        // when that update matches no row.
        if (lstPEC != null) {
            //on ajoute les PECs associées
            ClassPECDataSource pecDataSource = new ClassPECDataSource();
            pecDataSource.open();
            for (ClassPEC pec: lstPEC) {
                pecDataSource.insertOrUpdate(pec);
            }
            pecDataSource.close();
        }

        // il faut ajouter le tag NFC
        ClassTagDatasource tagDatasource = new ClassTagDatasource();
        tagDatasource.open();
        // Clearing all tags for this server id first makes the stored tag set match getListTag
        // exactly, dropping tags removed from the object.
        tagDatasource.clearTagsForIdUsagerServeur(usager.getIdUsagerServeur());
        for (ClassTag iTag: usager.getListTag()) {
            tagDatasource.insertOrReplace(iTag);
        }
        tagDatasource.close();

        // The returned count only reflects the usager table, not the PEC or tag writes above.
        int nb = database.update(table, values, whereClause, whereArgs);
        return nb;
    }

    /**
     * Met à jour la date de refresh du planning
     * @param datePlanningRefresh
     * @param usager
     */
    public int updateDatePlanning(String datePlanningRefresh, ClassUsager usager) {
        if (usager == null)
            return -1;
        if (usager.getId() < 0)
            return -1;

        String table = "usager";
        String whereClause = "id = ?";
        String whereArgs [] = new String[1];

        whereArgs[0] = Long.toString(usager.getId());

        ContentValues values = new ContentValues();

        values.put("DatePlanning", datePlanningRefresh);

        int nb = database.update(table, values, whereClause, whereArgs);
        // The object's DatePlanning only changes when at least one row was updated, so object and
        // table stay in step when the id is missing.
        if (nb > 0) {
            usager.setDatePlanning(datePlanningRefresh);
        }
        return nb;
    }

    /**
     * Get user by iduser on server
     * @param idUsagerServeur
     * @return
     */
    public ClassUsager getUsagerByIdUsagerServeur(@NonNull Long idUsagerServeur) {
        // The null check stays despite @NonNull, since that annotation is not enforced at run
        // time.
        if (idUsagerServeur == null)
            return null;

        String[] allColumns = Table_Usager.ALL_COLUMNS;

        Cursor cursor = database.query("usager", allColumns, "idUsagerServeur = ?", new String[] {idUsagerServeur.toString()}, null, null, null);

        // moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never runs and
        // null is returned.
        cursor.moveToFirst();

        ClassUsager usager = null;

        // The loop acts as an if: it maps only the first row and breaks; with no ORDER BY, which
        // row comes first is not fixed if duplicates exist.
        while (!cursor.isAfterLast()) {
            usager = cursorToUsager(cursor);
            break; //il n'y en a qu'un seul à la base!
        }

        cursor.close();

        return usager;
    }

    /** on recherche l'usager par la clé utilisateur.
     * cela permet de détecter si le tag appartient à un autre usager ou pas.
     * @param cleUsager
     * @return
     */
    public ClassUsager getUsagerByCleUsager(@NonNull String cleUsager) {

        // Null and empty keys both return null without querying.
        if (TextUtils.isEmpty(cleUsager)) {
            return null;
        }
        String[] allColumns = Table_Usager.ALL_COLUMNS;

        Cursor cursor = database.query("usager", allColumns, "CleUsager = ?", new String[] {cleUsager}, null, null, null);

        cursor.moveToFirst();

        ClassUsager usager = null;

        while (!cursor.isAfterLast()) {
            usager = cursorToUsager(cursor);
            break; //il n'y en a qu'un seul à la base!
        }

        cursor.close();

        return usager;
    }

    public ClassUsager getUsagerById(long id) {

        String[] allColumns = Table_Usager.ALL_COLUMNS;

        // The id is a long built into the SQL text, quoted as a string literal, and compared with
        // the id column.
        Cursor cursor = database.query("usager", allColumns, "id = '" + id +"'", null, null, null, null);

        cursor.moveToFirst();

        ClassUsager usager = null;

        while (!cursor.isAfterLast()) {
            usager = cursorToUsager(cursor);
            break; //il n'y en a qu'un seul à la base!
        }

        cursor.close();

        return usager;
    }

    /**
     * Looks up the same row as getUsagerById but copies only the local id into a new
     * ClassPlanningBeneficiaire; returns null when no usager row matches.
     */
    public ClassPlanningBeneficiaire getPlanningBeneficiaireById(long id) {

        ClassPlanningBeneficiaire plbenef = new ClassPlanningBeneficiaire();

        String[] allColumns = Table_Usager.ALL_COLUMNS;

        Cursor cursor = database.query("usager", allColumns, "id = '" + id + "'", null, null, null, null);

        cursor.moveToFirst();

        ClassUsager usager = null;

        while (!cursor.isAfterLast()) {
            usager = cursorToUsager(cursor);
            break; //il n'y en a qu'un seul à la base!
        }

        cursor.close();

        if (usager == null)
            return null;

        plbenef.setId(usager.getId());

        return plbenef;
    }

    public ClassUsager getUsagerByUid (String uid) {

        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        // The WHERE on tag.uid rejects the NULL tag columns a left join produces, so only usagers
        // with a matching tag row are returned.
        String table = "usager u left join tag tag on u.idUsagerServeur = tag.idUsagerServeur";

        String selection = "tag.uid = ? ";

        String [] argSelection = new String [] { uid };

        // Only usager columns are selected, with the "u" alias prefix, so tag columns never reach
        // cursorToUsager.
        String[] allColumns = StringUtility.prefixDatabaseColumns(Table_Usager.ALL_COLUMNS, "u");

        Cursor cursor = database.query(table, allColumns, selection, argSelection, null, null, null);

        cursor.moveToFirst();

        ClassUsager usager = null;

        while (!cursor.isAfterLast()) {
            usager = cursorToUsager(cursor);
            break; //il n'y en a qu'un seul à la base!
        }

        cursor.close();

        return usager;

    }

    /**
     * Retourne la liste des usagers candidats pour la correction automatique,
     * un seul candidat par usager (celui de priorité max), triée par libellé.
     *
     * @return
     */
    public List<UsagerAutocorrectCandidate> getAutoCorrectUsagerList (String cleSalarie) {

        // Every early exit returns this empty list, never null.
        List<UsagerAutocorrectCandidate> candidateList = new ArrayList<UsagerAutocorrectCandidate>();

        if (cleSalarie == null) {
            return candidateList;
        }

        GregorianCalendar dateNow = new GregorianCalendar();
        String dateNowString = DateUtility.getStringFromGregorianCalendarAndFormat(dateNow, "yyyyMMdd");
        String datetimeNowString = DateUtility.getStringFromGregorianCalendar(dateNow);

        // Both the yyyyMMdd day string and the full date-time string must be non-empty; otherwise
        // nothing is queried.
        if (datetimeNowString == null || datetimeNowString.length() == 0
                || dateNowString == null || dateNowString.length() == 0) {
            return candidateList;
        }

        // The inner join keeps only usagers with a plan_previ row; the left join to planning keeps
        // plan_previ rows that have no planning row yet.
        String table = "usager u " +
                " JOIN plan_previ ppo " +
                " ON (ppo.idUsagerServeur = u.idUsagerServeur) " +
                " LEFT JOIN planning p " +
                " ON (ppo.ClePlanPrevi = p.ClePlanPrevi)"
                ;

        //ajout des colonnes spécifiques à plPrevi pour avoir les horaires.
        List<String> columnsArray =  new ArrayList<>();
        // Each usager column is aliased back to its bare name so cursorToUsager's getColumnIndex
        // lookups find them despite the join.
        for (String colName: Table_Usager.ALL_COLUMNS) {
            columnsArray.add("u."+colName+ " as "+colName);
        }

        columnsArray.add("ppo.DateDeb as DateDeb");
        columnsArray.add("ppo.DateFin as DateFin");
        columnsArray.add("p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt");

        String[] columns = columnsArray.toArray(new String[columnsArray.size()]);

        // AND binds tighter than OR, so a row matches when DateDeb starts with today's yyyyMMdd
        // string, or when DateDeb is before that string and DateFin is on or after it. With
        // "p.DateFin IS NULL", plan_previ rows without a planning row and those whose planning row
        // has no end time both pass.
        String selection = "p.DateFin IS NULL" + // pas encore terminé
                " AND ppo.CleSalarie = ? " + // la clé du salarie
                " AND ppo.TypePlanning = 0 " + // type ordinaire
                " AND (ppo.DateDeb LIKE ? " +
                " OR ppo.DateDeb < ? " +
                " AND ppo.DateFin >= ? )" // on cherche a filtrer sur les planning d'aujourd'hui (régle autocorrect)
                ;
        // The LIKE argument appends "%" to the day string, turning it into a prefix match on
        // DateDeb.
        String selectionArgs[] = new String[]{ cleSalarie , dateNowString + "%", dateNowString, dateNowString };
        String groupBy = null;
        String having = null;
        // Rows come in order of plan start, so with equal priorities the earliest plan of the day
        // is the one kept.
        String orderBy = "ppo.DateDeb";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        // le planning retourné peut avoir plusieurs événements et donc retourner plusieurs fois le même usager.
        // nous avons besoin d'un usager unique par personne.
        //on cherche donc dans tous les profils, celui de priorité max

        HashMap<String, UsagerAutocorrectCandidate> candidateHashList = new HashMap<String, UsagerAutocorrectCandidate>(); // key = cleusager

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ClassUsager usager = cursorToUsager(cursor);
            String cleUsager = usager.getCleUsager();
            int idDateDebut = cursor.getColumnIndex("DateDeb");
            int idDateFin = cursor.getColumnIndex("DateFin");

            String dateDebut = null, dateFin = null;

            if (idDateDebut >= 0) {
                dateDebut = cursor.getString(idDateDebut);
            }
            if (idDateFin >= 0) {
                dateFin = cursor.getString(idDateFin);
            }

            // Rows with no start or end cannot be placed in the time window and are dropped, even
            // if the same usager appears in another row.
            if (dateFin == null || dateDebut == null) {
                // pas de définition d'horaire, on ne peut pas vérifier, on skip.
                cursor.moveToNext();
                continue;
            }

            int priority = 0;
            GregorianCalendar dateDebutCalendar = DateUtility.getGregorianCalendarFromString(dateDebut);
            GregorianCalendar dateFinCalendar = DateUtility.getGregorianCalendarFromString(dateFin);
            // The start is cloned before shifting so the one-hour margin does not change
            // dateDebutCalendar itself.
            GregorianCalendar dateDebutMargeCalendar = (GregorianCalendar)dateDebutCalendar.clone();
            dateDebutMargeCalendar.add(GregorianCalendar.HOUR_OF_DAY, -1);

            // si ClePlanPlanningAppliExt est présent, le planning est déjà en cours :
            // la priorité est dans ce cas la plus haute.
            boolean enCours = false;
            int idClePlanningAppliExt = cursor.getColumnIndex("ClePlanPlanningAppliExt");
            if (idClePlanningAppliExt >= 0 && !cursor.isNull(idClePlanningAppliExt)) {
                enCours = true;
            }

            // A linked planning row with ClePlanPlanningAppliExt set makes priority 1 regardless
            // of the clock. Otherwise a plan from 14:00 to 16:00 gets priority 1 from 13:00
            // through 16:00 inclusive, and 0 at 10:00 or 17:00.
            if (enCours) {
                priority = 1;
            } else {

                // priorité maximum dans une fenetre allant de 1h avant dateDebutCalendar jusqu'à la dateFin
                if (dateNow.compareTo(dateDebutMargeCalendar) >= 0 && dateNow.compareTo(dateFinCalendar) <= 0) {
                    priority = 1;
                } else {
                    // priorité standard le reste de la journée
                    priority = 0;
                }
            }

            // Rows whose usager has no CleUsager never enter the map and so are not returned.
            if (cleUsager != null) {
                UsagerAutocorrectCandidate previousCandidate = candidateHashList.get(cleUsager);

                // insertion si n'existe pas, ou remplacement si la priorité est plus elevée
                if (previousCandidate == null) {
                    UsagerAutocorrectCandidate candidate = new UsagerAutocorrectCandidate(usager, priority);
                    candidateHashList.put(cleUsager, candidate);
                } else if (previousCandidate.getPriority() < priority) {
                    // on remplace par le nouveau candidat
                    UsagerAutocorrectCandidate candidate = new UsagerAutocorrectCandidate(usager, priority);
                    candidateHashList.put(cleUsager, candidate);
                }
            }


            cursor.moveToNext();
        }

        cursor.close();

        // One candidate per CleUsager remains; the map's order is discarded by the sort below.
        candidateList = new ArrayList<UsagerAutocorrectCandidate>(candidateHashList.values());

        // tri par ordre alphabétique
        Collections.sort(candidateList, new Comparator<UsagerAutocorrectCandidate>() {
            @Override
            public int compare(UsagerAutocorrectCandidate c1, UsagerAutocorrectCandidate c2) {
                // String compareTo is case-sensitive, so upper-case labels sort before lower-case
                // ones.
                return c1.getLibelle().compareTo(c2.getLibelle());
            }
        });

        return candidateList;
    }

    /**
     * Stores the given timestamp in com_inf_refresh_date for every row with this server id and
     * returns the count; null or non-positive ids return 0 without a query.
     */
    public int setUsagerLastCommentaireInfirmerRefreshDate(@NonNull Long idUsagerServeur, long timestamp) {
        if (idUsagerServeur == null || idUsagerServeur <= 0) {
            return 0;
        }
        String table = "usager";

        ContentValues values = new ContentValues();

        values.put("com_inf_refresh_date", timestamp);

        String whereClause = "idUsagerServeur = ?";
        String whereArgs [] = new String[1];

        whereArgs[0] = idUsagerServeur.toString();

        int nb = database.update (table, values, whereClause, whereArgs);

        return nb;
    }

    /**
     * Same pattern as the method above, writing constantes_refresh_date instead.
     */
    public int setUsagerLastConstantesRefreshDate(@NonNull Long idUsagerServeur, long timestamp) {
        if (idUsagerServeur == null || idUsagerServeur <= 0) {
            return 0;
        }
        String table = "usager";

        ContentValues values = new ContentValues();

        values.put("constantes_refresh_date", timestamp);

        String whereClause = "idUsagerServeur = ?";
        String whereArgs [] = new String[1];

        whereArgs[0] = idUsagerServeur.toString();

        int nb = database.update (table, values, whereClause, whereArgs);

        return nb;
    }

    /**
     * Removes every usager row; PEC, tag and association rows are not touched by this call.
     */
    public void deleteAll () {
        database.delete("usager", null, null);
    }



    /**
     * Filtre les usagers par secteur et méthode de synchronisation
     * @param search
     * @return
     */
    public List<ClassUsager> getAllUsagerBySearch (String search) {

        // The sector mode read from Parameters decides which extra filter is added below.
        Parameters parameters = Parameters.getInstance();

        String table = "usager u left join secteur_usager_assn asso  on asso.idUsager = u.idUsagerServeur";
        // In SQLite a boolean expression sorts false before true, so usagers with a real Nom come
        // first, then by upper-cased Nom; blank or null Prenom goes last within a Nom.
        String orderBy = "u.Nom IS NULL OR u.Nom = '' , " +
                "UPPER(u.Nom) , " +
                "u.Prenom IS NULL OR u.Prenom = '' , " +
                "UPPER(u.Prenom)";

        // Grouping by usager id collapses the duplicate rows produced when a usager has several
        // secteur associations.
        String groupBy = "u.id";

        List<ClassUsager> usagers = new ArrayList<ClassUsager>();
        // Always excludes inactive usagers and the 'U00000000' key, compared upper-cased so any
        // letter case of that key is excluded.
        String searchKeyFilter=" UPPER(u.CleUsager) !='U00000000' and u.Inactif = 0 ";
        String searchArgs[] = new String[0];

        if (!TextUtils.isEmpty(search)) {
            // The search text is a prefix match on Nom only; an empty or null search adds no name
            // filter and no argument.
            searchKeyFilter = searchKeyFilter + " and u.Nom like ? ";
            searchArgs = new String[] {search + "%"};
        }


        // on ajoute le filtre au niveau des secteurs.
        String secteurFiler = "";
        String secteurArray[] = new String[0];
        ClassSecteurDataSource secteurDS = new ClassSecteurDataSource();
        int synchroSecteurUsager = parameters.getSynchroSecteurUsager();
        switch (synchroSecteurUsager) {
            case Parameters.SECTEUR_OPTIONS_SECTEUR_SALARIE: {
                // le secteur du salarié courant.
                secteurDS.open();
                ClassSecteur s = secteurDS.getSecteurCurrentSalarie();
                secteurDS.close();

                // Without a current-employee sector, only usagers with no association row at all
                // are kept.
                if (s == null) {
                    // si aucun secteur, on ne garde que les usagers sans association de secteur.
                    secteurFiler = " asso.id is null";
                } else {
                    // The sector id is concatenated into the SQL text rather than passed as an
                    // argument.
                    secteurFiler = " asso.idSecteur = " + s.getIdSecteurServeur();
                }
                break;
            }
            case Parameters.SECTEUR_OPTIONS_CUSTOM_LIST: {
                // le filtre personnalisé

                //on va chercher la liste des secteurs que l'utilisateur a paramétré comme ceux de souhaités.
                secteurDS.open();
                List<String> listIdsSecteurs = secteurDS.getAllIdSecteurUsagerCustomList();
                secteurDS.close();

                // tableau des ids de secteurs, utilisé comme arguments de la requête
                secteurArray = listIdsSecteurs.toArray(new String[0]);

                secteurFiler = " asso.idSecteur in " + StringUtility.sqlWhereInPlacerHolder(listIdsSecteurs.size()) ;
                break;
            }
            default:
                break;
        }

        // When no sector mode applies, no sector clause is added and usagers from every sector are
        // returned.
        if (!TextUtils.isEmpty(secteurFiler)) {
            searchKeyFilter += " and (" + secteurFiler;
            searchArgs = StringUtility.concatenate(searchArgs, secteurArray);

            // pour les usagers ayant un planning ou un planPrevi associé
            List<String> idUsagerServerStrList = getAllPlanningUsagerAndPlanpreviUsager();
            searchArgs = StringUtility.concatenate(searchArgs, idUsagerServerStrList.toArray(new String []{}));

            if (searchArgs.length > 0) {
                searchKeyFilter += " or u.idUsagerServeur in " + StringUtility.sqlWhereInPlacerHolder(searchArgs.length);
            }

            searchKeyFilter += ")";
        }

        // searchArgs is the concatenation of the name, sector and server-id arguments, in the same
        // order their placeholders appear in searchKeyFilter.
        Cursor cursor = database.query(table, StringUtility.prefixDatabaseColumns(Table_Usager.ALL_COLUMNS, "u"), searchKeyFilter, searchArgs, groupBy, null, orderBy);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ClassUsager usager = cursorToUsager(cursor);
            usagers.add(usager);
            cursor.moveToNext();
        }

        cursor.close();

        return usagers;
    }

    /**
     * Retourne tous les usagers modifié après recherche
     * @param search
     * @param countTc
     * @return
     */
    public List<ClassUsager> getAllModifiedUsagerWithSearch (String search, boolean countTc,
                                                             ClassTransmissionCiblee.ModeAffichage modeAffichage,
                                                             boolean countFamille,
                                                             boolean countIntervenantExterne) {

        // Starts from the same filtered and sorted list as the search screen, so the result keeps
        // that order.
        List<ClassUsager> usagerList = getAllUsagerBySearch(search);
        List<ClassUsager> result = new ArrayList<>();

        String cleList="";
        // The targeted-transmission selection string is built once here and reused for every
        // usager; it stays empty when countTc is false.
        if (countTc)
        {
            ClassTransmissionCibleeCibleDataSource cibleeCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
            cibleeCibleDataSource.open();

            cleList = cibleeCibleDataSource.getCibleSelectionQuery(modeAffichage);

            cibleeCibleDataSource.close();
        }

        for (ClassUsager iUsager: usagerList) {

            // Each check ends with continue once it adds the usager, so a usager appears at most
            // once and the later, costlier checks are skipped. The order is: modified flag, unread
            // targeted transmissions, family notifications, external-worker notifications.
            if (iUsager.isModified())
            {
                // cas rapide donnée modifié.
                result.add(iUsager);
                continue;
            }

            if (countTc)
            {
                // badge transmission ciblée :
                // il faut aussi compter ceux qui ont des transmission ciblées associé, et non lues

                ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
                tcDs.open();

                boolean hasNew = tcDs.hasModifiedTranmissionCiblee(iUsager.getIdUsagerServeur(), cleList);

                tcDs.close();

                if (hasNew)
                {
                    //ajout de l'usager en notif
                    result.add(iUsager);
                    continue;
                }
            }

            if (countFamille)
            {
                // ajout de notif via les familles associées à l'usager.
                ClassFamilleUsagerDataSource familleUsagerDataSource = new ClassFamilleUsagerDataSource();
                familleUsagerDataSource.open();
                boolean hasNew = familleUsagerDataSource.hasShowNotifiForUsager(iUsager.getIdUsagerServeur());

                familleUsagerDataSource.close();

                if (hasNew)
                {
                    //ajout de l'usager en notif
                    result.add(iUsager);
                    continue;
                }
            }

            if (countIntervenantExterne)
            {
                // ajout de notif via les intervenants externes associés à l'usager.
                ClassIntervExtUsagerDataSource intervExtUsagerDataSource = new ClassIntervExtUsagerDataSource();
                intervExtUsagerDataSource.open();
                boolean hasNew = intervExtUsagerDataSource.hasShowNotifForUsager(iUsager.getIdUsagerServeur());

                intervExtUsagerDataSource.close();

                if (hasNew)
                {
                    //ajout de l'usager en notif
                    result.add(iUsager);
                    continue;
                }
            }
        }

        return result;
    }

    /**
     * Deletes usagers with neither a plan_previ nor a planning row whose UpdateTime is older than
     * the cutoff, and returns the number deleted. With nbMonthToKeep = 6, the cutoff is six months
     * before now in DateUtility's time zone.
     */
    public int purgeUsager (int nbMonthToKeep) {
        GregorianCalendar dateDebutMin = new GregorianCalendar();
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());

        dateDebutMin.add(GregorianCalendar.MONTH, -nbMonthToKeep);

        // usagers sans planPrevi ni planning
        String subQuery = "SELECT u.id" +
                " FROM usager u" +
                " LEFT JOIN plan_previ pp ON u.idUsagerServeur = pp.idUsagerServeur" +
                " WHERE pp.id IS NULL" +
                " INTERSECT" +
                " SELECT u.id" +
                " FROM usager u" +
                " LEFT JOIN planning p ON u.idUsagerServeur = p.idUsagerServeur" +
                " WHERE p.id IS NULL ";

        // UpdateTime is compared to the cutoff string from DateUtility.getTimestampStringFromDate,
        // the same helper family that fills UpdateTime on insert and update.
        String where = " id IN ( " + subQuery + " ) AND UpdateTime < ?";

        String whereArg[] = new String [] {
               DateUtility.getTimestampStringFromDate(dateDebutMin)
        };

        int nbRowPurged = database.delete("usager", where, whereArg);

        return nbRowPurged;
    }

    /**
     * Same purge as purgeUsager, further limited to rows with Inactif = 1.
     */
    public int purgeUsagerInActif (int nbMonthToKeep) {
        GregorianCalendar dateDebutMin = new GregorianCalendar();
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());

        dateDebutMin.add(GregorianCalendar.MONTH, -nbMonthToKeep);

        // usagers sans planPrevi ni planning
        String subQuery = "SELECT u.id" +
                " FROM usager u" +
                " LEFT JOIN plan_previ pp ON u.idUsagerServeur = pp.idUsagerServeur" +
                " WHERE pp.id IS NULL" +
                " INTERSECT" +
                " SELECT u.id" +
                " FROM usager u" +
                " LEFT JOIN planning p ON u.idUsagerServeur = p.idUsagerServeur" +
                " WHERE p.id IS NULL ";

        String where = " id IN ( " + subQuery + " ) AND UpdateTime < ? AND Inactif = 1";

        String whereArg[] = new String [] {
                DateUtility.getTimestampStringFromDate(dateDebutMin)
        };

        int nbRowPurged = database.delete("usager", where, whereArg);

        return nbRowPurged;
    }

    /**
     * Maps the server id to the local usager id first, because usager_serrure_assn is keyed on the
     * local id.
     */
    public int getIdSerrureByIdUsagerServeur (Long idUsagerServeur) {
        if (idUsagerServeur == null) {
            return 0;
        }

        int value = 0;
        ClassUsager usager = getUsagerByIdUsagerServeur(idUsagerServeur);

        if (usager == null) {
            return 0;
        }

        String table = "usager_serrure_assn";
        String[] columns = new String [] { "idSerrure" };
        String selection = "idUsager = ? ";
        String selectionArgs[] = new String[] { String.valueOf(usager.getId()) };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        // A value is read only when exactly one association row exists; zero or several rows both
        // return 0, as do a null id and an unknown usager.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            value = cursor.getInt(0);
        }

        cursor.close();

        return value;
    }

    /**
     * Transformation du curseur en un objet usager.
     * @param cursor
     * @return
     */
    private ClassUsager cursorToUsager(Cursor cursor) {

        ClassUsager usager = new ClassUsager();

        int idId                                = cursor.getColumnIndex("id");
        int idCleUsager                         = cursor.getColumnIndex("CleUsager");
        int idCivilite                          = cursor.getColumnIndex("Civilite");
        int idNom                               = cursor.getColumnIndex("Nom");
        int idPrenom                            = cursor.getColumnIndex("Prenom");
        int idNomjf                             = cursor.getColumnIndex("Nomjf");
        int idSexe                              = cursor.getColumnIndex("Sexe");
        int idAdresse1                          = cursor.getColumnIndex("Adresse1");
        int idAdresse2                          = cursor.getColumnIndex("Adresse2");
        int idAdresse3                          = cursor.getColumnIndex("Adresse3");
        int idCodePostal                        = cursor.getColumnIndex("CodePostal");
        int idVille                             = cursor.getColumnIndex("Ville");
        int idCodeImmeuble                      = cursor.getColumnIndex("CodeImmeuble");
        int idTelDomicile                       = cursor.getColumnIndex("TelDomicile");
        int idTelTravail                        = cursor.getColumnIndex("TelTravail");
        int idTelMobile                         = cursor.getColumnIndex("TelMobile");
        int idCommentaireAcces                  = cursor.getColumnIndex("CommentaireAcces");
        int idLongitude                         = cursor.getColumnIndex("Longitude");
        int idLatitude                          = cursor.getColumnIndex("Latitude");
        int idInactif                           = cursor.getColumnIndex("Inactif");
        int idTagNFC                            = cursor.getColumnIndex("TagNFC");
        int idCommentaire1                      = cursor.getColumnIndex("Commentaire1");
        int idCommentaire2                      = cursor.getColumnIndex("Commentaire2");
        int idInfoMedicalesImportantes          = cursor.getColumnIndex("InfoMedicalesImportantes");
        int idFicheDeVacation                   = cursor.getColumnIndex("FicheDeVacation");
        int idCahierDeTransmission              = cursor.getColumnIndex("CahierDeTransmission");
        int idClesNecessaires                   = cursor.getColumnIndex("ClesNecessaires");
        int idPasDeTelephone                    = cursor.getColumnIndex("PasDeTelephone");
        int idTransfert                         = cursor.getColumnIndex("Transfert");
        int idPresenceAnimale                   = cursor.getColumnIndex("PresenceAnimale");
        int idArgent                            = cursor.getColumnIndex("Argent");
        int idCourses                           = cursor.getColumnIndex("Courses");
        int idRepas                             = cursor.getColumnIndex("Repas");
        int idToilette                          = cursor.getColumnIndex("Toilette");
        int idUid                               = cursor.getColumnIndex("Uid");
        int idDatePlanning                      = cursor.getColumnIndex("DatePlanning");
        int idUsagerAuthTemps                   = cursor.getColumnIndex("UsagerAuthTemps");
        int idUsagerAuthKm                      = cursor.getColumnIndex("UsagerAuthKm");
        int idCommentaireInfirmierRefreshDate   = cursor.getColumnIndex("com_inf_refresh_date");
        int idConstantesRefreshDate            = cursor.getColumnIndex("constantes_refresh_date");
        int idModified                          = cursor.getColumnIndex("modified");
        int idDateNaissance                     = cursor.getColumnIndex("dateNaissance");
        int idIdUsagerServeur                   = cursor.getColumnIndex("idUsagerServeur");
        int idUpdateTime                        = cursor.getColumnIndex("UpdateTime");
        int idArcadFiche                        = cursor.getColumnIndex("idArcadFiche");
        if (idArcadFiche >= 0) {
            usager.setIdArcadFiche(cursor.getString(idArcadFiche));
        }
        int idDome                               = cursor.getColumnIndex("idDome");
        if (idDome >= 0) {
            usager.setIdDome(cursor.getInt(idDome));
        }

        if (idId >= 0) {
            usager.setId(cursor.getLong(idId));
        }
        if (idCleUsager >= 0) {
            usager.setCleUsager(cursor.getString(idCleUsager));
        }
        if (idCivilite >= 0) {
            usager.setCivilite(cursor.getString(idCivilite));
        }
        if (idNom >= 0) {
            usager.setNom(cursor.getString(idNom));
        }
        if (idPrenom >= 0) {
            usager.setPrenom(cursor.getString(idPrenom));
        }
        if (idNomjf >= 0) {
            usager.setNomJf(cursor.getString(idNomjf));
        }
        if (idSexe >= 0) {
            usager.setSexe(cursor.getInt(idSexe));
        }
        if (idAdresse1 >= 0) {
            usager.setAdresse1(cursor.getString(idAdresse1));
        }
        if (idAdresse2 >= 0) {
            usager.setAdresse2(cursor.getString(idAdresse2));
        }
        if (idAdresse3 >= 0) {
            usager.setAdresse3(cursor.getString(idAdresse3));
        }
        if (idCodePostal >= 0) {
            usager.setCodePostal(cursor.getString(idCodePostal));
        }
        if (idVille >= 0) {
            usager.setVille(cursor.getString(idVille));
        }
        if (idCodeImmeuble >= 0) {
            usager.setCodeImmeuble(cursor.getString(idCodeImmeuble));
        }
        if (idTelDomicile >= 0) {
            usager.setTelDomicile(cursor.getString(idTelDomicile));
        }
        if (idTelTravail >= 0) {
            usager.setTelTravail(cursor.getString(idTelTravail));
        }
        if (idTelMobile >= 0) {
            usager.setTelMobile(cursor.getString(idTelMobile));
        }
        if (idCommentaireAcces >= 0) {
            usager.setCommentaireAcces(cursor.getString(idCommentaireAcces));
        }
        if (idLongitude >= 0) {
            // Coordinates are read as double and narrowed to float, so some precision is lost.
            usager.setLongitude((float)cursor.getDouble(idLongitude));
        }
        if (idLatitude >= 0) {
            usager.setLatitude((float)cursor.getDouble(idLatitude));
        }
        if (idInactif >= 0) {
            usager.setInactif(cursor.getInt(idInactif));
        }
        if (idTagNFC >= 0) {
            usager.setTagNFC(cursor.getString(idTagNFC));
        }
        if (idCommentaire1 >= 0) {
            usager.setCommentaire1(cursor.getString(idCommentaire1));
        }
        if (idCommentaire2 >= 0) {
            usager.setCommentaire2(cursor.getString(idCommentaire2));
        }
        if (idInfoMedicalesImportantes >= 0) {
            usager.setInfoMedicalesImportantes(cursor.getInt(idInfoMedicalesImportantes));
        }
        if (idFicheDeVacation >= 0) {
            usager.setFicheDeVacation(cursor.getInt(idFicheDeVacation));
        }
        if (idCahierDeTransmission >= 0) {
            usager.setCahierDeTransmission(cursor.getInt(idCahierDeTransmission));
        }
        if (idClesNecessaires >= 0) {
            usager.setClesNecessaires(cursor.getInt(idClesNecessaires));
        }
        if (idPasDeTelephone >= 0) {
            usager.setPasDeTelephone(cursor.getInt(idPasDeTelephone));
        }
        if (idTransfert >= 0) {
            usager.setTransfert(cursor.getInt(idTransfert));
        }
        if (idPresenceAnimale >= 0) {
            usager.setPresenceAnimale(cursor.getInt(idPresenceAnimale));
        }
        if (idArgent >= 0) {
            usager.setArgent(cursor.getInt(idArgent));
        }
        if (idCourses >= 0) {
            usager.setCourses(cursor.getInt(idCourses));
        }
        if (idRepas >= 0) {
            usager.setRepas(cursor.getInt(idRepas));
        }
        if (idToilette >= 0) {
            usager.setToilette(cursor.getInt(idToilette));
        }
        if (idUid >= 0) {
            usager.setUid(cursor.getString(idUid));
        }
        if (idDatePlanning >= 0) {
            usager.setDatePlanning(cursor.getString(idDatePlanning));
        }
        if (idUsagerAuthTemps >= 0 ) {
            usager.setUsagerAuthTemps(cursor.getInt(idUsagerAuthTemps));
        }
        if (idUsagerAuthKm >= 0 ) {
            usager.setUsagerAuthKm(cursor.getInt(idUsagerAuthKm));
        }
        // The refresh dates, modified flag, birth date, server id and UpdateTime are also skipped
        // when SQL NULL, leaving the object's own defaults instead of a value read from NULL.
        if (idCommentaireInfirmierRefreshDate >= 0 && !cursor.isNull(idCommentaireInfirmierRefreshDate)) {
            usager.setCommentaireInfirmierRefreshDate(cursor.getLong(idCommentaireInfirmierRefreshDate));
        }
        if (idConstantesRefreshDate >= 0 && !cursor.isNull(idConstantesRefreshDate)) {
            usager.setConstantesRefreshDate(cursor.getLong(idConstantesRefreshDate));
        }
        if (idModified >= 0 && !cursor.isNull(idModified)) {
            // Only a stored 1 counts as modified; 0 and any other value give false.
            usager.setModified(cursor.getInt(idModified) == 1);
        }
        if (idDateNaissance >= 0 && !cursor.isNull(idDateNaissance)) {
            usager.setDateNaissance(cursor.getLong(idDateNaissance));
        }
        if (idIdUsagerServeur >= 0 && !cursor.isNull(idIdUsagerServeur)) {
            usager.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur));
        }
        if (idUpdateTime >= 0 && !cursor.isNull(idUpdateTime)) {
            usager.setUpdateTime(cursor.getLong(idUpdateTime));
        }

        return usager;
    }

    /**
     * Null or empty keys are ignored; otherwise every usager row with this key is deleted.
     */
    public void deleteByCleUsager (String cleUsager) {
        if (TextUtils.isEmpty(cleUsager)) {
            return;
        }

        database.delete("usager", "CleUsager =? ", new String[]{cleUsager});
    }

    /**
     * Returns, as strings, the server ids of active usagers, other than the 'U00000000' key, that
     * have at least one plan_previ or planning row; getAllUsagerBySearch passes them as query
     * arguments.
     */
    public  List<String> getAllPlanningUsagerAndPlanpreviUsager(){

        List<String> idServerList = new ArrayList<>();
        String[] select = { "DISTINCT (u.idUsagerServeur)"};
        String table = "usager u";
        String where = "u.Inactif !='1' and u.CleUsager !='U00000000' " +
                "and (exists (select 1 from plan_previ pp where pp.idUsagerServeur = u.idUsagerServeur) " +
                "or  exists (select 1 from planning p " +
                "where p.idUsagerServeur = u.idUsagerServeur ));";

        String[] argsWhere = null;

        Cursor cursor = database.query( table, select, where, argsWhere, null, null, null );

        // moveToFirst returns false on an empty result, so the list comes back empty rather than
        // null.
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                // The id is read with getInt and turned into text, so each entry matches the
                // string form used for query arguments.
                idServerList.add( String.valueOf(cursor.getInt(0)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return idServerList ;
    }
}
