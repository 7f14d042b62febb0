/*
 * Opens or creates the local SQLite file with one table of event ids, where each row gets its own
 * auto-increment key.
 */
package com.runner.org.event.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：已打开过的活动（run_event_open），EventDBManager 使用
 */
public class EventDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "run_event.db";
	private static final int DATABASE_VERSION = 1;

	public EventDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing in the schema stops the same eventId from being stored twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS run_event_open(id INTEGER PRIMARY KEY AUTOINCREMENT, eventId VARCHAR(10))");
	}

	/**
	 * With the version at 1, this never runs. onCreate runs only when the file is first created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
