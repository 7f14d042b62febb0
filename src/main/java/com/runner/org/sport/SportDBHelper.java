/*
 * Creates and opens the SQLite database run_sport.db at schema version 1. The platform calls
 * onCreate once, the first time the database is opened on a device, and onCreate builds the only
 * table, run_sports_diary.
 */
package com.runner.org.sport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local run database. Table run_sports_diary holds one row per recorded track point
 * (see SportDBManager).
 */
public class SportDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "run_sport.db";
    /**
     * The platform compares this number with the version stored in the database file. Raising it
     * calls onUpgrade on existing installs, while onCreate runs only when no database exists yet.
     */
    private static final int DATABASE_VERSION = 1;

    public SportDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS stops the statement from failing when the table is already there. SQLite
        // accepts type names such as number(20) and gives those columns numeric affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS run_sports_diary(id INTEGER PRIMARY KEY AUTOINCREMENT, sportCode number(20)" +
                ",userId VARCHAR(10), lat double, lng double, isPause number(3), " +
                "sumLoc double,lastTime number(20),lastPlace VARCHAR(15), sumTime number(20), " +
                "spare1 VARCHAR(10), spare2 VARCHAR(10), spare3 VARCHAR(10)," +
                "spare4 VARCHAR(10))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
