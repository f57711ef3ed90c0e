/*
 * Reads and writes the plan_previ_log table, which holds planning notifications and the user's
 * responses to them. open() must run before any other method, because it sets the shared database
 * handle that every query uses. New notifications come in through insertLogWithInterval, which
 * picks flags from the interval zone and passes them to insertLog; insertLog also raises the
 * planning-updated flag on Parameters. Pending rows come back from getNewPlanPrevi, and
 * acceptPlanning or refusePlanning then clears the pending row by id and appends a response row.
 * The date readers and the pending-row reader all turn their rows into objects through
 * cursorToPlanPreviLog.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.CalendarDayInfo;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ClassPlanPreviLogDataSource {

	/**
	 * Null until open() assigns it, so any query or write made before open() throws
	 * NullPointerException; close() does not reset it.
	 */
	private SQLiteDatabase database;


	
	/**
	 * Holds no state yet; callers must still call open() before using the instance.
	 */
	public ClassPlanPreviLogDataSource() {
		super();
	}

	/**
	 * Gets the handle from the DatabaseManager singleton; each open() should be matched by a
	 * close() on the same manager.
	 */
	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * Releases through the manager that opened the handle; the field still points to it
	 * afterwards, so the instance should not be used again until open() is called.
	 */
	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

    /**
     * Works in two steps: it sets Nouveau to 0 on the row whose id matches, then inserts a new row
     * copied from the object with TypeReception ACQUIT_OK, Acquite 1 and the current time. It
     * returns the new row id, or -1 for a null argument or a failed insert. The object's id must
     * be the one read by getNewPlanPrevi, because the other readers never set it.
     */
    public long acceptPlanning(@NonNull ClassPlanPreviLog vPlanPreviLog) {
        // Modifie l état de la notification pour qu'elle efface la notification
        if (vPlanPreviLog == null) {
            return -1;
        }
        ContentValues lUpdateArgs = new ContentValues();
        lUpdateArgs.put("Nouveau", "0");
        // The number of rows updated is ignored, so an id that matches nothing still leads to the
        // insert below.
        database.update("plan_previ_log", lUpdateArgs,"id = ?", new String[]{String.valueOf(vPlanPreviLog.getId())});
        // Keeps the caller's object in step with the row just updated.
        vPlanPreviLog.setNouveau("0");

        // Prépare la nouvelle insertion
        ContentValues args = new ContentValues();
        args.put("EstSupprime", vPlanPreviLog.getEstSupprime());
        args.put("Etat", vPlanPreviLog.getEtat());
        args.put("TypeIntervention", vPlanPreviLog.getTypeIntervention());
        args.put("Checkok", vPlanPreviLog.getCheckok());
        args.put("ClePlanPrevi", vPlanPreviLog.getClePlanPrevi());
        args.put("CleUsager", vPlanPreviLog.getCleUsager());
        args.put("Libelle", vPlanPreviLog.getLibelle());
        args.put("CleSalarie", vPlanPreviLog.getCleSalarie());
        args.put("CodeIntervention", vPlanPreviLog.getCodeIntervention());
        args.put("Commentaire", vPlanPreviLog.getCommentaire());
        // The date queries match DateDeb by text prefix, so the string this getter returns must
        // start with the yyyyMMdd day for the response to be found by date.
        args.put("DateDeb", vPlanPreviLog.getDateDebStr());
        args.put("DateFin", vPlanPreviLog.getDateFin());

        args.put("Version", vPlanPreviLog.getVersion());
        args.put("Interval", vPlanPreviLog.getInterval());
        args.put("Nouveau", "0");
        // Visible 1 makes the response show in the date queries, which require Visible = 1, and
        // keeps it out of getNewPlanPrevi, which requires Visible = 0.
        args.put("Visible", "1");
        args.put("TypeReception", ClassPlanPreviAcquittement.ACQUIT_OK);
        args.put("Acquite", "1"); // On met la valeur à 1, peut importe le type de notif, car l utilisateur a accepté le planning
        args.put("Date", DateUtility.getNowString());
        args.put("idUsagerServeur", vPlanPreviLog.getIdUsagerServeur());
        args.put("idSalarieServeur", vPlanPreviLog.getIdSalarieServeur());

        // The original notification row is kept, so the table builds up a history instead of being
        // changed in place.
        return database.insert("plan_previ_log", null, args);
    }

    /**
     * Same two steps as acceptPlanning, with the same return values; the only differences are
     * TypeReception ACQUIT_KO and Acquite 0 on the inserted row.
     */
    public long refusePlanning(@NonNull ClassPlanPreviLog vPlanPreviLog) {
        // Modifie l état de la notification pour qu'elle efface la notification
        if (vPlanPreviLog == null) {
            return -1;
        }
        ContentValues lUpdateArgs = new ContentValues();
        lUpdateArgs.put("Nouveau", "0");
        database.update("plan_previ_log", lUpdateArgs,"id = ?", new String[]{String.valueOf(vPlanPreviLog.getId())});
        vPlanPreviLog.setNouveau("0");

        ContentValues args = new ContentValues();
        args.put("EstSupprime", vPlanPreviLog.getEstSupprime());
        args.put("Etat", vPlanPreviLog.getEtat());
        args.put("TypeIntervention", vPlanPreviLog.getTypeIntervention());
        args.put("Checkok", vPlanPreviLog.getCheckok());
        args.put("ClePlanPrevi", vPlanPreviLog.getClePlanPrevi());
        args.put("CleUsager", vPlanPreviLog.getCleUsager());
        args.put("Libelle", vPlanPreviLog.getLibelle());
        args.put("CleSalarie", vPlanPreviLog.getCleSalarie());
        args.put("CodeIntervention", vPlanPreviLog.getCodeIntervention());
        args.put("Commentaire", vPlanPreviLog.getCommentaire());
        args.put("DateDeb", vPlanPreviLog.getDateDebStr());
        args.put("DateFin", vPlanPreviLog.getDateFin());
        args.put("Version", vPlanPreviLog.getVersion());
        args.put("Interval", vPlanPreviLog.getInterval());
        args.put("Visible", "1");
        args.put("Nouveau", "0");
        // These two values are what set a refusal apart from an acceptance in the stored row.
        args.put("TypeReception", ClassPlanPreviAcquittement.ACQUIT_KO);
        args.put("Acquite", "0");
        args.put("Date", DateUtility.getNowString());
        args.put("idUsagerServeur", vPlanPreviLog.getIdUsagerServeur());
        args.put("idSalarieServeur", vPlanPreviLog.getIdSalarieServeur());

        return database.insert("plan_previ_log", null, args);
    }

	/**
	 * Binds each string in order to the 13 placeholders, so the list must follow the column order
	 * in the statement. Placeholders left unbound are stored as SQL NULL. More than 13 values
	 * makes bindString throw, which is caught, and the method then returns false. It returns true
	 * only when executeInsert completes.
	 */
	public boolean insert(ArrayList<String> values){
		//On prépare la requête
		Boolean myreturn = false;
		int i=0;
		SQLiteStatement stmt = database.compileStatement("INSERT INTO plan_previ_log (ClePlanPrevi,CleUsager,CleSalarie,DateDeb,DateFin,Commentaire,EstSupprime,TypeIntervention,Etat,Nouveau,Acquite,Checkok,Libelle) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);");
		//On parcourt les différents champs
		try{
			for(i=0;i<values.size();i++){
				// SQLite bind indexes start at 1, hence i + 1.
				stmt.bindString(i + 1, values.get(i));
			}
			// The new row id returned here is discarded; callers learn only whether the insert
			// succeeded.
			stmt.executeInsert();
			stmt.clearBindings();
			myreturn = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		// Sits after the catch, so the statement is closed on both the success path and the
		// failure path.
		stmt.close();
		
		return myreturn;
	}


    /**
     * Returns the visible rows whose DateDeb text starts with the given day, sorted by DateDeb.
     * Each row carries the user's name fields when a matching usager exists.
     */
    public List<ClassPlanPreviLog> getPlanPreviLogByDate(GregorianCalendar ladate) {

        List<ClassPlanPreviLog> planPreviLogList = new ArrayList<>();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Uses the application time zone instead of the device default, so a calendar time near
        // midnight maps to the same day the rest of the code uses.
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        String dateStr = dateFormat.format(ladate.getTime());

        // The LEFT JOIN keeps log rows that have no matching usager; for those rows Nom, Prenom
        // and Civilite come back null.
        String table = "plan_previ_log ppl  LEFT JOIN usager u  ON (u.idUsagerServeur = ppl.idUsagerServeur)";
        // The aliases give plain column names for cursorToPlanPreviLog to look up. No id column is
        // selected, so setId is never called on these objects.
        String [] columns = {"ppl.ClePlanPrevi as ClePlanPrevi","ppl.DateDeb as DateDeb","ppl.DateFin as DateFin","ppl.Commentaire as Commentaire","ppl.EstSupprime as EstSupprime","ppl.TypeIntervention as TypeIntervention","ppl.CleUsager as CleUsager","ppl.CleSalarie as CleSalarie","ppl.Acquite as Acquite","ppl.CodeIntervention as CodeIntervention","ppl.Checkok as Checkok","ppl.Libelle as Libelle","ppl.Etat as Etat","ppl.TypeReception as TypeReception","ppl.Interval as Interval","ppl.Visible as Visible","ppl.Nouveau as Nouveau","ppl.Version as Version","ppl.Date as Date","ppl.idUsagerServeur as idUsagerServeur","ppl.idSalarieServeur as idSalarieServeur","u.Nom as Nom", "u.Prenom as Prenom","u.Civilite as Civilite"};
        // The day string contains only the digits produced by the formatter; the trailing % turns
        // LIKE into a prefix match.
        String where = "ppl.DateDeb LIKE '" + dateStr + "%' and ppl.Visible = 1";
        String orderBy = "ppl.DateDeb ASC";
        Cursor cursor = database.query(table,columns,where,null,null,null,orderBy);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        // Parcours les logs.
        while (!cursor.isAfterLast()) {
            ClassPlanPreviLog planPreviLog = cursorToPlanPreviLog(cursor);
            planPreviLogList.add(planPreviLog);
            cursor.moveToNext();
        }
        cursor.close();

        return planPreviLogList;
    }

    /**
     * Same query as getPlanPreviLogByDate, but the yyyyMM prefix matches every DateDeb that falls
     * in that month.
     */
    public List<ClassPlanPreviLog> getPlanPreviLogByMonth(GregorianCalendar ladate) {

        List<ClassPlanPreviLog> planPreviLogList = new ArrayList<>();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        String dateStr = dateFormat.format(ladate.getTime());

        String table = "plan_previ_log ppl  LEFT JOIN usager u  ON (u.idUsagerServeur = ppl.idUsagerServeur)";
        String [] columns = {"ppl.ClePlanPrevi as ClePlanPrevi","ppl.DateDeb as DateDeb","ppl.DateFin as DateFin","ppl.Commentaire as Commentaire","ppl.EstSupprime as EstSupprime","ppl.TypeIntervention as TypeIntervention","ppl.CleUsager as CleUsager","ppl.CleSalarie as CleSalarie","ppl.Acquite as Acquite","ppl.CodeIntervention as CodeIntervention","ppl.Checkok as Checkok","ppl.Libelle as Libelle","ppl.Etat as Etat","ppl.TypeReception as TypeReception","ppl.Interval as Interval","ppl.Visible as Visible","ppl.Nouveau as Nouveau","ppl.Version as Version","ppl.Date as Date","ppl.idUsagerServeur as idUsagerServeur","ppl.idSalarieServeur as idSalarieServeur","u.Nom as Nom", "u.Prenom as Prenom","u.Civilite as Civilite"};
        String where = "ppl.DateDeb LIKE '" + dateStr + "%' and ppl.Visible = 1";
        String orderBy = "ppl.DateDeb ASC";
        Cursor cursor = database.query(table,columns,where,null,null,null,orderBy);
        cursor.moveToFirst();
        // Parcours les logs.
        while (!cursor.isAfterLast()) {
            ClassPlanPreviLog planPreviLog = cursorToPlanPreviLog(cursor);
            planPreviLogList.add(planPreviLog);
            cursor.moveToNext();
        }
        cursor.close();

        return planPreviLogList;
    }

    /**
     * Returns one CalendarDayInfo for each distinct pair of day and EstSupprime value among the
     * user's entries between the two days, both days included. It returns an empty list when
     * nothing matches or when the query fails.
     */
    public List<CalendarDayInfo> getPlanPreviDayInfos(GregorianCalendar calStart, GregorianCalendar calEnd){

        List<CalendarDayInfo> lstDayInfos =  new ArrayList<>();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        String dateStartStr = dateFormat.format(calStart.getTime());
        String dateEndStr = dateFormat.format(calEnd.getTime());

        // substr takes the first eight characters of DateDeb, the yyyyMMdd day. DISTINCT applies
        // to the whole pair, so one day yields one entry for each distinct EstSupprime value.
        String [] columns = {"DISTINCT substr(pp.DateDeb,1,8) as day", "pp.EstSupprime"};

        Cursor cursor = null;
        try{
            // Listing parameters and the log together is a cross join, narrowed by pa.identifier =
            // pp.CleSalarie to the employee stored in parameters. The planning join adds no
            // selected columns. The bounds are compared as text: an eight-digit start sorts at or
            // before every DateDeb of that day, and the end bound with " 23:59" admits entries on
            // the last day whose remaining text sorts no higher than " 23:59".
            cursor = database.query( "parameters pa, plan_previ_log pp LEFT JOIN planning p ON pp.ClePlanPrevi = p.ClePlanPrevi", columns, " pp.DateDeb >= '"+dateStartStr+"' and pp.DateDeb <= '"+dateEndStr+" 23:59' and pp.EstSupprime!=1 and pa.identifier = pp.CleSalarie ", null, null, null,null);
        }catch(Exception e)
        {
            // On failure the cursor stays null, and the checks below return an empty list.
            Log.v("etchetag", e.getMessage());
        }
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Parcours les jours.
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            df.setTimeZone(DateUtility.getTimeZone());

            while (!cursor.isAfterLast()) {
                String dayString = cursor.getString(0);
                String estSupprime = cursor.getString(1);

                // If parsing fails, the exception is swallowed and this current date is kept, so
                // that entry is placed on today.
                Date dateValue = new Date();

                try {
                    dateValue = df.parse(dayString);
                } catch (Exception e) {
                }

                GregorianCalendar calendarValue = new GregorianCalendar();
                calendarValue.setTime(dateValue);

                CalendarDayInfo cdi;

                // Rows with EstSupprime = 1 are filtered out by the query, so DELETED is assigned
                // only for values other than "0" and 1.
                if( estSupprime.compareTo("0") == 0)
                    cdi = new CalendarDayInfo( calendarValue, CalendarDayInfo.Status.WORKED);
                else
                    cdi = new CalendarDayInfo( calendarValue, CalendarDayInfo.Status.DELETED);

                lstDayInfos.add(cdi);

                cursor.moveToNext();
            }
            // The cursor is closed in both branches, including when the result was empty.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return lstDayInfos;

    }

    /**
     * Returns the pending notifications, the rows with Nouveau = 1 and Visible = 0, sorted by
     * DateDeb. Unlike the date readers, this query selects id, so the objects it returns can be
     * passed to acceptPlanning or refusePlanning. The responses those methods insert have Visible
     * 1, so they never appear here.
     */
    public List<ClassPlanPreviLog> getNewPlanPrevi() {
        // Prépare la requet
        String table = "plan_previ_log ppl  LEFT JOIN usager u  ON (u.idUsagerServeur = ppl.idUsagerServeur)";

        // On définis les colomnus
        String[] columns = {"ppl.id as id", "ppl.ClePlanPrevi as ClePlanPrevi", "ppl.DateDeb as DateDeb", "ppl.DateFin as DateFin", "ppl.Commentaire as Commentaire", "ppl.EstSupprime as EstSupprime", "ppl.TypeIntervention as TypeIntervention", "ppl.CleUsager as CleUsager", "ppl.CleSalarie as CleSalarie", "ppl.Acquite as Acquite", "ppl.CodeIntervention as CodeIntervention", "ppl.Checkok as Checkok", "ppl.Libelle as Libelle", "ppl.Etat as Etat", "ppl.TypeReception as TypeReception", "ppl.Interval as Interval", "ppl.Visible as Visible", "ppl.Version as Version", "ppl.Date as Date", "ppl.idUsagerServeur as idUsagerServeur", "ppl.idSalarieServeur as idSalarieServeur", "u.Nom as Nom", "u.Prenom as Prenom", "u.Civilite as Civilite"};

        // On définis le selection (Arguments pour modifier la selection)
        String selection = "ppl.Nouveau = 1 AND ppl.Visible = 0";
        // On définis les arguments de selection
        String[] selectionArgs = null;
        // Define a `GROUP BY` clause
        String groupBy = null;
        // Define a `HAVING` clause
        String having = null;
        // On définis le trie
        String orderBy = "ppl.DateDeb";

        // Prépare la liste qu'on va retourner
        List<ClassPlanPreviLog> planprevis = new ArrayList<>();
        // selectionArgs stays null because the selection uses only literal values.
        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        cursor.moveToFirst();
        // Parcours les plannings.
        while (!cursor.isAfterLast()) {
            ClassPlanPreviLog PlanPrevi = cursorToPlanPreviLog(cursor);
            planprevis.add(PlanPrevi);
            cursor.moveToNext();
        }
        cursor.close();
        return planprevis;
    }




	/**
	 * Deletes every row in the table, including pending notifications and responses.
	 */
	public void deleteAll(){
		database.delete("plan_previ_log", null, null);

	}
	
	/**
	 * Compares DateDeb as text, so the date must use the same format as DateDeb for the comparison
	 * to follow date order. A null date becomes the text "null" through String.valueOf.
	 */
	public void deleteOLD(String date){
		database.delete("plan_previ_log", "DateDeb < ?", new String[]{String.valueOf(date)});
	}
	


	
	/**
	 * Maps only the current row and does not move the cursor. Each column is looked up by name;
	 * getColumnIndex returns -1 for a column the query did not select, and its setter is then
	 * skipped. This lets the same mapper serve queries with different column sets, for example id
	 * only from getNewPlanPrevi and the usager names only from the joined queries.
	 */
	private ClassPlanPreviLog cursorToPlanPreviLog(Cursor cursor) {
        ClassPlanPreviLog planPreviLog = new ClassPlanPreviLog();
        int idId = cursor.getColumnIndex("id");
        int idClePlanPrevi = cursor.getColumnIndex("ClePlanPrevi");
        int idDateDebut = cursor.getColumnIndex("DateDeb");
        int idDateFin = cursor.getColumnIndex("DateFin");
        int idCommentaire = cursor.getColumnIndex("Commentaire");
        int idEstSupprime = cursor.getColumnIndex("EstSupprime");
        int idTypeIntervention = cursor.getColumnIndex("TypeIntervention");
        int idCodeIntervention = cursor.getColumnIndex("CodeIntervention");
        int idCleUsager = cursor.getColumnIndex("CleUsager");
        int idCleSalarie = cursor.getColumnIndex("CleSalarie");
        int idEtat = cursor.getColumnIndex("Etat");
        int idAcquite = cursor.getColumnIndex("Acquite");
        int idCheck = cursor.getColumnIndex("Checkok");
        int idLibelle = cursor.getColumnIndex("Libelle");
        int idNom = cursor.getColumnIndex("Nom");
        int idPrenom = cursor.getColumnIndex("Prenom");
        int idCivilite = cursor.getColumnIndex("Civilite");
        int idTypeReception = cursor.getColumnIndex("TypeReception");
        int idInterval = cursor.getColumnIndex("Interval");
        int idVersion = cursor.getColumnIndex("Version");
        int idVisible = cursor.getColumnIndex("Visible");
        int idInsertionDate = cursor.getColumnIndex("Date");
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");

        if (idTypeReception >= 0)
            planPreviLog.setTypeReception(cursor.getInt(idTypeReception));
        if (idInterval >= 0)
            planPreviLog.setInterval(cursor.getInt(idInterval));
        if (idVersion >= 0) {
            cursor.getInt(idVersion);
            planPreviLog.setVersion(cursor.getInt(idVersion));
        }
        if (idVisible >= 0)
            planPreviLog.setVisible(cursor.getInt(idVisible));
        if (idInsertionDate >= 0)
            planPreviLog.setInsertionDate(cursor.getString(idInsertionDate));
        if (idId >= 0)
            planPreviLog.setId(cursor.getLong(idId));
        if (idClePlanPrevi >= 0)
            planPreviLog.setClePlanPrevi(cursor.getInt(idClePlanPrevi));
        if (idDateDebut >= 0)
            planPreviLog.setDateDeb(cursor.getString(idDateDebut));
        if (idDateFin >= 0)
            planPreviLog.setDateFin(cursor.getString(idDateFin));
        if (idCommentaire >= 0)
            planPreviLog.setCommentaire(cursor.getString(idCommentaire));
        if (idEstSupprime >= 0)
            planPreviLog.setEstSupprime(cursor.getInt(idEstSupprime));
        if (idTypeIntervention >= 0)
            planPreviLog.setTypeIntervention(cursor.getString(idTypeIntervention));
        if (idCodeIntervention >= 0)
            planPreviLog.setCodeIntervention(cursor.getInt(idCodeIntervention));
        if (idCleUsager >= 0)
            planPreviLog.setCleUsager(cursor.getString(idCleUsager));
        if (idCleSalarie >= 0)
            planPreviLog.setCleSalarie(cursor.getString(idCleSalarie));
        if (idEtat >= 0)
            planPreviLog.setEtat(cursor.getString(idEtat));
        // The Acquite column fills the object's accepted field.
        if (idAcquite >= 0)
            planPreviLog.setAccepted(cursor.getString(idAcquite));
        if (idCheck >= 0)
            planPreviLog.setCheckok(cursor.getString(idCheck));
        if (idLibelle >= 0)
            planPreviLog.setLibelle(cursor.getString(idLibelle));
        if (idNom >= 0)
            planPreviLog.setNomUsager(cursor.getString(idNom));
        if (idPrenom >= 0)
            planPreviLog.setPrenomUsager(cursor.getString(idPrenom));
        if (idCivilite >= 0)
            planPreviLog.setCiviliteUsager(cursor.getString(idCivilite));
        if (idIdUsagerServeur >= 0)
            planPreviLog.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur));
        if (idIdSalarieServeur >= 0)
            planPreviLog.setIdSalarieServeur(cursor.getLong(idIdSalarieServeur));

        return planPreviLog;
    }


    /**
     * Reads the acknowledgement fields of a single log row. It returns null for an id of zero or
     * less. If no row matches, the object keeps its constructor values and is returned only if its
     * ClePlanPrevi is not -1.
     */
    @Nullable
    public ClassPlanPreviAcquittement getAcquittementFromPlanPreviLogId(long vIdPlanPreviLog) {
        if (vIdPlanPreviLog <= 0)
            return null;
        String[] lColmnus = {
                "id",
                "TypeReception",
                "Interval",
                "Version",
                "ClePlanPrevi"
        };
        String lSelections = "id = ? ";
        String[] lArgs = {String.valueOf(vIdPlanPreviLog)};
        Cursor lCursor = database.query("plan_previ_log", lColmnus, lSelections, lArgs, null, null, null);

        ClassPlanPreviAcquittement lAcquittement = new ClassPlanPreviAcquittement();
        // getColumnIndexOrThrow raises IllegalArgumentException for a missing column; any fields
        // set before that point stay set, and the ClePlanPrevi check below decides whether the
        // object is returned.
        if (lCursor.moveToFirst()) {
            try {
                lAcquittement.setInterval(lCursor.getInt(lCursor.getColumnIndexOrThrow("Interval")));
                lAcquittement.setType(lCursor.getInt(lCursor.getColumnIndexOrThrow("TypeReception")));
                lAcquittement.setVersion(lCursor.getInt(lCursor.getColumnIndexOrThrow("Version")));
                lAcquittement.setClePlanPrevi(lCursor.getLong(lCursor.getColumnIndexOrThrow("ClePlanPrevi")));
                lAcquittement.setId(vIdPlanPreviLog);
            } catch (IllegalArgumentException e) {
                lCursor.close();
            }
        }
        lCursor.close();
        if (lAcquittement.getClePlanPrevi() != -1)
            return lAcquittement;
        return null;
    }

    /**
     * Picks Acquite, Checkok and Libelle from the zone only when the change is not minor and the
     * planning is horodatable; otherwise all three are zero or empty. needPopUp becomes Nouveau 1
     * or 0, lAck is stored as TypeReception and lZone as Interval. For example, a non-minor change
     * in INTERVAL_LIMIT gives acquite 0, checkOk 1 and libelle "Urgence (refus limité)". A zone
     * matching none of the cases keeps 0, 0 and "".
     */
    public long insertLogWithInterval(ClassPlanPrevi lPlanPrevi, int vStatus, int lZone, boolean iIsMinorModif, int lAck, int visible, boolean isHorodatable, boolean needPopUp) {
        String libelle = "";

        int acquite = 0;
        int checkOk = 0;

        if ((!iIsMinorModif) && (isHorodatable)) { // Modification non mineure d'un planning horodatable : dépend de la zone
            switch (lZone) {
                case ClassPlanPreviAcquittement.INTERVAL_URGENT:
                    acquite = 0;
                    checkOk = 1;
                    libelle = "Urgence";
                    break;
                case ClassPlanPreviAcquittement.INTERVAL_INFO:
                    acquite = 0;
                    checkOk = 0;
                    libelle = "Info";
                    break;
                case ClassPlanPreviAcquittement.INTERVAL_LIMIT:
                    acquite = 0;
                    checkOk = 1;
                    libelle = "Urgence (refus limité)";
                    break;
                // Future and passed zones are recorded as already acknowledged, with no check
                // required and no label.
                case ClassPlanPreviAcquittement.INTERVAL_FUTURE: {
                    acquite = 1;
                    checkOk = 0;
                    libelle = "";
                }
                break;
                case ClassPlanPreviAcquittement.INTERVAL_PASSED : {
                    acquite = 1;
                    checkOk = 0;
                    libelle = "";
                }
                break;
            }
        } else { // Modification mineure ou planning non horodatable
            acquite = 0;
            checkOk = 0;
            libelle = "";
        }

        // The arguments are reordered here: visible comes before lAck (typeReception), and lZone
        // (interval) comes last.
        return insertLog(lPlanPrevi, vStatus, needPopUp ? 1 : 0, acquite, checkOk, libelle, visible, lAck, lZone);
    }


    /**
     * Writes one log row from the planning and the given flags and returns its id, or -1. Negative
     * status, nouveau, acquite or checkok are rejected with -1 before any write; visible,
     * typeReception and interval are not checked.
     */
    public long insertLog(ClassPlanPrevi planPrevi, int status, int nouveau,int acquite, int checkok, String libelle, int visible, int typeReception, int interval) {


        if (status < 0 || nouveau < 0 || acquite < 0 || checkok < 0)
        {
            Log.e("etchetag", " insertlog planprevi error status :" + status + " nouveau " + nouveau + " acquite" + acquite+ "checkok" + checkok);
            return -1;
        }


        ContentValues args = new ContentValues();
        args.put("ClePlanPrevi", planPrevi.getClePlanPrevi());
        args.put("CleUsager", planPrevi.getCleUsager());
        args.put("CleSalarie", planPrevi.getCleSalarie());
        args.put("DateDeb", planPrevi.getDateDeb());
        args.put("DateFin", planPrevi.getDateFin());
        args.put("Commentaire", planPrevi.getCommentaire());
        args.put("EstSupprime", planPrevi.getEstSupprime());
        args.put("TypeIntervention", planPrevi.getTypeIntervention());
        args.put("Etat", status);
        args.put("Nouveau", nouveau);
        args.put("Acquite", acquite);
        // SQLite column names ignore case, so "CheckOk" here and "Checkok" elsewhere refer to the
        // same column; the same applies to IdUsagerServeur and IdSalarieServeur below.
        args.put("CheckOk", checkok);
        args.put("Libelle", libelle);
        args.put("TypeReception", typeReception);
        args.put("Visible", visible);
        args.put("Interval", interval);
        args.put("Version", planPrevi.getVersion());
        args.put("Date", DateUtility.getNowString());
        args.put("IdUsagerServeur", planPrevi.getIdUsagerServeur());
        args.put("IdSalarieServeur", planPrevi.getIdSalarieServeur());

        long id = database.insert("plan_previ_log", null, args);

        // insert returns -1 on failure, so the flag is raised only when a row was actually stored
        // and it is marked as new.
        if (id > 0 && nouveau > 0) {
            // La notification a bien été sauvegardé
            Parameters.getInstance().setPlanningUpdated(true);
        }
        return id;
    }


}
