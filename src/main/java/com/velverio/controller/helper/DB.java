/*
 * Wraps a local SQLite database holding two text-only tables: a log of actions with date and time
 * stamps, and an app-version table. Callers first call open, which builds the nested helper and
 * keeps a writable handle in sql. They then run inserts, queries or deletes, and finish with
 * close. The helper creates both tables when the database file is first made, and drops and
 * recreates them when the version number rises.
 */
package com.velverio.controller.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DB {

    private static final String DBNAME = "Controller";

    /**
     * Raising this makes the helper run onUpgrade on the next open, which throws away every stored
     * row.
     */
    private static final int DBVERSION = 1;

    //TABLES
    private static final String LOG_TABLE = "LogTable";
    private static final String APP_VERSION = "DeviceVersion";

    //FIELDS
    private static final String LOGDATA = "LOGDATA";
    private static final String ACTION = "ACT";
    private static final String DATE = "Date";
    private static final String TIME = "Time";
    private static final String GPSIN = "GpsInternet";

    private static final String VERSION_NAME = "AppVersion";
    private static final String VERSION_CODE = "AppVersionCode";


    private Context con;
    /**
     * This is null until open runs, and each data method uses it directly, so calling one before
     * open fails.
     */
    private SQLiteDatabase sql;
    private dbhelp dbh;

    public DB(Context con) {
        this.con = con;
    }

    public DB open() {
        dbh = new dbhelp(con);
        sql = dbh.getWritableDatabase();
        return this;
    }

    public void close() {
        dbh.close();
    }


    /**
     * Every value goes in as text under its matching column. The row id from insert is not passed
     * back; the method answers with the fixed string inserted.
     */
    public String AddLogData(String log, String action, String date, String time, String internet) {

        ContentValues c = new ContentValues();
        c.put(LOGDATA, log);
        c.put(ACTION, action);
        c.put(DATE, date);
        c.put(TIME, time);
        c.put(GPSIN, internet);
        sql.insert(LOG_TABLE, null, c);
        return "inserted";
    }

    public Cursor getLogData() {
        // With no selection, ordering or limit, this returns every row. Columns come in the order
        // LOGDATA, ACTION, DATE, TIME, GPSIN, which is the index order callers use to read the
        // cursor.
        return sql.query(LOG_TABLE, new String[]{LOGDATA, ACTION, DATE, TIME, GPSIN}, null, null, null, null, null, null);
    }

    public Cursor getAppVersion() {
        return sql.query(APP_VERSION, new String[]{VERSION_NAME, VERSION_CODE}, null, null, null, null, null, null);
    }

    /**
     * Matches the date exactly, then applies an inclusive BETWEEN on the time, compared as text.
     * With zero-padded HH:mm values, text order is clock order. So 09:00 to 10:00 keeps 09:00,
     * 09:30 and 10:00 but not 10:01, and a start later than the end matches nothing.
     */
    public Cursor getLogData(String date, String startime, String endtime) {
        return sql.query(LOG_TABLE, new String[]{LOGDATA, ACTION, DATE, TIME, GPSIN}, DATE + " = ? AND " + TIME + " BETWEEN ? AND ?", new String[]{date, startime, endtime}, null, null, null, null);
    }

    /**
     * Removes all rows from both tables but keeps the tables, so inserts still work afterwards.
     */
    public void DeleteAllDetails() {
        sql.delete(LOG_TABLE, null, null);
        sql.delete(APP_VERSION, null, null);
    }


    public class dbhelp extends SQLiteOpenHelper {

        public dbhelp(Context con) {
            super(con, DBNAME, null, DBVERSION);
        }


        /**
         * SQLiteOpenHelper calls this when the database file does not exist yet. IF NOT EXISTS
         * also lets onUpgrade call it right after its drops.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.d(dbhelp.class.getSimpleName(), "onCreate: SQLLite Create");

            String CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS " + LOG_TABLE + "(" + LOGDATA + " Text," + ACTION + " Text," + DATE + " Text," + TIME + " Text," + GPSIN + " Text);";
            db.execSQL(CREATE_LOG_TABLE);

            String CREATE_APP_VERSION = "CREATE TABLE IF NOT EXISTS " + APP_VERSION + "(" + VERSION_NAME + " Text," + VERSION_CODE + " Text);";
            db.execSQL(CREATE_APP_VERSION);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


            Log.d(dbhelp.class.getSimpleName(), "onUpgrade: oldVersion : "+oldVersion+"newVersion : "+newVersion);
            String DROP_LOG_TABLE = "DROP TABLE IF EXISTS " + LOG_TABLE;
            db.execSQL(DROP_LOG_TABLE);

            String DROP_APP_VERSION = "DROP TABLE IF EXISTS " + APP_VERSION;
            db.execSQL(DROP_APP_VERSION);

            // Rebuilds the empty tables after the drops, so an upgrade ends with the same schema
            // as a fresh install.
            onCreate(db);
        }
    }

}
