/*
 * Tracks zip files by filename in the "zip" table, each with a numeric download status and a
 * date_update stamp written as 'yyyyMMdd HH:mm' in DateUtility's time zone. Writers set a status
 * and refresh the stamp, readers list or count files by status, and purgeZip deletes rows whose
 * stamp is older than the retention period. open() must be called first, since it sets the
 * database handle every method uses.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Utils.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class ClassZipDataSource
{
    /**
     * Retention period in months used by purgeZip.
     */
    private static final int MIN_ZIP_CONSERVATION = 3;   //Nb de mois de rétention des zip

    private SQLiteDatabase database;
    /**
     * The order matters: cursorToZip reads these columns by position, so id_zip must be at 0,
     * filename at 1, status at 2 and date_update at 3.
     */
    private final String[] allColumns =
            {
                    "id_zip",
                    "filename",
                    "status",
                    "date_update"
            };

    public void open() throws SQLException
    {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close()
    {
        DatabaseManager.getInstance().closeDatabase();
    }

    public boolean insert(String vFileName)
    {
        GregorianCalendar cal = new GregorianCalendar();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        dateFormat.setTimeZone(DateUtility.getTimeZone());
        String dateUpdateValStr = dateFormat.format(cal.getTime());

        ContentValues args = new ContentValues();
        args.put("filename", vFileName);
        args.put("status", Table_Zip.ZIP_STATUS_NOT_DOWNLOADED);
        args.put("date_update", dateUpdateValStr);

        // SQLiteDatabase.insert returns -1 on failure, and a successful row id is positive here,
        // so the test yields true only on success.
        return database.insert("zip", null, args) > 0;
    }

    public boolean insertOrUpdate(String vFileName)
    {
        // An existing row for the filename is reset to not-downloaded with a fresh stamp; a new
        // row is inserted only when the update touched no row.
        boolean lResult = setFilenameStatus(vFileName, Table_Zip.ZIP_STATUS_NOT_DOWNLOADED);
        if (lResult == false)
        {
            lResult = insert(vFileName);
        }
        return lResult;
    }
    public boolean deleteZip(String vFileName)
    {
        String selection = "filename = ?";
        String [] params = { vFileName };
        // True when at least one row with that filename was removed.
        return database.delete("zip", selection, params) > 0;
    }
    //Change the status of a given zip file. And update the date_update field.
    public boolean setFilenameStatus(String vFileName, int vStatus)
    {
        boolean result = false;
        GregorianCalendar cal = new GregorianCalendar();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        dateFormat.setTimeZone(DateUtility.getTimeZone());
        String dateUpdateValStr = dateFormat.format(cal.getTime());

        String strFilter = "filename = ? ";
        String[] args = new String[]{vFileName};

        ContentValues lValues = new ContentValues();
        lValues.put("status", vStatus);
        lValues.put("date_update", dateUpdateValStr);
        // True only if some row with this filename exists; when several share the name, all of
        // them are updated.
        result = (database.update("zip", lValues, strFilter, args) > 0);

        return result;
    }

    public List<ClassZip> getAllZipsToDownload()
    {
        List<ClassZip> lstClassZip = new ArrayList<ClassZip>();

        // The literal 0 selects rows by raw status value; results come in id order.
        Cursor cursor = database.query("zip", allColumns, "status = 0", null, null, null, "id_zip ASC");

        ClassZip zip;

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            zip = cursorToZip(cursor);
            lstClassZip.add(zip);
            cursor.moveToNext();
        }

        cursor.close();

        return lstClassZip;
    }

    public List<ClassZip> getAllZipsImported()
    {
        List<ClassZip> lstClassZip = new ArrayList<ClassZip>();

        // The literal 1 selects rows by raw status value, with no ordering.
        Cursor cursor = database.query("zip", allColumns, "status = 1", null, null, null, null);

        ClassZip zip;

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            zip = cursorToZip(cursor);
            lstClassZip.add(zip);
            cursor.moveToNext();
        }

        cursor.close();

        return lstClassZip;
    }

    //Get the count of zips with status 1 or 0
    public int getZipToDownloadCount()
    {
        int nbzip;

        String[] selectionArgs = new String[2];


        selectionArgs[0] = Integer.toString(Table_Zip.ZIP_STATUS_DOWNLOAD_STARTED);
        selectionArgs[1] = Integer.toString(Table_Zip.ZIP_STATUS_NOT_DOWNLOADED);


        Cursor cursor = database.query(
                "zip",
                allColumns,
                //Where Clause
                "status = ? OR status = ? ",

                selectionArgs, null,
                null, null);

        nbzip = cursor.getCount();


        cursor.close();
        return nbzip;
    }

    public List<ClassZip> getAllZips()
    {
        List<ClassZip> lstClassZip = new ArrayList<ClassZip>();

        // The empty selection adds no WHERE clause, so every row is returned.
        Cursor cursor = database.query("zip", allColumns, "", null, null, null, null);

        ClassZip zip;

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            zip = cursorToZip(cursor);
            lstClassZip.add(zip);
            cursor.moveToNext();
        }

        cursor.close();

        return lstClassZip;
    }

    public void deleteAll()
    {
        database.delete("zip", null, null);
    }

    private ClassZip cursorToZip(Cursor cursor)
    {
        ClassZip zip = new ClassZip();
        zip.setId(cursor.getLong(0));
        zip.setFilename(cursor.getString(1));
        zip.setStatus(cursor.getInt(2));
        zip.setDateUpdate(cursor.getString(3));
        return zip;
    }

    /**
     * Returns the number of rows deleted. The cutoff is now minus three months in DateUtility's
     * time zone, and the comparison is textual, so it holds only if DateUtility's string has the
     * same sortable layout as date_update.
     */
    public int purgeZip()
    {
        int nbMonthToKeep = MIN_ZIP_CONSERVATION;

        // création de la date debut min pour la suppression
        GregorianCalendar dateDebutMin = new GregorianCalendar();
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());
        dateDebutMin.add(GregorianCalendar.MONTH, -nbMonthToKeep);
        String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);

        String where = "date_update < ? ";

        return database.delete("zip", where, new String[]{dateDebutMinStr});
    }

}
