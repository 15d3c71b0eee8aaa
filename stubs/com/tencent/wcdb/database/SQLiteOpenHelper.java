/*
 * Small replacement of WCDB's com.tencent.wcdb.database.SQLiteOpenHelper (the real library loads
 * native libraries that cannot run here). It hands on to an android.database.sqlite.SQLiteOpenHelper
 * for the same file name and version, and passes its callbacks on with the database as a WCDB
 * SQLiteDatabase.
 */
package com.tencent.wcdb.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper delegate;
    private android.database.sqlite.SQLiteDatabase lastDb;
    private SQLiteDatabase lastWrapper;
    // The database being opened, handed back to calls made from its own callbacks (onUpgrade may
    // reach the helper again) instead of the android helper's "called recursively" error.
    private SQLiteDatabase opening;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        delegate = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                opening = wrap(db);
                SQLiteOpenHelper.this.onConfigure(opening);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    // One wrapper per open android database, so callbacks and callers share it. Locks the delegate,
    // as the android helper's own synchronized methods do.
    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        synchronized (delegate) {
            if (db != lastDb) {
                lastDb = db;
                lastWrapper = new SQLiteDatabase(db);
            }
            return lastWrapper;
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        return open(true);
    }

    public SQLiteDatabase getReadableDatabase() {
        return open(false);
    }

    private SQLiteDatabase open(boolean writable) {
        synchronized (delegate) {
            if (opening != null) {
                return opening;
            }
            try {
                return wrap(writable ? delegate.getWritableDatabase() : delegate.getReadableDatabase());
            } finally {
                opening = null;
            }
        }
    }

    public void close() {
        delegate.close();
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
