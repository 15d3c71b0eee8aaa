/*
 * Small replacement of WCDB's com.tencent.wcdb.Cursor (the real library loads native libraries
 * that cannot run here). As in WCDB, it is android.database.Cursor under WCDB's name; the rows come
 * from android.database.sqlite through CursorWrapper.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
