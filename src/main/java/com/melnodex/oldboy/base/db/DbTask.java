/*
 * Unit of database work that a DAO runs against an open database.
 */
package com.melnodex.oldboy.base.db;

import android.database.sqlite.SQLiteDatabase;

public interface DbTask {
    void execute(SQLiteDatabase db);
}
