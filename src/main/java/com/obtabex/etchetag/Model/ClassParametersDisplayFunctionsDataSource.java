package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of parameters_display_function through the shared DatabaseManager
 * connection. Call open() before any query and pair it with close(), since every query goes
 * through the database field.
 */
public class ClassParametersDisplayFunctionsDataSource {

    private SQLiteDatabase database;

    private static final String LOG_TAG = ClassParametersDisplayFunctionsDataSource.class.getSimpleName();

    public ClassParametersDisplayFunctionsDataSource(){
        super();
    }

    public void open() throws SQLException {
        // The connection comes from the DatabaseManager singleton, so each open() should be
        // matched by one close().
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close(){
        DatabaseManager.getInstance().closeDatabase();
        // The field is cleared so that a query after close() throws a NullPointerException instead
        // of using a released connection.
        database = null;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /*
     * obtenir tout les points des différentes fonctions de la base de donnée
     *
     * @return la liste de toutes les fonctions
     */
    public List<ClassParametersDisplayFunction> getFunctionsList(){
        String table = "parameters_display_function";

        // request data sorted by display order
        String orderBy = "display_order";

        List<ClassParametersDisplayFunction> lFunctionList;
        Cursor lCursor = database.query(table, Table_Parameters_Display_Functions.ALL_COLUMNS, null,null,null, null, orderBy);

        // On an empty result, moveToFirst() leaves the cursor after the last row, so the loop
        // below runs zero times and an empty list is returned.
        lCursor.moveToFirst();
        lFunctionList = new ArrayList<>();

        ClassParametersDisplayFunction lFunctionCommunication = null;
        // Becomes true once any function named in COMMUNICATION_LIST is visible. The OR keeps it
        // true for the rest of the loop.
        boolean lCommunicationHasSubFunction = false;

        // while we still have entry in the result of the query
        while (!lCursor.isAfterLast()){
            ClassParametersDisplayFunction iParamDispFunc = cursorToParametersDisplayFunctions(lCursor);
            lFunctionList.add(iParamDispFunc);
            // check if communication function has subfunction
            if (Table_Parameters_Display_Functions.COMMUNICATION_LIST.contains(iParamDispFunc.getFunctionName())){
                lCommunicationHasSubFunction = lCommunicationHasSubFunction || iParamDispFunc.getIsVisible();
            }

            // The communication entry is kept by reference because its sub-functions may come
            // after it in display order. Its visibility can only be settled once the whole cursor
            // has been read.
            if ((iParamDispFunc != null) && (iParamDispFunc.getFunctionName().equals("communication"))){
                lFunctionCommunication = iParamDispFunc;
            }

            lCursor.moveToNext();
        }

        lCursor.close();

        // if the communication function has no visible sub functions, set it to invisible
        if (lFunctionCommunication != null){
            // The entry stays visible only if it was visible and at least one sub-function is
            // visible. This changes the object already in the returned list, not the row in the
            // database.
            lFunctionCommunication.setIsVisible(lFunctionCommunication.getIsVisible() && lCommunicationHasSubFunction);
            Log.v("etchetag", LOG_TAG + " set communication invisible because no sub function visible");
        }

        return lFunctionList;
    }

    /*
     * fetch functions in the database with an order
     * @return les fonctions trier
     */
    public List<ClassParametersDisplayFunction> getHomeFunctionsList(){
        String table = "parameters_display_function";

        // only extract home functions
        String[] lHomeFunctionList = new String[Table_Parameters_Display_Functions.HOME_FUNCTION_LIST.size()];
        Table_Parameters_Display_Functions.HOME_FUNCTION_LIST.toArray(lHomeFunctionList);

        // request data sorted by display order
        String orderBy = "display_order";

        List<ClassParametersDisplayFunction> functionList;
        String selection = "function_name in " + StringUtility.sqlWhereInPlacerHolder(lHomeFunctionList.length);
        Cursor cursor = database.query(table, Table_Parameters_Display_Functions.ALL_COLUMNS, selection, lHomeFunctionList, null, null, orderBy);

        cursor.moveToFirst();
        functionList = new ArrayList<>();

        // while we still have entry in the result of the query
        while (!cursor.isAfterLast()){
            ClassParametersDisplayFunction paramDispFunc = cursorToParametersDisplayFunctions(cursor);
            functionList.add(paramDispFunc);
            cursor.moveToNext();
        }

        cursor.close();

        return functionList;
    }

    /**
     * @return la liste des fonctions de communication
     */
    public List<ClassParametersDisplayFunction> getCommunicationFunctionsList(){
        String table = "parameters_display_function";

        // only extract communication functions
        final String[] communicationFunctionList = new String[Table_Parameters_Display_Functions.COMMUNICATION_LIST.size()];
        Table_Parameters_Display_Functions.COMMUNICATION_LIST.toArray(communicationFunctionList);

        // request data sorted by display order
        String orderBy = "display_order";

        List<ClassParametersDisplayFunction> functionList;
        String selection = "function_name in " + StringUtility.sqlWhereInPlacerHolder(communicationFunctionList.length);
        Cursor cursor = database.query(table, Table_Parameters_Display_Functions.ALL_COLUMNS, selection, communicationFunctionList, null, null, orderBy);

        cursor.moveToFirst();
        functionList = new ArrayList<>();

        // while we still have entry in the result of the query
        while (!cursor.isAfterLast()){
            ClassParametersDisplayFunction paramDispFunc = cursorToParametersDisplayFunctions(cursor);
            functionList.add(paramDispFunc);
            cursor.moveToNext();
        }

        cursor.close();

        return functionList;
    }

    /*
     * modification d'un point de fonction dans la base de donnée
     *
     * @param displayFunction les éléments à mettre à jour
     *
     * @return une valeur booleen indiquant si la mise a jours a réussi
     */
    public boolean modifiyDisplayFunction(ClassParametersDisplayFunction displayFunction)
    {
        // The row is matched on function_name, not on id. is_home is always written as 0. The
        // method returns false when no row has that name.
        ContentValues args = new ContentValues();
        args.put("color", displayFunction.getColorString());
        // The boolean goes through ContentValues and is stored as 1 or 0, which the "visible = 1"
        // filters below depend on.
        args.put("visible", displayFunction.getIsVisible());
        args.put("libelle", displayFunction.getLibelle());
        args.put("is_home", 0);
        args.put("display_order", displayFunction.getOrder());
        args.put("position", displayFunction.getPosition());
        return database.update("parameters_display_function", args,
                "function_name = ? ",
                new String[]{displayFunction.getFunctionName()}) > 0;
    }

    /*
     * insertion des fonctions dans la base de donnée
     *
     * @param displayFunction les elements à inserer
     * @return une valeur booleen qui indique si l'insertion a réussi
     */
    public boolean insert(ClassParametersDisplayFunction displayFunction) {
        // id is not written, so the database assigns it. A failed insert returns -1, which gives
        // false here.
        ContentValues args = new ContentValues();

        args.put("function_name", displayFunction.getFunctionName());
        args.put("color", displayFunction.getColorString());
        args.put("visible", displayFunction.getIsVisible());
        args.put("is_home", 0);
        args.put("libelle", displayFunction.getLibelle());

        args.put("display_order", displayFunction.getOrder());
        args.put("position", displayFunction.getPosition());

        // retourne l'id d'une nouvelle ligne, où -1 si insertion à échoué
        return database.insert("parameters_display_function", "", args) > 0;
    }

    /** Trouve l'element en fonction du nom de fonction
     *
     * @param functionName nom de fonction
     * @return les elements de la fonction
     */
    @Nullable
    public ClassParametersDisplayFunction getDisplayFunctionByName(String functionName) {
        // A null name returns null without running a query.
        if (functionName == null)
            return null;

        ClassParametersDisplayFunction dispFunc = null;
        Cursor cursor = database.query("parameters_display_function", Table_Parameters_Display_Functions.ALL_COLUMNS,
                "function_name = ? ", new String[]{functionName},
                null, null, null);

        // take the first result if any
        cursor.moveToFirst();
        // With no ORDER BY, the row returned is whichever SQLite gives first when several rows
        // share the name.
        if (!cursor.isAfterLast()) {
            dispFunc = cursorToParametersDisplayFunctions(cursor);
        }
        cursor.close();
        return dispFunc;
    }

    /** Insere ou remplace la ligne dans la base de donnée
     *
     * @param displayFunction les elements dans la table
     * @return une valeur booleen si l'insertion réussi
     */
    public boolean insertOrReplace(ClassParametersDisplayFunction displayFunction)
    {
        boolean ret;
        // The lookup by name decides between insert and update. A null function name always leads
        // to insert, because the lookup returns null for it.
        if (getDisplayFunctionByName(displayFunction.getFunctionName()) == null)
            ret = insert(displayFunction);
        else
            ret = modifiyDisplayFunction(displayFunction);
        return ret;
    }

    // make sure to add column here
    private ClassParametersDisplayFunction cursorToParametersDisplayFunctions(Cursor cursor){

        // Columns are found by name, so their order in the projection does not matter. Each name
        // must be present, though: getColumnIndex gives -1 for a missing column. A column added to
        // the table must also be read here.
        ClassParametersDisplayFunction paramDispFunc = new ClassParametersDisplayFunction();

        paramDispFunc.setId(cursor.getLong(cursor.getColumnIndex("id")));
        paramDispFunc.setFunctionName(cursor.getString(cursor.getColumnIndex("function_name")));
        // visible is read as an int (0 or 1) and handed to the int setter.
        paramDispFunc.setIsVisible(cursor.getInt(cursor.getColumnIndex("visible")));
        paramDispFunc.setColor(cursor.getString(cursor.getColumnIndex("color")));
        paramDispFunc.setOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
        paramDispFunc.setLibelle(cursor.getString(cursor.getColumnIndex("libelle")));
        paramDispFunc.setPosition(cursor.getInt(cursor.getColumnIndex("position")));

        return paramDispFunc;
    }


    /**
     * fetch functions in the database with a navigation position
     * more than 0, and with visibility to true
     * @return the list of home functions with a position
     */
    public List<ClassParametersDisplayFunction> getSixFirstHomeFunctionsListVisible() {
        // where clause
        String selection = "position > 0 AND visible = ? ";
        // A position of 0 or less means the function is not placed, so those rows are excluded.
        String[] selectionArgs = { "1" }; // visible == true
        // request data sorted by display order position
        String orderBy = "position";
        // limit the result
        String limit = "6";

        // grouped by position, sorted by position
        Cursor cursor = database.query("parameters_display_function",
        Table_Parameters_Display_Functions.ALL_COLUMNS, selection, selectionArgs, "position", null, orderBy, limit);

        List<ClassParametersDisplayFunction> result = new ArrayList<>();

        // while we still have entry in the result of the query
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            ClassParametersDisplayFunction iParamDispFunc = cursorToParametersDisplayFunctions(cursor);
            result.add(iParamDispFunc);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * @param functionName le nom de fonction
     * @return si la fonction est activé
     */
    public boolean isFunctionActive(String functionName)
    {
        ClassParametersDisplayFunction displayFunction = getDisplayFunctionByName(functionName);
        // A function with no row counts as inactive, as does a null name.
        return (displayFunction != null && displayFunction.getIsVisible());
    }

    /**
     * fetch functions in the database, only if function is visible
     * @return the list of home functions visible
     */
    public List<ClassParametersDisplayFunction> getHomeFunctionsListVisible() {
        List<ClassParametersDisplayFunction> result = new ArrayList<>();

        // all home functions visible
        String selection = "visible = 1 and function_name in ('" +
                TextUtils.join("','", Table_Parameters_Display_Functions.HOME_FUNCTION_LIST) +
                "' )";

        Cursor cursor = database.query("parameters_display_function", Table_Parameters_Display_Functions.ALL_COLUMNS, selection, null, null, null, "display_order");

        // get agence
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getMyAgence();
        agenceDataSource.close();

        // while we still have entry in the result of the query
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            ClassParametersDisplayFunction dispFunc = cursorToParametersDisplayFunctions(cursor);
            // "trajet" is kept only when an agence exists and its gestion complement method is not
            // ZERO. All other rows pass through unchanged.
            if (dispFunc.getFunctionName().equals("trajet")){
                // process gestion complement
                if (agence != null && agence.getMethodGestionComplement() != ClassAgence.MethodeGestionComplement.ZERO){
                    result.add(dispFunc);
                }
            } else {
                result.add(dispFunc);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    /**
     * @return la liste des home function avec visibilité, pour le navigation adapter
     */
    public List<ClassParametersDisplayFunction> getHomeFunctionsListVisibleNavigationAdapter() {
        // Same filtering as getHomeFunctionsListVisible, applied to the navigation menu list.
        List<ClassParametersDisplayFunction> result = new ArrayList<>();

        // all home functions visible
        String selection = "visible = 1 and function_name in ('" +
                TextUtils.join("','", Table_Parameters_Display_Functions.HOME_FUNCTION_LIST_NAVIGATION_MENU) +
                "' )";

        Cursor cursor = database.query("parameters_display_function", Table_Parameters_Display_Functions.ALL_COLUMNS, selection, null, null, null, "display_order");

        // get agence
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getMyAgence();
        agenceDataSource.close();

        // while we still have entry in the result of the query
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            ClassParametersDisplayFunction dispFunc = cursorToParametersDisplayFunctions(cursor);
            if (dispFunc.getFunctionName().equals("trajet")){
                // process gestion complement
                if (agence != null && agence.getMethodGestionComplement() != ClassAgence.MethodeGestionComplement.ZERO){
                    result.add(dispFunc);
                }
            } else {
                result.add(dispFunc);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    /**
     * @return la liste des fonctions de communication visible
     */
    public List<ClassParametersDisplayFunction> getCommunicationFunctionsListVisible() {
        List<ClassParametersDisplayFunction> result = new ArrayList<>();

        // all visible functions that are not home functions
        String selection = "visible = 1 and function_name not in ('" +
                TextUtils.join("','", Table_Parameters_Display_Functions.HOME_FUNCTION_LIST) +
                "')";

        Cursor cursor = database.query("parameters_display_function", Table_Parameters_Display_Functions.ALL_COLUMNS, selection, null, null, null, "display_order");

        // while we still have entry in the result of the query
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                ClassParametersDisplayFunction dispFunc = cursorToParametersDisplayFunctions(cursor);
                result.add(dispFunc);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return result;
    }

    /** Indique si la fonction sms est visible
     *
     * @return si fonction de sms est visible
     */
    public boolean isSmsVisible() {
        ClassParametersDisplayFunction smsFunction = getDisplayFunctionByName("sms");
        // A missing "sms" row counts as not visible.
        return (smsFunction != null && smsFunction.getIsVisible());
    }
}
