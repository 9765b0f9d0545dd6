/*
 * Stores email accounts in one SQLite table keyed by email, with cyId also unique, and reads them
 * back as ISDK_AccountInfo objects in insertion order. One shared helper per application context
 * is handed out. Every public method is synchronized on it, so calls from several threads take
 * turns.
 */
package com.ixraro.cyisdk.account.ui_manager.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The email accounts signed in on this device, for the history screen: one row per email.
 */
public class CYISDKDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cyisdk_account.db";
    private static final String TABLE = "email_account";

    private static CYISDKDBHelper instance;
    private final Context appContext;

    private CYISDKDBHelper(Context appContext) {
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    public static synchronized CYISDKDBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is made only when the application context differs from the stored one, so
        // callers normally share one instance.
        if (instance == null || instance.appContext != appContext) {
            instance = new CYISDKDBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both emailName and cyId are unique, which lets add replace a row matched by either
        // column.
        db.execSQL("CREATE TABLE " + TABLE + " (emailName TEXT PRIMARY KEY, cyId TEXT UNIQUE, cySid TEXT, bindEmail INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the account, or replaces the row of the same email or cyId.
     */
    public synchronized void add(ISDK_AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("emailName", info.getEmailName());
        values.put("cyId", info.getCyId());
        values.put("cySid", info.getCySid());
        values.put("bindEmail", info.isBindEmail() ? 1 : 0);
        // REPLACE first deletes every row that clashes on emailName or cyId. With a@x/id1 stored,
        // adding b@x/id1 removes the a@x row. The new row gets a new rowid, so it moves to the end
        // of queryData's order.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the account of that email, or null
     */
    public synchronized ISDK_AccountInfo queryData(String email) {
        // emailName is the primary key, so at most one row matches.
        List<ISDK_AccountInfo> list = query("emailName = ?", new String[]{email});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return every saved account, oldest first; empty when there is none
     */
    public synchronized List<ISDK_AccountInfo> queryData() {
        return query(null, null);
    }

    public synchronized void delete(String cyId) {
        // Deleting a cyId that is not stored changes nothing.
        getWritableDatabase().delete(TABLE, "cyId = ?", new String[]{cyId});
    }

    private List<ISDK_AccountInfo> query(String selection, String[] args) {
        List<ISDK_AccountInfo> list = new ArrayList<>();
        // The indexes read below follow this column list, and ordering by rowid gives insertion
        // order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"cyId", "cySid", "emailName", "bindEmail"},
                selection, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ISDK_AccountInfo info = new ISDK_AccountInfo();
                info.setCyId(cursor.getString(0));
                info.setCySid(cursor.getString(1));
                info.setEmailName(cursor.getString(2));
                info.setBindEmail(cursor.getInt(3) != 0);
                list.add(info);
            }
        } finally {
            // Closing in finally frees the cursor even when a read throws.
            cursor.close();
        }
        return list;
    }
}
