/*
 * Keeps one process-wide SQLite helper, built on the WCDB SQLiteDatabase, bound to one account
 * database whose name and schema version are set through initDBHelper before the private
 * constructor reads them from static fields. onCreate declares every table with CREATE TABLE IF
 * NOT EXISTS, and onUpgrade runs a fixed chain of version-gated ALTER and DROP steps and then
 * onCreate again, so tables dropped along the way come back with the current columns. The public
 * helpers wrap getReadableDatabase or getWritableDatabase for counts, inserts, updates, deletes
 * and mapped queries, and the batch variants share one transaction so a failure rolls back the
 * whole batch. Almost every helper catches exceptions and returns a sentinel (false, -1, 0, null
 * or a partial collection) rather than throwing, so callers must check return values.
 */
package ak.database;

import ak.common.AppContext;
import ak.jct.api.JctUtil;
import app.im.module.KeyValuePair;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库操作类
 */
public class DatabaseHelper extends SQLiteHelperBase {
    // 单例使用
    private static DatabaseHelper instance;
    /**
     * 数据库名
     */
    private static String dbName = "";

    /**
     * Primary-key column used by updateById, updateByIds and deleteById. Most tables in onCreate
     * declare _id, but topics names its key id and servers has no _id column, so those id-based
     * helpers do not fit those two tables.
     */
    private String idColumn = "_id";

    /**
     * Schema version passed to the base constructor. It starts at -1 and is only replaced through
     * initDBHelper, which rejects zero and negative values.
     */
    private static int dbVersion = -1;
    /**
     * Assigned on every initDBHelper call, including rejected ones, and read by the private
     * constructor, so it must hold a context before any instance is built.
     */
    private static Context appContext;

    /**
     * Private, so instances only come from initDBHelper. The constructor takes its arguments from
     * the static fields appContext, dbName and dbVersion, which is why initDBHelper assigns them
     * before each new DatabaseHelper().
     */
    private DatabaseHelper() {
        super(appContext, dbName, null, dbVersion);
    }

    /**
     * 函数功能：判断数据库实例是否为空，为空或数据库名变化时重新实例化
     */
    public static synchronized void initDBHelper(Context context,String userName,String useId, int version) {

        // The context is stored before validation, so even a rejected call replaces the context a
        // later construction will use.
        appContext = context;
        // A null or empty database name, or a version of zero or less, leaves the instance and the
        // name and version fields untouched. For example initDBHelper(ctx, "u", "", 73) only logs
        // and returns, and if no instance existed yet getDataBaseHelper then hands back null.
        if (useId == null || useId.equals("") || version <= 0) {
            Logger.w("DataBaseHelper", "db name " + useId +
                    ", ver " + version + ", invalid!");
            return;
        }
        Logger.i("DataBaseHelper", "database name is:"+useId);
        // There are three outcomes. With no instance, one is built for useId. With the same name,
        // the open instance is kept. With a different name, the old helper is closed and a new one
        // is built, so switching accounts swaps the database the helper opens.
        if (DatabaseHelper.instance == null) {
            Logger.i("DataBaseHelper", "DataBaseHelper intance is null !!!");
            // Both statics must be set before construction, because the private constructor reads
            // them rather than taking parameters.
            dbName = useId;

            dbVersion = version;

            instance = new DatabaseHelper();

        } else if(useId.equals(dbName)) {
            // Same database name: the existing helper is reused as is. Writing dbVersion here does
            // not reach the already-built helper and only matters for a later construction.
            Logger.i("DataBaseHelper", "DataBaseHelper mDBName is not change : "+dbName);
            dbName = useId;

            dbVersion = version;
        } else {
            Logger.i("DataBaseHelper", "DataBaseHelper mDBName is  change oldDbName: "+dbName+" new DBname : "+useId);
            // The previous helper is closed before the statics are overwritten and a replacement
            // is built, so its connection is released before the new database is opened.
            instance.close();
            dbName = useId;

            dbVersion = version;

            instance = new DatabaseHelper();

        }
        // Runs after all three branches, so the current instance always carries the user name from
        // the latest valid call. userName is not declared in this class and is inherited from the
        // base class.
        instance.userName = userName;
    }
    /**
     * Lazy accessor. If initDBHelper has not run yet, it initialises from AppConfigManager, using
     * getUsername as the database name and getOldUsername as the user name, with version 73. That
     * is the value at which the last upgrade gate (oldVersion below 73) no longer applies. If the
     * configured name is empty, initialisation is rejected and null is returned.
     */
    public static DatabaseHelper getDataBaseHelper() {
        if (instance == null){
            Logger.w("DataBaseHelper", "you should invoke init method firstly");
            String newDb = AppConfigManager.getInstance().getUsername();
            String userName = AppConfigManager.getInstance().getOldUsername();

            initDBHelper(AppContext.get(), userName, newDb, 73);
        }
        return instance;
    }

    /**
     * Instance method that returns the static singleton, not this. The result can differ from this
     * object after initDBHelper switched databases, and it can be null after destroy.
     */
    public DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * 更新数据库
     * 第一次安装后ver = 0 ,安装后执行onCreate回调方法
     * 当数据库版本更新的时候会执行onUpgrade回调方法
     *
     * @param db
     * @param oldVersion 原来的版本号
     * @param newVersion 新的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade only logs and returns, leaving the schema untouched and skipping onCreate.
        if (oldVersion > newVersion) {
            Logger.w("DataBaseHelper", "error database upgrade,new ver:" + newVersion +
            ",old ver:" + oldVersion);
            return;
        }
        // The steps run in this fixed order and each one gates itself on oldVersion, so a jump
        // across many versions applies every step whose range covers the old version. For example,
        // oldVersion 60 skips the steps bounded at 48, 50, 53, 57 and 58, runs the stg_pub_key
        // step (below 61) and every later step, and then onCreate. The akey_assistant stick check
        // inside addStickColumns runs on every upgrade.
        migrateLegacyTables(db, oldVersion);
        addStickColumns(db, oldVersion);
        addDutyAndLabelColumns(db, oldVersion);
        addBotPublicColumn(db, oldVersion);
        addMemHideColumn(db, oldVersion);
        dropContactTables(db, oldVersion);
        addStgPubKeyColumn(db, oldVersion);
        addChannelColumns(db, oldVersion);
        addFetchSeqColumns(db, oldVersion);
        addStgStatusColumn(db, oldVersion);
        addMimoColumns(db, oldVersion);
        addForbiddenColumns(db, oldVersion);
        addForbiddenBurnColumn(db, oldVersion);
        addJctColumns(db, oldVersion);
        addJctAddressColumns(db, oldVersion);
        // This must come after the ALTER steps. CREATE TABLE IF NOT EXISTS leaves existing tables
        // alone, so columns on kept tables come only from the steps above. Tables dropped by
        // migrateLegacyTables or dropContactTables are recreated here, empty, with the full
        // current column list.
        onCreate(db);
        // Receives the pre-upgrade version and runs only after the schema work above has
        // completed.
        JctUtil.Companion.clearJCTOldDataBase(oldVersion);
    }

    /**
     * Every table is created with IF NOT EXISTS, so calling this on a database that already has
     * some of them does not fail, which onUpgrade relies on. A column added here never reaches a
     * table that already exists, so each new column also needs a gated ALTER step for upgraded
     * installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base class's own creation runs first, then the tables of this class.
        super.onCreate(db);

        // unique_id is UNIQUE. Combined with the CONFLICT_IGNORE used by insert, a message whose
        // unique_id is already stored is skipped rather than stored twice. enc_ver and seq_no
        // default to 0, matching the ALTER in migrateLegacyTables for enc_ver.
        db.execSQL("CREATE TABLE IF NOT EXISTS im_msg_his(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "unique_id NVARCHAR UNIQUE, " +
                        "status NVARCHAR," +
                        "readStatus NVARCHAR, " +
                        "content NVARCHAR, " +
                        "with NVARCHAR, " +
                        "src NVARCHAR, " +
                        "type NVARCHAR, " +
                        "dir NVARCHAR, " +
                        "chatType NVARCHAR, " +
                        "security NVARCHAR, " +
                        "destroy NVARCHAR, " +
                        "attachment NVARCHAR," +
                        "attention_msg NVARCHAR," +
                        "at_msg NVARCHAR," +
                        "src_hd NVARCHAR, " +
                        "timestamp LONG," +
                        "replyInfo NVARCHAR, " +
                        "enc_ver LONG DEFAULT 0, " +
                        "e2e_head TEXT, " +
                        "mimo_type TEXT, " +
                        "mimo_address TEXT, " +
                        "seq_no LONG DEFAULT 0" +
                        ");");


        // contact_name is UNIQUE. This table is dropped and rebuilt for old versions below 58, so
        // this column list alone defines its final layout for those upgrades. Here the column is
        // named jct_military_name, while strangers and my_info use military_name, and
        // addJctColumns follows the same split.
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "contact_name TEXT UNIQUE," +
                "contact_nickname TEXT ," +
                "contact_remark TEXT," +
                "contact_gender TEXT," +
                "contact_location TEXT," +
                "contact_namepy TEXT," +
                "contact_namefirstchar TEXT," +
                "contact_sortletters TEXT," +
                "contact_namecode TEXT," +
                "contact_publickey TEXT," +
                "contact_bindingid TEXT," +
                "passcode_switch TEXT," +
                "app_ver TEXT," +
                "alias TEXT," +
                "original_avatar_url TEXT," +
                "platform TEXT," +
                "ver_code LONG DEFAULT 0," +
                "thumbnail_url TEXT," +
                "show_phone_switch TEXT," +
                "akey_id TEXT," +
                "push_status TEXT," +
                "screen_shot_punish TEXT," +
                "member_level TEXT," +
                "expired_time LONG DEFAULT 0," +
                "department LONG DEFAULT 0," +
                "stick LONG DEFAULT 0," +
                "pub_key TEXT DEFAULT ''," +
                "contact_group TEXT," +
                "duty TEXT," +
                "label TEXT," +
                "phone TEXT," +
                "server_id TEXT," +
                "mimo_wechat TEXT," +
                "mimo_email TEXT," +
                "mimo_thuraya TEXT," +
                "mimo_bd TEXT," +
                "mimo_whatsapp TEXT," +
                "jct_id TEXT," +
                "jct_email TEXT," +
                "jct_unit_name TEXT," +
                "unit_address TEXT," +
                "jct_large_unit_name TEXT," +
                "jct_directly_unit_name TEXT," +
                "jct_military_name TEXT," +
                "jct_member_type INTEGER," +
                "jct_audit_state INTEGER," +
                "jct_dept_name TEXT," +
                "jct_address TEXT," +
                "contact_sort_number FLOAT DEFAULT 0" +
                ");");
        // 群组表
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "group_name TEXT UNIQUE," +
                "group_nickname TEXT NOT NULL," +
                "group_owner TEXT,"+
                "group_security TEXT,"+
                "group_news TEXT,"+
                "group_avatarurl TEXT,"+
                "group_simplename TEXT,"+
                "members_info TEXT,"+
                "manager_info TEXT,"+
                "group_only_owner_voice TEXT,"+
                "group_only_audio TEXT,"+
                "attention_list TEXT,"+
                "akey_id TEXT,"+
                "ver_code LONG DEFAULT 0,"+
                "screen_punish TEXT DEFAULT 'false',"+
                "allow_search_by_akey_id TEXT,"+
                "push_status TEXT,"+
                "public_group TEXT,"+
                "join_direct BOOLEAN DEFAULT 0," +
                "mem_hide BOOLEAN DEFAULT 0," +
                "forbidden_check_mem_info BOOLEAN DEFAULT 0," +
                "ban_speak_mems TEXT," +
                "stick BOOLEAN DEFAULT 0," +
                "allow_r_destroy BOOLEAN DEFAULT 1," +
                "forbidden_burn BOOLEAN DEFAULT 0," +
                "keys TEXT DEFAULT ''," +
                "black_board TEXT"+
                ");");
        // 创建strangers
        db.execSQL("CREATE TABLE IF NOT EXISTS strangers (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "stg_name TEXT unique," +
                "stg_nick_name TEXT NOT NULL," +
                "stg_remark TEXT," +
                "stg_gender TEXT," +
                "stg_location TEXT," +
                "stg_name_py TEXT," +
                "stg_name_initial TEXT,"+
                "stg_sort_letter TEXT,"+
                "stg_name_code TEXT,"+
                "stg_org_avt_url TEXT,"+
                "stg_thumb_url TEXT,"+
                "stg_akey_id TEXT,"+
                "stg_member_level TEXT,"+
                "stg_department LONG DEFAULT 0," +
                "stg_group TEXT," +
                "stg_duty TEXT," +
                "stg_status TEXT," +
                "stg_server_id TEXT,"+
                "jct_id TEXT," +
                "jct_email TEXT," +
                "jct_unit_name TEXT," +
                "unit_address TEXT," +
                "jct_large_unit_name TEXT," +
                "jct_directly_unit_name TEXT," +
                "military_name TEXT," +
                "jct_member_type INTEGER," +
                "jct_audit_state INTEGER," +
                "jct_dept_name TEXT," +
                "jct_address TEXT," +
                "stg_sort_number FLOAT DEFAULT 0," +
                "stg_pub_key TEXT" +
                ");");


        // sync_info,用来标记sync_type的数据库版本号
        db.execSQL("CREATE TABLE IF NOT EXISTS sync_info (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sync_type TEXT UNIQUE DEFAULT '' ," +
                "sync_ver_code LONG DEFAULT 0 "+
                ");");


        // MyInfo表
        db.execSQL("CREATE TABLE IF NOT EXISTS my_info (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "my_info_name TEXT UNIQUE," +
                "my_info_nickname TEXT ," +
                "my_info_remark TEXT," +
                "my_info_gender TEXT," +
                "my_info_location TEXT," +
                "my_info_headimg INTEGER," +
                "my_info_namepy TEXT," +
                "my_info_namefirstchar TEXT," +
                "my_info_sortletters TEXT," +
                "my_info_publickey TEXT," +
                "my_info_bindingid TEXT," +
                "my_info_passcode TEXT," +
                "my_info_app_ver TEXT," +
                "my_info_avatar_url TEXT," +
                "my_info_platform TEXT," +
                "my_info_ver_code LONG DEFAULT 0," +
                "my_info_thumbnail_url TEXT," +
                "my_info_show_phone_switch TEXT," +
                "my_info_akey_id TEXT," +
                "my_info_screenshot_punish TEXT," +
                "my_info_expired_time LONG DEFAULT 0," +
                "my_info_department LONG DEFAULT 0," +
                "my_info_group TEXT DEFAULT ''," +
                "duty TEXT ," +
                "label TEXT ," +
                "pub_key TEXT DEFAULT ''," +
                "phone TEXT,"+
                "mimo_wechat TEXT," +
                "mimo_email TEXT," +
                "mimo_thuraya TEXT," +
                "mimo_bd TEXT," +
                "mimo_whatsapp TEXT," +
                "jct_id TEXT," +
                "jct_email TEXT," +
                "jct_unit_name TEXT," +
                "unit_address TEXT," +
                "jct_large_unit_name TEXT," +
                "jct_directly_unit_name TEXT," +
                "military_name TEXT," +
                "jct_member_type INTEGER," +
                "jct_audit_state INTEGER," +
                "jct_dept_name TEXT," +
                "jct_address TEXT," +
                "my_info_sort_number FLOAT DEFAULT 0."+
                ");");

        // akey_assistant,用来存在akey_assistant数据的表
        db.execSQL("CREATE TABLE IF NOT EXISTS akey_assistant (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "akey_assistant_name TEXT UNIQUE," +
                "akey_assistant_nickname TEXT ," +
                "akey_assistant_remark TEXT ," +
                "akey_assistant_gender TEXT," +
                "akey_assistant_location TEXT," +
                "akey_assistant_avatar_url TEXT," +
                "akey_assistant_ver_code LONG DEFAULT 0," +
                "stick LONG DEFAULT 0," +
                "akey_assistant_thumbnail_url TEXT"+
                ");");

        // my_private_info,用来存储自己私有的信息
        db.execSQL("CREATE TABLE IF NOT EXISTS my_private_info (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "my_private_info_type TEXT UNIQUE," +
                "my_private_info_typevalue TEXT"+
                ");");

        // msg_session，会话表
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_session (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "with TEXT UNIQUE DEFAULT ''," +
                "unread INTEGER DEFAULT 0," +
                "premier_time LONG DEFAULT 0," +
                "last_uid_security TEXT DEFAULT ''," +
                "last_multi_uid_security TEXT DEFAULT ''," +
                "session_id TEXT DEFAULT ''," +
                "chat_type TEXT DEFAULT ''," +
                "first_message_seq_no LONG DEFAULT 0," +
                "last_message_seq_no LONG DEFAULT 0," +
                "fetch_first_seq LONG DEFAULT -1," +
                "fetch_last_seq LONG DEFAULT -1," +
                "last_local_message_seq LONG DEFAULT 0"+
                ");");

        // simple_data，存储简单的键值对数据
        db.execSQL("CREATE TABLE IF NOT EXISTS simple_data (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key TEXT UNIQUE DEFAULT '' ," +
                "value TEXT DEFAULT '' "+
                ");");

        //群发消息表
        db.execSQL("CREATE TABLE IF NOT EXISTS broadcast_msg(_id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "msg_content_type  NVARCHAR," +
                "timestamp  LONG," +
                "destroy  NVARCHAR," +
                "broadcast_attach  NVARCHAR," +
                "targets NVARCHAR"+
                ");");
        // inner_id is UNIQUE NOT NULL. is_public defaults to 1 and is_default to 0, the same
        // defaults addChannelColumns uses when it adds these columns to older tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS channels (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "version_code LONG DEFAULT 0," +
                "inner_id TEXT UNIQUE NOT NULL," +
                "nick TEXT," +
                "channel_id TEXT," +
                "avatar_key TEXT," +
                "description TEXT," +
                "org TEXT," +
                "org_des TEXT," +
                "manager TEXT," +
                "create_time LONG DEFAULT 0," +
                "update_time LONG DEFAULT 0," +
                "stick_time LONG DEFAULT 0," +
                "is_public BOOLEAN DEFAULT 1," +
                "is_default BOOLEAN DEFAULT 0"+
                ");");
        // Unlike the other tables, the key column is named id rather than _id. count starts at 1
        // when an insert omits it.
        db.execSQL("CREATE TABLE IF NOT EXISTS topics (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "tp TEXT NOT NULL," +
                "with TEXT  NOT NULL," +
                "ts LONG  DEFAULT 0," +
                "count INTEGER DEFAULT 1" +
                ");");
        // Same shape as channels but with bot_id and menu. is_public and is_default get the same
        // defaults that addBotPublicColumn and addChannelColumns give on upgrade.
        db.execSQL("CREATE TABLE IF NOT EXISTS bots (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "version_code LONG DEFAULT 0," +
                "inner_id TEXT UNIQUE NOT NULL," +
                "nick TEXT," +
                "bot_id TEXT," +
                "avatar_key TEXT," +
                "description TEXT," +
                "manager TEXT," +
                "menu TEXT," +
                "stick_time LONG DEFAULT 0," +
                "create_time LONG DEFAULT 0," +
                "update_time LONG DEFAULT 0," +
                "is_public BOOLEAN DEFAULT 1," +
                "is_default BOOLEAN DEFAULT 0"+
                ");");

        // download record table
        db.execSQL("CREATE TABLE IF NOT EXISTS download_record (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key TEXT UNIQUE DEFAULT ''," +
                "name TEXT DEFAULT ''," +
                "readStatus INTEGER DEFAULT 0," +
                "dlStatus INTEGER DEFAULT 0," +
                "mimeType TEXT DEFAULT ''," +
                "totalBytes LONG DEFAULT 0," +
                "url TEXT DEFAULT ''," +
                "timestamp LONG DEFAULT 0," +
                "other TEXT DEFAULT ''" +
                ");");
        // No _id column. server_id is UNIQUE with default '', so CONFLICT_IGNORE inserts skip a
        // repeated server id. deleteAllTableData clears this table, but the idColumn-based helpers
        // cannot address it.
        db.execSQL("CREATE TABLE IF NOT EXISTS servers (" +
                "server_id TEXT UNIQUE DEFAULT '' ," +
                "data TEXT "+
                ");");
    }

    /**
     * Only delegates to the base class, so any open-time setup lives there.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * 关闭当前数据库
     */
    public synchronized void closeDatabase(Cursor c) {
        // Closes the helper first and then the passed cursor, and a null cursor is allowed. Unlike
        // destroy, the static instance keeps pointing at this helper.
        super.close();
        if (c != null) c.close();
    }

    /**
     * Closes and forgets the singleton. The next getDataBaseHelper call then rebuilds it through
     * initDBHelper from AppConfigManager's values.
     */
    public static void destroy() {
        if (instance != null)
            instance.close();
        instance = null;
    }

    /**
     * 数据库中是否包含ID项
     *
     * @param table_name
     * @param field_str
     * @param value_str
     * @return
     */
    public boolean isExistsByField(String table_name, String field_str, String value_str) {
        // Only the value is bound as a parameter, and the table and column names are pasted into
        // the SQL text. For example ("contacts", "contact_name", "x") gives SELECT COUNT(*) FROM
        // contacts WHERE contact_name =? with args [x].
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table_name);
        sql.append(" WHERE ");
        sql.append(field_str);
        sql.append(" =?");

        String[] args = new String[]{value_str};

        try {
            return isExistsBySQL(sql.toString(), args);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one =? term per field, joined by AND. For example, fields {with, src} give SELECT
     * COUNT(*) FROM t WHERE with =? AND src =?, and value_str must supply the values in the same
     * order and count. With one field the loop body never runs, so both branches yield the same
     * prefix.
     */
    public synchronized Boolean isExistsByFields(String table_name, String[] field_str, String[] value_str) {
        StringBuilder sql = new StringBuilder();
        if (field_str.length == 1) {
            sql.append("SELECT COUNT(*) FROM ");
            sql.append(table_name);
            sql.append(" WHERE ");
            sql.append(field_str[0]);
            sql.append(" =?");
        } else {
            sql.append("SELECT COUNT(*) FROM ");
            sql.append(table_name);
            sql.append(" WHERE ");
            sql.append(field_str[0]);
            sql.append(" =?");
            for (int i = 1; i < field_str.length; i++) {
                sql.append(" AND ");
                sql.append(field_str[i]);
                sql.append(" =?");
            }
        }
        try {
            // isExistsBySQL reports its own errors as false, so a null result only arises from an
            // exception escaping here. Callers unboxing the Boolean must allow for that null.
            return isExistsBySQL(sql.toString(), value_str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数据中是否包含相应条件的数据项
     *
     * @param sql
     * @param args
     * @return
     */
    public boolean isExistsBySQL(String sql, String[] args) {
        // Expects a query whose first column is a count, and returns true only when the first
        // row's first value is above 0. No row, an SQL error or any other exception all give
        // false, so false cannot tell absence from failure.
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, args);
            if (c.moveToFirst()) {
                boolean result = c.getInt(0) > 0;
                c.close();
                return result;
            } else {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the exception path, where the cursor may still be open because the explicit
            // close calls above were not reached.
            if (c != null && !c.isClosed())
                c.close();
        }
        return false;
    }

    /**
     * 数据库中插入一条数据
     *
     * @param table_name
     * @param contents
     * @return
     */
    public long insert(String table_name, ContentValues contents) {
        // Returns -1 for null contents or after an exception, and otherwise whatever
        // insertWithOnConflict returns.
        if (contents == null) {
            Logger.w("DataBaseHelper", "content is null");
            return -1;
        }
        long num = -1;
        try {
            // CONFLICT_IGNORE makes a row that collides on a UNIQUE column (unique_id,
            // contact_name, key and similar) be skipped instead of raising an error.
            num = getWritableDatabase().insertWithOnConflict(table_name, null, contents, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            Logger.w("DataBaseHelper", "insert message encounter exception,in Exception branch:"
                    + e.getMessage());
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 数据库批量插入数据
     *
     * @param table_name
     * @param contentList
     */
    public long[] insert(String table_name, List<ContentValues> contentList) {
        // Returns null for a null list. ids[i] belongs to contentList.get(i). An empty list opens
        // and commits an empty transaction and returns an empty array.
        if (contentList == null) {
            Logger.w("DataBaseHelper", "contents is null,return");
            return null;
        }
        long[] ids = new long[contentList.size()];
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            int index = 0;
            for (ContentValues content : contentList) {
                // With CONFLICT_IGNORE, a duplicate on a UNIQUE column skips only that row and
                // does not abort the batch, unlike an actual exception.
                ids[index++] = db.insertWithOnConflict(table_name, null, content, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Only reached if every insert succeeded. Otherwise endTransaction rolls the whole
            // batch back and every id in the returned array is -1.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w("DataBaseHelper", "insert message encounter exception,in Exception branch:"
                    + e.getMessage());
            e.printStackTrace();
            Arrays.fill(ids, -1);
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return ids;
    }

    /**
     * 数据库中更新一条数据的数据
     *
     * @param table_name
     * @param c
     */
    public int update(String table_name, ContentValues c, String where, String[] selectionArgs) {
        // Returns the number of rows changed, so 0 means no row matched, while -1 marks an
        // exception.
        try {
            return getWritableDatabase().update(table_name, c, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 数据库中更新多条数据的数据
     *
     * @param table_name
     * @param contentList
     */
    public void update(String table_name, List<ContentValues> contentList, String where, ArrayList<String[]> selectionArgs) {

        // contentList.get(i) is applied with selectionArgs.get(i) against the single shared where
        // clause, so both lists must be index-aligned and selectionArgs at least as long. Any
        // failure, including a short selectionArgs list, skips setTransactionSuccessful, so the
        // whole batch rolls back and the caller gets no signal.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < contentList.size(); i++) {
                db.update(table_name, contentList.get(i), where, selectionArgs.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * 数据库中更新某条ID为id数据的数据
     *
     * @param table_name
     * @param id
     * @param values
     * @return 影响的行数
     */
    public synchronized int updateById(String table_name, String id, ContentValues values) {
        // Matches idColumn =? with the id bound as a string. Returns the affected row count, and 0
        // both on exception and when no row has that id.
        try {
            return getWritableDatabase().update(table_name, values, idColumn + "=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;//更新失败
        }
    }

    /**
     * 根据id批量更新数据
     *
     * @param tableName
     * @param ids
     * @param cv
     * @return
     */
    public boolean updateByIds(String tableName, List<String> ids, ContentValues cv) {
        // Applies the same ContentValues to every id inside one transaction. A null database from
        // getWritableDatabase returns false before any transaction starts.
        SQLiteDatabase sd = getWritableDatabase();
        if (sd == null) {
            return false;
        }
        // 使用事务做批量更新。
        boolean result = true;
        try {
            // The inner catch sets result to false and rethrows, so the outer catch skips
            // setTransactionSuccessful and endTransaction then rolls back every update. An id that
            // matches no row is not an error and leaves result true.
            try {
                sd.beginTransaction();
                for (int i = 0; i < ids.size(); i++) {
                    sd.update(tableName, cv, idColumn + "=?", new String[]{ids.get(i)});
                }
            } catch (Exception e) {
                // 只有更新过程失败才算失败
                result = false;
                throw e;
            }
            sd.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Wrapped in its own try, so an error while ending the transaction is only printed
                // and does not escape after result has been decided.
                sd.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;


    }

    /**
     * 删除数据库中的数据(一般只会删除某一条数据)
     *
     * @param table_name
     * @param field_str
     * @param value
     */
    public synchronized int deleteByField(String table_name, String field_str, String value) {
        // Deletes every row where the field equals value, not just one row, logs the count and
        // returns it. An exception gives 0, the same as no match.
        try {
            int count = getWritableDatabase().delete(table_name, field_str + "=?", new String[]{value});
            Logger.i("DataBaseHelper", "delete by filed,table:" + table_name + ",field:" + field_str + ",value:" + value + ",ret:" + count);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs one delete per value inside one transaction, so a failure on any value also undoes the
     * deletes already done for earlier values. A null valueList throws inside the try and is only
     * printed.
     */
    public void deleteByField(String table_name, String field, List<String> valueList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (String value : valueList) {
                int count = db.delete(table_name, field + "=?", new String[]{value});
                Logger.i("DataBaseHelper", "delete by filed,table:" + table_name + ",field:" + field + ",value:" + value + ",ret:" + count);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * 通过字段联合删除
     *
     * @param table_name
     * @param field_strs
     * @param values_str
     * @return 删除条数，0表示无删除记录
     */
    public int deleteByFields(String table_name, String[] field_strs, String[] values_str) {
        // Builds field=? terms joined by AND. For example, fields {with, src} with values {g1, m1}
        // give the where clause with=? AND src=? and args [g1, m1]. The arrays must match in
        // length and order. An empty field array fails at index 0 and returns 0.
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sb = new StringBuilder();
            if (field_strs.length == 1) {
                sb.append(field_strs[0]).append("=?");
            } else {
                sb.append(field_strs[0]).append("=?");
                for (int i = 1; i < field_strs.length; i++) {
                    sb.append(" AND ");
                    sb.append(field_strs[i]).append("=?");
                }
            }
            int count = db.delete(table_name, sb.toString(), values_str);
            Logger.i("DataBaseHelper", "delete by Fields,table:" + table_name + ",filed:" + sb.toString() + ",ret" + count);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 根据_id删除数据条目
     *
     * @param table
     * @param value
     * @return
     */
    public int deleteById(String table, String value) {
        // deleteByField already catches its own exceptions, so this returns that method's count: 0
        // for no match or for a failure.
        try {
            return this.deleteByField(table, idColumn, value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * whereArgs may be null or empty when the where clause needs no arguments.
     */
    public int deleteByCondition(String tableName, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row in the table, as SQLiteDatabase.delete does with no
        // clause. Returns the deleted count, or 0 after an exception.
        try {
            Logger.i("DataBaseHelper", "delete table name:" + tableName + ",where clause:" + whereClause
                    + ", where args:" + Arrays.toString(whereArgs));
            int ret = getWritableDatabase().delete(tableName, whereClause, whereArgs);
            Logger.w("DataBaseHelper", "delete end normally,result is:" + ret);
            return ret;
        } catch (Exception e) {
            Logger.w("DataBaseHelper", "delete by condition encounter exception," + e.getMessage());
            e.printStackTrace();
        }
        Logger.d("DataBaseHelper", "delete end unnormally,result 0");
        return 0;
    }

    /**
     * 批量删除数据条目
     *
     * @param tableName
     * @param whereClause
     * @param whereArgs
     */
    public void deleteByConditions(String tableName, String whereClause, List<String> whereArgs) {
        // whereClause must contain exactly one placeholder, because each element of whereArgs is
        // bound alone. For example, clause "with=?" with args [a, b] runs two deletes. All deletes
        // share one transaction, so one failure rolls back the others, yet the final log still
        // reports whereArgs.size().
        if(whereArgs==null){
            Logger.w("DataBaseHelper", "whereArgs is null return");
            return;
        }
        long startTime=System.currentTimeMillis();
        SQLiteDatabase db = null;
        try {
            Logger.d("DataBaseHelper", "delete table name:" + tableName + ",where clause:" + whereClause);
            db = getWritableDatabase();
            db.beginTransaction();
            for(String s:whereArgs){
                int ret = db.delete(tableName, whereClause, new String[]{s});
                Logger.d("DataBaseHelper", "delete end normally,"+s+",result is:" + ret);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("DataBaseHelper", "delete by condition encounter exception," + e.getMessage());
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
        }
        Logger.i("DataBaseHelper", "delete end normally over,consume time:"+(System.currentTimeMillis()-startTime)+",size:"+whereArgs.size());
    }

    /**
     * 根据表名，删除表中的所有数据
     *
     * @param tableName
     */
    public void deleteAllDataInTable(@NonNull String tableName) {
        // The table name is put straight into the SQL text. The table and its schema stay, and a
        // plain DELETE does not reset AUTOINCREMENT counters, so new _id values continue from the
        // old maximum.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM " + tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有表中的数据
     */
    public void deleteAllTableData() {
        // Clears fifteen tables one statement at a time, without a transaction. my_info is not in
        // the list and keeps its rows. If one statement throws, the statements after it are
        // skipped and the earlier deletions remain.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM servers");
            db.execSQL("DELETE FROM sync_info");
            db.execSQL("DELETE FROM im_msg_his");
            db.execSQL("DELETE FROM contacts");
            db.execSQL("DELETE FROM groups");
            db.execSQL("DELETE FROM strangers");
            db.execSQL("DELETE FROM akey_assistant");
            db.execSQL("DELETE FROM my_private_info");
            db.execSQL("DELETE FROM msg_session");
            db.execSQL("DELETE FROM simple_data");
            db.execSQL("DELETE FROM broadcast_msg");
            db.execSQL("DELETE FROM channels");
            db.execSQL("DELETE FROM topics");
            db.execSQL("DELETE FROM bots");
            db.execSQL("DELETE FROM download_record");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏群组中指定成员的消息
     *
     * @param groupMembers 群组名到成员列表的映射
     */
    public void hideMessage(HashMap<String, ArrayList<String>> groupMembers) {
        // Sets status to 'hide' on every message whose with column is the group and whose src is
        // the member; nothing is deleted. A null or empty map returns at once. A null member list
        // for some group throws inside the try, which rolls back every update made so far.
        if (groupMembers == null || groupMembers.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (String group : groupMembers.keySet()) {
                for (String member : groupMembers.get(group)) {
                    db.execSQL("update im_msg_his set status='hide' where with=? and src=?", new Object[]{group, member});
                    Logger.i("DataBaseHelper", "hide group:" + group + ",member:" + member + "'s message");
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * 查询sql,返回单个对象
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        // Maps only the first row. The mapper receives the total row count as rowNum, not a
        // position; for example, a query returning 3 rows calls mapRow(cursor, 3) while on row 0.
        // Returns null when there is no row, when the mapper returns null, or on any exception.
        Cursor cursor = null;
        T result = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                result = rowMapper.mapRow(cursor, cursor.getCount());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    /**
     * 查询sql,返回对象列表
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        // Returns null only when rawQuery itself fails, because the list is created after the
        // query. A mapper failure part-way returns the rows mapped so far. Null mapper results are
        // dropped, so the list can be shorter than the row count, while rowNum stays the cursor
        // position.
        Cursor cursor = null;
        List<T> results = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            results = new ArrayList<T>();
            T result = null;
            while (cursor.moveToNext()) {
                result = rowMapper.mapRow(cursor, cursor.getPosition());
                if (result != null) results.add(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return results;
    }

    /**
     * 查询sql,返回hashmp对象
     */
    public <T> HashMap<String, T> queryForHashMap(RowMapper<T> rowMapper, String sql, String[] args, String hashKeyColumnName) {
        // Keys each mapped row by the string in hashKeyColumnName, which must be among the
        // selected columns. When two rows share a key, the later row replaces the earlier one. If
        // the key column is missing, getColumnIndex yields -1 and getString fails, which ends the
        // loop and returns the partial map.
        Cursor cursor = null;
        HashMap<String, T> results = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            results = new HashMap<String, T>();
            T result = null;
            while (cursor.moveToNext()) {
                result = rowMapper.mapRow(cursor, cursor.getPosition());
                if (result != null) {
                    results.put(cursor.getString(cursor.getColumnIndex(hashKeyColumnName)), result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return results;
    }

    /**
     * 执行sql
     */
    public void execSQL(String sql) {
        // Runs any statement on the writable database. Errors are only printed, so the caller
        // cannot tell failure from success.
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询sql结果的条数
     */
    public int getCount(String sql, String[] args) {
        // Wraps the caller's query as a subquery. For example, getCount("SELECT * FROM groups
        // WHERE stick=?", ["1"]) runs select count(*) from (SELECT * FROM groups WHERE stick=?).
        // The query must therefore be a single SELECT with no trailing semicolon. Returns 0 when
        // there is no row or on error.
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery("select count(*) from (" + sql + ")", args);
            if (c.moveToNext()) {
                Integer ret = c.getInt(0);
                c.close();
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return 0;
    }

    /**
     * 根据表名，删除表
     *
     * @param tableName
     */
    public void dropTable(@NonNull String tableName) {
        // Gets the writable database and delegates to the overload below. That overload works on a
        // database passed in, which is how the upgrade steps drop tables while onUpgrade holds the
        // database.
        try {
            SQLiteDatabase db = getWritableDatabase();
            dropTable(db, tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表
     * @param db
     * @param tableName
     */
    public void dropTable(@NonNull SQLiteDatabase db, @NonNull String tableName) {
        // DROP TABLE IF EXISTS lets a missing table pass silently, and any other error is only
        // printed.
        try {
            db.execSQL("DROP TABLE IF EXISTS "+tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves the same as execSQL: runs the text on the writable database and only prints errors.
     */
    public void updateTableBySql(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有的数据库更新都要兼容之前安装的版本，
     * 对于以前安装的版本，会依次执行之后各版本的更新语句，
     * 保证后续升级操作的可靠性，不用考虑跨度是否大的问题。
     *
     * @param db
     * @param oldVersion
     */
    private void migrateLegacyTables(SQLiteDatabase db, int oldVersion) {
        // 上一个版本是47如果不存在，就加下
        if (oldVersion < 48) {
            // Below 48 the message table keeps its rows and gains enc_ver and e2e_head. The five
            // tables dropped next lose their data and are recreated empty, with current columns,
            // by onCreate at the end of onUpgrade.
            if (!columnExists(db, "im_msg_his", "enc_ver")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN enc_ver LONG DEFAULT 0");
            }
            if (!columnExists(db, "im_msg_his", "e2e_head")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN e2e_head TEXT ");
            }

            db.execSQL("DROP TABLE IF EXISTS my_info");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS strangers");
            db.execSQL("DROP TABLE IF EXISTS sync_info");
        }
    }
    /**
     * The contacts and groups stick columns are added only when upgrading from exactly 48; older
     * databases get them because their tables are dropped and recreated. The akey_assistant check
     * outside that block runs on every upgrade.
     */
    private void addStickColumns(SQLiteDatabase db, int oldVersion) {
        // 增加字段stick在群组表里面
        if (oldVersion == 48) {
            if (!columnExists(db, "contacts", "stick")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN stick LONG DEFAULT 0");
            }
            if (!columnExists(db, "groups", "stick")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN stick TEXT ");
            }
        }
        //stick添加是建表，这里我们去先看该字段是否存在，再做添加
        if (!columnExists(db, "akey_assistant", "stick")) {
            db.execSQL("ALTER TABLE akey_assistant ADD COLUMN stick TEXT ");
        }
    }
    private void addDutyAndLabelColumns(SQLiteDatabase db, int oldVersion) {
        //增加职务
        if (oldVersion < 50 && oldVersion >= 48) {
            // Runs for versions 48 and 49. Each tableExists and columnExists pair makes the ALTER
            // run only when the table is present and lacks the column, so repeating the step does
            // not fail on a duplicate column.
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "duty")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN duty TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "label")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN label TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "duty")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN duty TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "label")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN label TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_duty")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN stg_duty TEXT ");
            }
        }

    }

    private void addBotPublicColumn(SQLiteDatabase db, int oldVersion) {
        // Only versions 51 and 52 get is_public here; for other versions the column comes from
        // addChannelColumns' neighbours or from onCreate.
        if (oldVersion >= 51 && oldVersion < 53 && tableExists(db, "bots") && !columnExists(db, "bots", "is_public")) {
            db.execSQL("ALTER TABLE bots ADD COLUMN is_public BOOLEAN DEFAULT 1");
        }
    }
    private void addMemHideColumn(SQLiteDatabase db, int oldVersion) {
        // Versions 48 to 56. Groups tables from below 48 were dropped earlier and get mem_hide
        // from onCreate.
        if (oldVersion < 57 && oldVersion >= 48 && tableExists(db, "groups") && !columnExists(db, "groups", "mem_hide")) {
            // 群组新增字段，是否隐藏成员
            db.execSQL("ALTER TABLE groups ADD COLUMN mem_hide BOOLEAN DEFAULT 0");
        }
    }

    private void dropContactTables(SQLiteDatabase db, int oldVersion) {
        // 0x30 is 48, so this covers versions 48 to 57. my_info and contacts are dropped with
        // their rows and recreated by onCreate at the end of onUpgrade. Later steps that target
        // those two tables then find no table and skip via their tableExists checks.
        if (oldVersion < 58 && oldVersion >= 0x30) {
            // 删除联系人相关的表
            Logger.w("DataBaseHelper", "we drop contact table for ver:" + oldVersion);
            // MyInfo表
            dropTable(db, "my_info");
            dropTable(db, "contacts");
        }
    }
    private void addStgPubKeyColumn(SQLiteDatabase db, int oldVersion) {
        // Versions 48 to 60. For older databases, strangers was dropped by migrateLegacyTables and
        // gets stg_pub_key from onCreate.
        if (oldVersion < 61 && oldVersion >= 48 && tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_pub_key")) {
            // stranger新增字段
            db.execSQL("ALTER TABLE strangers ADD COLUMN stg_pub_key TEXT ");
        }
    }

    private void addChannelColumns(SQLiteDatabase db, int oldVersion) {
        // Below 62. A database that never had channels or bots fails the tableExists checks here,
        // and onCreate later builds those tables with these columns already in place.
        if (oldVersion < 62) {
            if (tableExists(db, "channels") && !columnExists(db, "channels", "is_public")) {
                db.execSQL("ALTER TABLE channels ADD COLUMN is_public BOOLEAN DEFAULT 1");
            }
            if (tableExists(db, "channels") && !columnExists(db, "channels", "is_default")) {
                db.execSQL("ALTER TABLE channels ADD COLUMN is_default BOOLEAN DEFAULT 0");
            }
            if (tableExists(db, "bots") && !columnExists(db, "bots", "is_default")) {
                db.execSQL("ALTER TABLE bots ADD COLUMN is_default BOOLEAN DEFAULT 0");
            }

        }
    }
    private void addFetchSeqColumns(SQLiteDatabase db, int oldVersion) {
        // The -1 default matches msg_session in onCreate, so upgraded and freshly created sessions
        // start with the same value in both columns.
        if (oldVersion < 64) {
            if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "fetch_first_seq")) {
                db.execSQL("ALTER TABLE msg_session ADD COLUMN fetch_first_seq LONG DEFAULT -1");
            }
            if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "fetch_last_seq")) {
                db.execSQL("ALTER TABLE msg_session ADD COLUMN fetch_last_seq LONG DEFAULT -1");
            }
        }
    }
    private void addStgStatusColumn(SQLiteDatabase db, int oldVersion) {
        // 增加stg_status
        if (oldVersion < 65 && tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_status")) {
            // Applies to any version below 65, with no lower bound, so it also covers strangers
            // tables that survived from older upgrades.
            db.execSQL("ALTER TABLE strangers ADD COLUMN stg_status TEXT");
        }
    }

    private void addMimoColumns(SQLiteDatabase db, int oldVersion) {
        // Below 67. Adds the two message columns and five matching columns to each of my_info and
        // contacts, each guarded so that an existing column or a dropped table is skipped.
        if (oldVersion < 67) {
            //msg加类型及路径
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "mimo_type")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN mimo_type TEXT");
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "mimo_address")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN mimo_address TEXT");
            }
            //info加mimo(我)
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_wechat")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_wechat TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_email")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_email TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_thuraya")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_thuraya TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_bd")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_bd TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_whatsapp")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_whatsapp TEXT");
            }
            //info加mimo(他)
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_wechat")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_wechat TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_email")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_email TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_thuraya")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_thuraya TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_bd")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_bd TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_whatsapp")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_whatsapp TEXT");
            }
        }
    }

    private void addForbiddenColumns(SQLiteDatabase db, int oldVersion) {
        // Below 69. Existing groups get forbidden_check_mem_info with default 0 and ban_speak_mems
        // with no default, as in onCreate.
        if (oldVersion < 69) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "forbidden_check_mem_info")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN forbidden_check_mem_info BOOLEAN DEFAULT 0");
            }
            if (tableExists(db, "groups") && !columnExists(db, "groups", "ban_speak_mems")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN ban_speak_mems TEXT");
            }
        }
    }

    private void addForbiddenBurnColumn(SQLiteDatabase db, int oldVersion) {
        // Below 70. forbidden_burn defaults to 0, the same as in onCreate's groups definition.
        if (oldVersion < 70) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "forbidden_burn")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN forbidden_burn BOOLEAN DEFAULT 0");
            }
        }
    }
    private void addJctColumns(SQLiteDatabase db, int oldVersion) {
        // Below 72. contacts receives jct_military_name, while my_info and strangers receive
        // military_name, matching the names each table has in onCreate.
        if (oldVersion < 72) {
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_id")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_id TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_email")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_email TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_unit_name")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_unit_name TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "unit_address")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN unit_address TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_large_unit_name")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_large_unit_name TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_directly_unit_name")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_directly_unit_name TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "military_name")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN military_name TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_member_type")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_member_type INTEGER");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_audit_state")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_audit_state INTEGER");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_dept_name")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_dept_name TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_id")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_id TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_email")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_email TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_unit_name")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_unit_name TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "unit_address")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN unit_address TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_large_unit_name")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_large_unit_name TEXT");
            }
            //DIRECTLY
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_directly_unit_name")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_directly_unit_name TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_military_name")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_military_name TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_member_type")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_member_type INTEGER");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_audit_state")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_audit_state INTEGER");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_dept_name")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_dept_name TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_id")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_id TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_email")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_email TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_unit_name")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_unit_name TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "unit_address")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN unit_address TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_large_unit_name")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_large_unit_name TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_directly_unit_name")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_directly_unit_name TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "military_name")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN military_name TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_member_type")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_member_type INTEGER");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_audit_state")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_audit_state INTEGER");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_dept_name")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_dept_name TEXT");
            }
        }
    }

    private void addJctAddressColumns(SQLiteDatabase db, int oldVersion) {
        // Below 73, the highest gate. A database upgraded from 72 runs only this version-gated
        // step plus the unconditional akey_assistant check.
        if(oldVersion<73){
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "jct_address")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN jct_address TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "jct_address")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN jct_address TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "jct_address")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN jct_address TEXT");
            }
        }
    }

    /**
     * 判断表是否存在
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // Looks the name up in sqlite_master, where type='table' excludes views and indexes.
        // count(*) always yields one row, so the result is true exactly when a table with that
        // name exists.
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        cursor.moveToFirst();
        try {
            if (cursor.getInt(0) != 0) {
                exists = true;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        cursor.close();
        return exists;
    }

    /**
     * Reads the column names from an empty result (LIMIT 0) instead of scanning rows. A missing
     * table makes rawQuery throw, which is logged and reported as false, so callers that also need
     * the table pair this with tableExists.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // 不取数据，只查询表的结构
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                // 检查所需的列是否存在
                exists = (cursor.getColumnIndex(columnName) != -1);
            }
        } catch (Exception e) {
            Logger.e("DataBaseHelper", "check ColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Query for simple data (key-value pairs)
     *
     * @param sql SQL query string
     * @return List of key-value pairs
     */
    public List<KeyValuePair<String, String>> querySimpleData(String sql) {
        // Maps each row to a KeyValuePair read from columns named key and value, the columns of
        // simple_data. The SQL must select both columns, and it cannot use placeholders because
        // null is passed as the arguments.
        return queryForList((cursor, rowNum) -> {
            KeyValuePair<String, String> keyValue = new KeyValuePair<>();
            if (cursor != null) {
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                keyValue.setKey(key);
                keyValue.setValue(value);
            }
            return keyValue;
        }, sql, null);
    }

    /**
     * Callback that turns the cursor's current row into one object. Returning null skips the row
     * in queryForList and queryForHashMap. rowNum is the cursor position there but the total row
     * count in queryForObject.
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int rowNum);
    }
}
