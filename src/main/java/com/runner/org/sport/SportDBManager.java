/*
 * Persists sport-tracking rows in the SQLite table run_sports_diary and rebuilds them as
 * SportModel objects. The constructor opens a writable database through SportDBHelper and creates
 * the table if it is absent. add inserts a model and writes the generated id back into it. The
 * update methods then use that id to change single columns. All methods share one db handle, so
 * closeDB must be the last call.
 */
package com.runner.org.sport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SportDBManager {

    private SQLiteDatabase db;
    private SportDBHelper helper;

    public SportDBManager(Context context) {
        helper = new SportDBHelper(context);
        db = helper.getWritableDatabase();
        // Column order matters because add fills the columns by position. The Java field lon is
        // stored in the column named lng, and every query maps it back.
        String sql = "CREATE TABLE IF NOT EXISTS run_sports_diary(id INTEGER PRIMARY KEY AUTOINCREMENT, sportCode number(20)" +
                ",userId VARCHAR(10), lat double, lng double, isPause number(3), " +
                "sumLoc double,lastTime number(20),lastPlace VARCHAR(15), sumTime number(20), " +
                "spare1 VARCHAR(10), spare2 VARCHAR(10), spare3 VARCHAR(10)," +
                "spare4 VARCHAR(10))";
        db.execSQL(sql);
    }

    public int add(SportModel sportModel) {
        int strid = -1;
        Cursor cursor = null;
        db.beginTransaction();
        try {
            // Thirteen placeholders match the thirteen columns after id, in declaration order, and
            // null for id makes SQLite assign the next rowid. Reordering either the fields here or
            // the columns above would store values in the wrong columns without any error.
            db.execSQL("INSERT INTO run_sports_diary VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                    sportModel.sportCode, sportModel.userId, sportModel.lat, sportModel.lon,
                    sportModel.isPause, sportModel.sumLoc, sportModel.lastTime, sportModel.lastPlace,
                    sportModel.sumTime, sportModel.spare1, sportModel.spare2, sportModel.spare3, sportModel.spare4
            });
            // last_insert_rowid() runs on the same connection, inside the open transaction, so it
            // returns this insert's id. Because of the FROM clause, that value is repeated once
            // per table row, and moveToFirst simply reads the first copy.
            cursor = db.rawQuery("select last_insert_rowid() from run_sports_diary", null);
            cursor.moveToFirst();
            strid = cursor.getInt(0);
            // A Throwable skips this line, so endTransaction rolls the insert back instead of
            // committing it.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // a failed insert leaves strid at -1
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
        // On failure the model gets id -1, so later updateSportState or updateSportSpare1 calls
        // with it match no row.
        sportModel.id = strid;
        return strid;
    }

    /**
     * Only the isPause column of the row whose id equals sportModel.id changes. The id must come
     * from add or a query.
     */
    public void updateSportState(SportModel sportModel) {
        ContentValues cv = new ContentValues();
        cv.put("isPause", sportModel.isPause);
        db.update("run_sports_diary", cv, "id = ?", new String[]{sportModel.id + ""});
    }

    public void updateSportSpare1(SportModel sportModel) {
        ContentValues cv = new ContentValues();
        cv.put("spare1", sportModel.spare1);
        db.update("run_sports_diary", cv, "id = ?", new String[]{sportModel.id + ""});
    }

    /**
     * Removes every row that shares this sportCode, not just one.
     */
    public void deleteBySportCode(long sportCode){
        db.delete("run_sports_diary", "sportCode = ?", new String[]{String.valueOf(sportCode)});
    }

    public void deleteAll(){
        // The always-true condition deletes every row in the table.
        db.delete("run_sports_diary", " 1=1 ",null);
    }

    /**
     * The long is concatenated into the SQL, so only digits and a sign can reach it. The query has
     * no ORDER BY, and no match yields an empty list.
     */
    public List<SportModel> queryBySportCode(long sportCode) {
        ArrayList<SportModel> sportModels = new ArrayList<SportModel>();
        Cursor c = db.rawQuery("SELECT * FROM run_sports_diary WHERE sportCode = " + sportCode, null);
        while (c.moveToNext()) {
            SportModel sportModel = new SportModel();
            sportModel.id = c.getInt(c.getColumnIndex("id"));
            sportModel.sportCode = c.getLong(c.getColumnIndex("sportCode"));
            sportModel.userId = c.getString(c.getColumnIndex("userId"));
            sportModel.lat = c.getDouble(c.getColumnIndex("lat"));
            sportModel.lon = c.getDouble(c.getColumnIndex("lng"));
            sportModel.isPause = c.getInt(c.getColumnIndex("isPause"));
            sportModel.sumLoc = c.getDouble(c.getColumnIndex("sumLoc"));
            sportModel.lastTime = c.getLong(c.getColumnIndex("lastTime"));
            sportModel.lastPlace = c.getString(c.getColumnIndex("lastPlace"));
            sportModel.sumTime = c.getLong(c.getColumnIndex("sumTime"));
            sportModel.spare1 = c.getString(c.getColumnIndex("spare1"));
            sportModel.spare2 = c.getString(c.getColumnIndex("spare2"));
            sportModel.spare3 = c.getString(c.getColumnIndex("spare3"));
            sportModel.spare4 = c.getString(c.getColumnIndex("spare4"));
            sportModels.add(sportModel);
        }
        c.close();
        return sportModels;
    }

    /**
     * Ordering by id descending with limit 1 picks the row with the highest id for this user. The
     * loop therefore runs at most once, and null is returned when the user has no rows.
     */
    public SportModel queryLast(String userId) {
        SportModel sportModel = null;
        String sql = "SELECT * FROM run_sports_diary where userId = ? order by id desc limit 1 ";
        Cursor c = db.rawQuery(sql, new String[]{userId});
        while (c.moveToNext()) {
            sportModel = new SportModel();
            sportModel.id = c.getInt(c.getColumnIndex("id"));
            sportModel.sportCode = c.getLong(c.getColumnIndex("sportCode"));
            sportModel.userId = c.getString(c.getColumnIndex("userId"));
            sportModel.lat = c.getDouble(c.getColumnIndex("lat"));
            sportModel.lon = c.getDouble(c.getColumnIndex("lng"));
            sportModel.isPause = c.getInt(c.getColumnIndex("isPause"));
            sportModel.sumLoc = c.getDouble(c.getColumnIndex("sumLoc"));
            sportModel.lastTime = c.getLong(c.getColumnIndex("lastTime"));
            sportModel.lastPlace = c.getString(c.getColumnIndex("lastPlace"));
            sportModel.sumTime = c.getLong(c.getColumnIndex("sumTime"));
            sportModel.spare1 = c.getString(c.getColumnIndex("spare1"));
            sportModel.spare2 = c.getString(c.getColumnIndex("spare2"));
            sportModel.spare3 = c.getString(c.getColumnIndex("spare3"));
            sportModel.spare4 = c.getString(c.getColumnIndex("spare4"));
        }
        c.close();
        return sportModel;
    }


    public List<SportModel> query() {
        ArrayList<SportModel> sportModels = new ArrayList<SportModel>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            SportModel sportModel = new SportModel();
            sportModel.id = c.getInt(c.getColumnIndex("id"));
            sportModel.sportCode = c.getLong(c.getColumnIndex("sportCode"));
            sportModel.userId = c.getString(c.getColumnIndex("userId"));
            sportModel.lat = c.getDouble(c.getColumnIndex("lat"));
            sportModel.lon = c.getDouble(c.getColumnIndex("lng"));
            sportModel.isPause = c.getInt(c.getColumnIndex("isPause"));
            sportModel.sumLoc = c.getDouble(c.getColumnIndex("sumLoc"));
            sportModel.lastTime = c.getLong(c.getColumnIndex("lastTime"));
            sportModel.lastPlace = c.getString(c.getColumnIndex("lastPlace"));
            sportModel.sumTime = c.getLong(c.getColumnIndex("sumTime"));
            sportModel.spare1 = c.getString(c.getColumnIndex("spare1"));
            sportModel.spare2 = c.getString(c.getColumnIndex("spare2"));
            sportModel.spare3 = c.getString(c.getColumnIndex("spare3"));
            sportModel.spare4 = c.getString(c.getColumnIndex("spare4"));
            sportModels.add(sportModel);
        }
        c.close();
        return sportModels;
    }

    /**
     * The caller owns the returned cursor and must close it; query does so after reading every
     * row.
     */
    public Cursor queryTheCursor() {
        Cursor c = db.rawQuery("SELECT * FROM run_sports_diary", null);
        return c;
    }

    /**
     * Closes the handle shared by all methods, so later calls on this manager fail.
     */
    public void closeDB() {
        db.close();
    }
}
