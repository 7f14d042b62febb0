/*
 * Records which event ids have been opened, in a local SQLite table named run_event_open that the
 * constructor creates if it is absent. The add method inserts a row inside a transaction and reads
 * back its row id, and queryHasEvent checks whether an id is present. queryTheCursor hands out
 * every row, and closeDB closes the single shared connection that all of these methods use.
 */
package com.runner.org.event.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EventDBManager {

	private EventDBHelper helper;
	private SQLiteDatabase db;

	public EventDBManager(Context context) {
		helper = new EventDBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, mNewVersion,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
		// IF NOT EXISTS lets every construction run this without error once the table exists.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS run_event_open(id INTEGER PRIMARY KEY AUTOINCREMENT, eventId VARCHAR(10))");
	}

	/**
	 * add event
	 * 
	 * @param eventId
	 * @return 插入记录的id，失败时为-1或已读取的值
	 */
	public int add(String eventId) {
		db.beginTransaction(); // 开始事务
		int id = -1;
		Cursor cursor = null;
		try {
			db.execSQL("INSERT INTO run_event_open VALUES(null,?)", new Object[] { eventId });
			// The select returns one row per table row, all with the same value, so only the first
			// row is read.
			cursor = db.rawQuery("select last_insert_rowid() from run_event_open", null);
			cursor.moveToFirst();
			id = cursor.getInt(0);// 获取插入信息的id值
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Throwable e) {
			// 出错时忽略异常，返回当前的id值
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// If setTransactionSuccessful was not reached, this rolls the insert back and id stays
			// -1.
			db.endTransaction(); // 结束事务
		}
		return id;

	}

	/**
	 * 查询活动
	 * 
	 * @return
	 */
	public boolean queryHasEvent(String eventId) {
		Cursor c = db.rawQuery("SELECT * FROM run_event_open where eventId = ? ", new String[] { eventId });
		boolean flag = false;
		// Duplicate ids are allowed, so this only tells whether at least one row matches.
		if (c.moveToNext()) {
			flag = true;
		}
		c.close();
		return flag;
	}

	/**
	 * query all events, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it.
		Cursor c = db.rawQuery("SELECT * FROM run_event_open", null);
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
