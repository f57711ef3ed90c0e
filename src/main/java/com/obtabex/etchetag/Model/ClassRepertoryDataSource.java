/*
 * Reads and writes directory contacts in the repertory table over the connection shared through
 * DatabaseManager; open must be called before any query and close afterwards. cursorToRepertory
 * maps each row to a ClassRepertory, and the urgency flag is stored as 0 or 1. insertOrReplace
 * chooses between insert and update by looking up the id. There are two lookups by phone number:
 * one in SQL that normalizes both sides with the same replacements, and one that scans the whole
 * list in Java.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassRepertoryDataSource {

    private SQLiteDatabase database;


    public void open() throws SQLException {
        this.database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase(){
        return database;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Updates the row with the matching id_repertory. Returns true when at least one row changed
     * and false when the id is not present.
     */
    public boolean modifiyRepertory(ClassRepertory repertory) {

        ContentValues args = new ContentValues();
        args.put("nom", repertory.getNom() );
        args.put("prenom",repertory.getPrenom() );
        args.put("telephone_1",repertory.getTelephone1() );
        args.put("telephone_2",repertory.getTelephone2() );
        args.put("is_urgence",  repertory.isUrgent()?1:0 );

        return this.database.update("repertory", args, "id_repertory = "+ repertory.getRepertoryId(),  null)>0;
    }

    /**
     * The caller's id is written explicitly rather than generated. The result is true when insert
     * returns a row id above 0, which excludes the -1 failure value.
     */
    public boolean insert(ClassRepertory repertory) {

        ContentValues args = new ContentValues();
        args.put("id_repertory", repertory.getRepertoryId());
        args.put("nom", repertory.getNom() );
        args.put("prenom",repertory.getPrenom() );
        args.put("telephone_1",repertory.getTelephone1() );
        args.put("telephone_2",repertory.getTelephone2() );
        args.put("is_urgence",  repertory.isUrgent()?1:0 );

        return this.database.insert("repertory", null, args) > 0;
    }


    /**
     * All five placeholders are bound to the same %text% pattern, so the text can match anywhere
     * inside a name or phone number, ignoring case. An empty text matches every row that has a
     * non-null name or phone number.
     */
    public List<ClassRepertory> getAllRepertoriesBySearch(String vText) {
        List<ClassRepertory> lResult = new ArrayList<>();
        String lQuery = "SELECT * FROM repertory"
                +" WHERE nom LIKE ? COLLATE NOCASE"
                +" OR prenom LIKE ? COLLATE NOCASE"
                +" OR nom LIKE ? COLLATE NOCASE"
                +" OR telephone_1 LIKE ? COLLATE NOCASE"
                +" OR telephone_2 LIKE ? COLLATE NOCASE";

        Cursor        lCursor = this.database.rawQuery(lQuery, new String[]{ "%" +vText+ "%","%" +vText+ "%","%" +vText+ "%","%" +vText+ "%","%" +vText+ "%"} );
        lCursor.moveToFirst();
        while (!lCursor.isAfterLast()) {
            ClassRepertory iRepertory = cursorToRepertory(lCursor);
            lResult.add(iRepertory);
            lCursor.moveToNext();
        }
        lCursor.close();
        return lResult;
    }

    /**
     * Returns only the contacts stored with is_urgence 1, in no set order.
     */
    public List<ClassRepertory> getUrgenceReperrories() {


        List<ClassRepertory> lResult = new ArrayList<>();

        String table = "repertory";
        String[] columns = Table_Repertory.ALL_COLUMNS;
        String selection = "is_urgence = ? ";
        String[] selectionArgs = {"1"};

        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassRepertory repertory = cursorToRepertory(cursor);
            lResult.add(repertory);
            cursor.moveToNext();
        }
        cursor.close();


        return lResult;
    }


    /**
     * Returns null when no row has this id.
     */
    public ClassRepertory getRepertoryById(int vRepertory_Id) {
        ClassRepertory repertory = null;


        String table = "repertory";
        String[] columns = Table_Repertory.ALL_COLUMNS;
        String selection = "id_repertory = "+ vRepertory_Id;
        String[] selectionArgs = null;

        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            repertory = cursorToRepertory(cursor);
        }
        cursor.close();


        return repertory;
    }

    /**
     * For example, an id already in the table is updated in place, while a new id is inserted
     * under that same id.
     */
    public boolean insertOrReplace(ClassRepertory repertory) {
        boolean ret;
        if (getRepertoryById(repertory.getRepertoryId()) == null) {
            ret = insert(repertory);
        }
        else {
            ret = modifiyRepertory(repertory);
        }
        return ret;
    }


    public boolean deleteRepertory(int vRepertory_Id) {

        return this.database.delete("repertory", "id_repertory = "+vRepertory_Id, null) > 0;
    }

    public boolean deleteAll() {
        return this.database.delete("repertory", null, null) > 0;
    }

    /**
     * Sorted by name with surrounding spaces trimmed and case ignored, so " bob" sorts next to
     * "Bob".
     */
    public List<ClassRepertory> getAllRepertories() {
        List<ClassRepertory> repertoryList = new ArrayList<ClassRepertory>();

        String table = "repertory";
        String[] columns = Table_Repertory.ALL_COLUMNS;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "TRIM(nom) COLLATE NOCASE ";

        Cursor cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassRepertory newRepertory = cursorToRepertory(cursor);
            repertoryList.add(newRepertory);
            cursor.moveToNext();
        }
        cursor.close();

        return repertoryList;
    }

    public ClassRepertory getRepertoryByNumber(String telNumber) {
        if (telNumber == null) {
            return null;
        }

        // The input is reduced to a local form: "+33 6.12.34.56.78" becomes "0 6.12.34.56.78" and
        // then "0612345678".
        telNumber = telNumber.replace("+33","0");
        telNumber = telNumber.replace(" ","");
        telNumber = telNumber.replace(".","");

        List<String> columns = new ArrayList<>();
        columns.addAll(Arrays.asList(Table_Repertory.ALL_COLUMNS));

        // The same three replacements run in SQL on both stored numbers as extra computed columns.
        // A number stored as "06 12 34 56 78" therefore matches "+33612345678" as typed.
        String whereTel1 = "replace(replace(replace(telephone_1,'+33','0'),' ', ''),'.','') as tel1Formed";
        String whereTel2 = "replace(replace(replace(telephone_2,'+33','0'),' ', ''),'.','') as tel2Formed";

        columns.add(whereTel1);
        columns.add(whereTel2);

        String selection = "tel1Formed = ? OR tel2Formed = ?";
        String[] selectionArgs = {telNumber ,telNumber};
        String groupBy = null;
        ClassRepertory repertory = null;

        // Returns only the first matching row, or null when none matches.
        Cursor cursor = this.database.query("repertory", columns.toArray(new String[columns.size()]), selection , selectionArgs, groupBy, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            repertory = cursorToRepertory(cursor);
        }
        cursor.close();

        return repertory;
    }


    /**
     * Expects every mapped column to be in the cursor; is_urgence counts as urgent only for the
     * value 1.
     */
    private ClassRepertory cursorToRepertory(Cursor cursor) {
        ClassRepertory repertory = new ClassRepertory();
        repertory.setRepertoryId(cursor.getInt(cursor.getColumnIndex("id_repertory")));
        repertory.setNom(cursor.getString(cursor.getColumnIndex("nom")));
        repertory.setPrenom(cursor.getString(cursor.getColumnIndex("prenom")));
        repertory.setTelephone1(cursor.getString(cursor.getColumnIndex("telephone_1")));
        repertory.setTelephone2(cursor.getString(cursor.getColumnIndex("telephone_2")));
        repertory.setUrgent(cursor.getInt(cursor.getColumnIndex("is_urgence"))==1);
        return repertory;
    }


    /**
     * Loads the whole table and compares only telephone_1, after both numbers have gone through
     * StringUtility.clearNumTel. The loop does not stop at a match, so the last matching contact's
     * name wins. Returns an empty string when nothing matches.
     */
    @NonNull
    public String getNameForNumber(@NonNull String vNum) {
        List<ClassRepertory> tabannuaire = getAllRepertories();

        String lSimpleNum = StringUtility.clearNumTel(vNum);

        String lResult = "";
        if(tabannuaire != null) {
            for (int i = 0; i < tabannuaire.size(); i++) {
                String numAnnuaire = StringUtility.clearNumTel(tabannuaire.get(i).getTelephone1());
                if (lSimpleNum.equals(numAnnuaire)) {
                    lResult = tabannuaire.get(i).getNom();
                }

            }
        }
        return lResult;
    }
}
