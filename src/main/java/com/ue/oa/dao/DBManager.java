/*
 * Manages a per-user SQLite database and hands out one shared connection. getInstance returns a
 * single helper whose file name ends in the current user id, and builds a fresh one after
 * setRecreateFlag. The schema comes from SQL scripts in the app assets, run statement by statement
 * on create, and any version change drops a fixed list of tables and reruns those scripts. Callers
 * pair each openDatabase with a closeDatabase, and a counter makes the first open create the
 * connection and the last close release it.
 */
package com.ue.oa.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.util.SQLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理器
 */
public class DBManager extends SQLiteOpenHelper {

    private static String TAG = DBManager.class.getSimpleName();

    private static final int VERSION = 25;
    private static DBManager instance;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the move from 0 to 1 opens db
     * and the move from 1 to 0 closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static boolean recreateFlag = false;
    private Context context;
    private SQLiteDatabase db;

    private static final String DB_CREATE_FILE = "db.sql";
    private static final String DB_CREATE_FILE_TEST = "db_test.sql";
    private static final String DB_NAME = "database";

    private DBManager(Context context) {
        // The file name is the base name with the user id appended, so an id of 42 gives
        // "database42" and each user gets a separate file; the id is read only here.
        super(context, DB_NAME + ASFApplication.USER_ID, null, VERSION);
        this.context = context;
    }

    /**
     * A recreate request is consumed by the next call, which builds a helper for whatever user id
     * is current at that moment.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        } else {
            if (recreateFlag) {
                instance = new DBManager(context);
                recreateFlag = false;
            }
        }
        return instance;
    }

    public static void setRecreateFlag() {
        recreateFlag = true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        execSQL(db, DB_CREATE_FILE);
        if (Feature.TEST) {
            execSQL(db, DB_CREATE_FILE_TEST);
        }
    }

    private void execSQL(SQLiteDatabase db, String dbCreateFile) {
        InputStream input = null;
        try {
            input = context.getResources().getAssets().open(dbCreateFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> sqls = SQLUtils.getSQL(input);
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every upgrade from any version discards the
        // data in the tables that clear drops.
        clear(db);
        onCreate(db);
    }

    private void clear(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS U_USER_USED");
        db.execSQL("DROP TABLE IF EXISTS G_ORGANIZE");
        db.execSQL("DROP TABLE IF EXISTS G_ORGUSER");
        db.execSQL("DROP TABLE IF EXISTS G_USERGROUP");
        db.execSQL("DROP TABLE IF EXISTS G_USERGROUPUSER");
        db.execSQL("DROP TABLE IF EXISTS G_USERINFO");
        db.execSQL("DROP TABLE IF EXISTS G_FORM");
        db.execSQL("DROP TABLE IF EXISTS G_DATA_SYNC");
        db.execSQL("DROP TABLE IF EXISTS MSG_CHAT");
        db.execSQL("DROP TABLE IF EXISTS MSG_MESSAGE");
        db.execSQL("DROP TABLE IF EXISTS C_CALENDAR");
        db.execSQL("DROP TABLE IF EXISTS MAIL_MAILBOX");
        db.execSQL("DROP TABLE IF EXISTS MAIL_ATTACHMENT");
        db.execSQL("DROP TABLE IF EXISTS MAIL_ACCOUNT");
    }

    public synchronized SQLiteDatabase openDatabase() {
        return openDatabase(true);
    }

    /**
     * Only the first caller opens; later callers get the same db whatever they pass, so
     * open(false) followed by open(true) still returns the readable handle.
     */
    public synchronized SQLiteDatabase openDatabase(boolean writable) {
        // Opening new database
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                if (writable) {
                    db = getWritableDatabase();
                    if (Build.VERSION.SDK_INT > 12) {
                        getWritableDatabase().enableWriteAheadLogging();
                    }
                } else {
                    db = getReadableDatabase();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // Each open must be matched by exactly one close, since the connection closes only when
        // the count returns to zero.
        if (mOpenCounter.decrementAndGet() == 0) {
            closeDB();
        }
    }

    private void closeDB() {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
