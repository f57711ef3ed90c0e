package com.obtabex.etchetag.Model;

import android.database.Cursor;
import android.database.SQLException;

/**
 * Interface regroupant les différentes actions existantes sur les sources de données (SQL)
 */
public interface ModelDataSource<T> {

    /**
     * Callers wrap each group of calls between open and close, as RestObject does.
     */
    void open() throws SQLException;

    void close();

    void deleteAll();

    T cursorToObject(Cursor curs);

    long insertOrReplace(T domain);

    T get(long id);

    boolean update(T domain);

}
