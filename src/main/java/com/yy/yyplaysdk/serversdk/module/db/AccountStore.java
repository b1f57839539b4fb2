/*
 * SQLite database with two tables: login_history keeps every login in order, and owned keeps one
 * cookie per uid. Each public method opens the database, does its work and closes it again. An
 * instance can therefore be created freely and used for one call at a time.
 */
package com.yy.yyplaysdk.serversdk.module.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.yyplaysdk.serversdk.module.db.tables.JLoginHistoryItem;
import com.yy.yyplaysdk.serversdk.module.db.tables.JOwnedItem;

/**
 * 本机的账号库：登录历史（uid、手机号）与拥有的账号（uid、cookie）
 */
public class AccountStore extends SQLiteOpenHelper {

    public AccountStore(Context context) {
        // Version 1; the schema below is created on the first open.
        super(context, "yyplaysdk_accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE login_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, mobile TEXT)");
        db.execSQL("CREATE TABLE owned (uid INTEGER PRIMARY KEY, cookie TEXT)");
    }

    /**
     * Empty, so raising the version leaves the old tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveLogin(long uid, String mobile, String cookie) {
        SQLiteDatabase db = getWritableDatabase();
        // Every login adds a row, so repeat logins of one uid appear several times.
        db.execSQL("INSERT INTO login_history (uid, mobile) VALUES (?, ?)", new Object[]{uid, mobile});
        // uid is the primary key, so REPLACE keeps one row per uid holding the newest cookie.
        db.execSQL("INSERT OR REPLACE INTO owned (uid, cookie) VALUES (?, ?)", new Object[]{uid, cookie});
        close();
    }

    public JLoginHistoryItem getLastLogin() {
        // The highest _id is the newest insert, so this gives the most recent login, or null on an
        // empty table.
        String[] row = firstRow("SELECT uid, mobile FROM login_history ORDER BY _id DESC LIMIT 1");
        if (row == null) {
            return null;
        }
        JLoginHistoryItem item = new JLoginHistoryItem();
        // Stored as INTEGER but read back as text, then parsed.
        item.uid = Long.parseLong(row[0]);
        item.mobile = row[1];
        return item;
    }

    public JOwnedItem getOwned(long uid) {
        // Bound as a string; the INTEGER column's affinity turns it into a number for the
        // comparison.
        String[] row = firstRow("SELECT uid, cookie FROM owned WHERE uid = ?", String.valueOf(uid));
        if (row == null) {
            return null;
        }
        JOwnedItem item = new JOwnedItem();
        item.uid = Long.parseLong(row[0]);
        item.cookie = row[1];
        return item;
    }

    private String[] firstRow(String sql, String... args) {
        // firstRow reads exactly two columns, so every query passed in must select two.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
            // Closes the helper's database after each read, matching the close in saveLogin.
            close();
        }
    }
}
