/*
 * Keeps a local SQLite table of recorded clips. Each row holds the sender, locale, device details,
 * start and end times in seconds, and the file path. One lazily created instance is shared.
 * Recorder adds a row when a long enough clip stops and deletes that row by path after a
 * successful upload. A schema version change drops and recreates the table, discarding any stored
 * rows.
 */
package com.lanvino.voiced;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {

    private final String CREATE_TBL = "CREATE TABLE recordings (" + 
	    						  "id INTEGER PRIMARY KEY, email TEXT, " +
	    						  "lang TEXT, device TEXT, os_type TEXT, os_version TEXT, " +
	    						  "start_time INTEGER, end_time INTEGER, filepath TEXT)";
    
    private final String DROP_TBL = "DROP TABLE IF EXISTS recordings";
    
    private final static String DB_NAME = "com_voicedhq.db";

    private static DB instance = null;

    /**
     * The first caller's context builds the instance; later contexts are ignored.
     */
    public static DB get(Context ctx) {
      if (instance == null) {
        instance = new DB(ctx);
      }

      return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // db updates are structural and destructive since this db is only temp storage
        db.execSQL(CREATE_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops first so onCreate's plain CREATE TABLE does not fail on an existing table.
        dumpDB(db);
        onCreate(db);
    }

    public void dumpDB(SQLiteDatabase db) {
        db.execSQL(DROP_TBL);
    }

    public synchronized void storeClip(String email, String lang, String device_type, String os_type, String os_version,
            									         long start_time, long end_time, String path) {
        ContentValues vals = new ContentValues();
        vals.put("email", email);
        vals.put("lang", lang);
        vals.put("device", device_type);
        vals.put("os_type", os_type);
        vals.put("os_version", os_version);
        vals.put("start_time", start_time);
        vals.put("end_time", end_time);
        vals.put("filepath", path);
        SQLiteDatabase db = getWritableDatabase();
        db.insert("recordings", null, vals);
        // Each call opens and closes the database; synchronized keeps one call from closing it
        // while another is still using it.
        db.close();
    }

    public synchronized void destroyClipByFilepath(String path) {
        SQLiteDatabase db = getWritableDatabase();
        String criteria = "filepath=?";
        // A null path deletes nothing, but the database is still opened and closed.
        if (path != null) {
            db.delete("recordings", criteria, new String[] { path });
        }
        db.close();
    }
    

    private DB(Context ctx) {
        // Raising this version number triggers onUpgrade, which wipes every stored row.
        super(ctx, DB_NAME, null, 3);
    }

}
