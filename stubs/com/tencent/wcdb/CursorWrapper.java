/*
 * Small replacement of WCDB's com.tencent.wcdb.CursorWrapper (the real library loads native
 * libraries that cannot run here): gives a cursor of android.database.sqlite the WCDB Cursor type.
 */
package com.tencent.wcdb;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
