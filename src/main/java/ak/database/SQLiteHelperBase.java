package ak.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * 数据库帮助基类: opens the database through the open helper, remembers which version the file
 * had before this helper opened it, and maps query rows through {@link RowMapper}.
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {

    /**
     * Owner of the database, set by the subclass after construction.
     */
    protected String userName;

    private final int version;

    /**
     * Version of the file before this helper opened it; 0 for a new file or one already at
     * {@link #version}.
     */
    private int olderVersion;

    public SQLiteHelperBase(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.version = version;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs before onCreate/onUpgrade, while the file still carries its old version.
        int current = db.getVersion();
        olderVersion = current < version ? current : 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables of its own: subclasses create theirs after calling this.
    }

    /**
     * A downgrade goes to onUpgrade, which decides what to keep.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Opens the database first, so an upgrade has run and its old version is known.
     */
    public int getOlderVersion() {
        getWritableDatabase();
        return olderVersion;
    }

    /**
     * Maps the first row of the query; null when there is no row or the query fails.
     */
    public Object queryForObject(RowMapper rowMapper, String sql, String[] args) {
        Cursor cursor = null;
        Object result = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                result = rowMapper.handle(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    public interface RowMapper {
        Object handle(Cursor cursor);
    }
}
