package ak.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ak.im.sdk.manager.AppConfigManager;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The per-user database, opened and upgraded as the login does, and its data access.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * The sixteen tables a database at version 73 holds; the create and upgrade tests compare
     * against this list.
     */
    private static final String[] TABLES = {"im_msg_his", "contacts", "groups", "strangers", "sync_info",
            "my_info", "akey_assistant", "my_private_info", "msg_session", "simple_data", "broadcast_msg",
            "channels", "topics", "bots", "download_record", "servers"};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the helper singleton so no test starts with a database left open by another.
        DatabaseHelper.destroy();
    }

    @After
    public void tearDown() {
        DatabaseHelper.destroy();
    }

    private DatabaseHelper open(String db, int version) {
        DatabaseHelper.destroy();
        // The database file takes its name from db, as the hand-built file of the version 47 test
        // shows; the second argument is the same for every test.
        DatabaseHelper.initDBHelper(context, "olduser", db, version);
        return DatabaseHelper.getDataBaseHelper();
    }

    private static ContentValues row(String... kv) {
        ContentValues cv = new ContentValues();
        // Reads the arguments as name, value pairs: row("a", "1", "b", "2") gives a=1 and b=2, and
        // an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) cv.put(kv[i], kv[i + 1]);
        return cv;
    }

    private static List<String> columns(DatabaseHelper h, String table) {
        return h.queryForList((c, n) -> c.getString(1), "PRAGMA table_info(" + table + ")", null);
    }

    @Test
    public void openAtVersion73CreatesTheSixteenTables() {
        DatabaseHelper h = open("user_a", 73);
        // Leaves out SQLite's internal tables and the android_metadata table that Android adds, so
        // only the app's tables are counted.
        List<String> names = h.queryForList((c, n) -> c.getString(0),
                "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
        assertEquals(TABLES.length, names.size());
        assertTrue(names.containsAll(Arrays.asList(TABLES)));
        assertEquals(73, h.getWritableDatabase().getVersion());
        assertTrue(columns(h, "contacts").contains("jct_address"));
    }

    @Test
    public void invalidNameOrVersionIsIgnored() {
        DatabaseHelper h = open("user_a", 73);
        // An empty name or version 0 leaves the current helper in place; only a valid name and
        // version replace it.
        DatabaseHelper.initDBHelper(context, "x", "", 73);
        DatabaseHelper.initDBHelper(context, "x", "user_b", 0);
        assertSame(h, DatabaseHelper.getDataBaseHelper());
        DatabaseHelper.initDBHelper(context, "x", "user_b", 73);
        assertFalse(h == DatabaseHelper.getDataBaseHelper());
    }

    @Test
    public void upgradeFromBefore73AddsColumnsAndWipesAllButMyInfo() {
        DatabaseHelper old = open("user_up", 72);
        // Removing the column makes the table lack what version 73 adds, so the reopen below must
        // add it back.
        old.execSQL("ALTER TABLE contacts DROP COLUMN jct_address");
        assertFalse(columns(old, "contacts").contains("jct_address"));
        old.insert("contacts", row("contact_name", "bob"));
        old.insert("my_info", row("my_info_name", "me"));
        old.insert("im_msg_his", row("unique_id", "m1", "with", "g1"));

        // Reopening at 73 runs the upgrade from 72: contacts and messages are emptied while
        // my_info keeps its row.
        DatabaseHelper h = open("user_up", 73);
        assertEquals(72, h.getOlderVersion());
        assertTrue(columns(h, "contacts").contains("jct_address"));
        assertEquals(0, h.getCount("SELECT * FROM contacts", null));
        assertEquals(0, h.getCount("SELECT * FROM im_msg_his", null));
        assertEquals(1, h.getCount("SELECT * FROM my_info", null));
    }

    @Test
    public void upgradeFromBefore48RebuildsTheContactTables() {
        // Builds a version 47 file by hand with only three minimal tables, closed so that the
        // helper opens and upgrades it.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("user_47"), null);
        old.execSQL("CREATE TABLE im_msg_his(_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_id NVARCHAR UNIQUE, status NVARCHAR)");
        old.execSQL("CREATE TABLE akey_assistant(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_name TEXT)");
        old.setVersion(47);
        old.close();

        DatabaseHelper h = open("user_47", 73);
        assertEquals(47, h.getOlderVersion());
        assertTrue(columns(h, "im_msg_his").containsAll(Arrays.asList("enc_ver", "e2e_head", "mimo_type")));
        assertTrue(columns(h, "akey_assistant").contains("stick"));
        assertTrue(columns(h, "contacts").containsAll(Arrays.asList("contact_nickname", "jct_address")));
        // String.join makes the IN list 'im_msg_his','contacts' and so on, so the count is sixteen
        // only if every table now exists.
        assertEquals(TABLES.length, h.getCount("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('"
                + String.join("','", TABLES) + "')", null));
    }

    @Test
    public void withoutInitTheCurrentUsersDatabaseOpens() {
        // With no init call, getDataBaseHelper opens the database named after the current
        // username; with an empty username it returns null.
        AppConfigManager.getInstance().setUsername("carol");
        DatabaseHelper h = DatabaseHelper.getDataBaseHelper();
        assertEquals(73, h.getWritableDatabase().getVersion());
        assertTrue(ak.common.AppContext.get().getDatabasePath("carol").exists());
        DatabaseHelper.destroy();
        AppConfigManager.getInstance().setUsername("");
        assertNull(DatabaseHelper.getDataBaseHelper());
    }

    @Test
    public void upgradeFrom73OnAndDowngradeKeepData() {
        DatabaseHelper h = open("user_keep", 73);
        h.insert("contacts", row("contact_name", "bob"));
        // From 73 on, neither the upgrade to 74 nor the downgrade back to 73 drops the row.
        h = open("user_keep", 74);
        assertEquals(73, h.getOlderVersion());
        assertEquals(1, h.getCount("SELECT * FROM contacts", null));
        h = open("user_keep", 73);
        assertEquals(1, h.getCount("SELECT * FROM contacts", null));
    }

    @Test
    public void insertQueryUpdateDelete() {
        DatabaseHelper h = open("user_crud", 73);
        long id = h.insert("contacts", row("contact_name", "bob", "contact_nickname", "Bob"));
        assertTrue(id > 0);
        // UNIQUE contact_name: the duplicate is ignored
        assertEquals(-1, h.insert("contacts", row("contact_name", "bob")));
        // The list form returns one id per row in input order, with -1 for each row that was not
        // inserted.
        long[] ids = h.insert("contacts", Arrays.asList(row("contact_name", "amy"), row("contact_name", "bob")));
        assertTrue(ids[0] > 0);
        assertEquals(-1, ids[1]);
        assertTrue(h.isExistsByField("contacts", "contact_name", "amy"));
        assertTrue(h.isExistsByFields("contacts", new String[]{"contact_name", "contact_nickname"}, new String[]{"bob", "Bob"}));

        String sql = "SELECT * FROM contacts WHERE contact_name=?";
        DatabaseHelper.RowMapper<String> nick = (c, n) -> c.getString(c.getColumnIndex("contact_nickname"));
        assertEquals("Bob", h.queryForObject(nick, sql, new String[]{"bob"}));
        // No matching row gives null, not an exception.
        assertNull(h.queryForObject(nick, sql, new String[]{"nobody"}));

        assertEquals(1, h.update("contacts", row("contact_nickname", "Bobby"), "contact_name=?", new String[]{"bob"}));
        assertEquals(1, h.updateById("contacts", String.valueOf(id), row("contact_remark", "r")));
        // Keys the map by each row's contact_name value, with the mapped nickname as the value.
        HashMap<String, String> byName = h.queryForHashMap(nick, "SELECT * FROM contacts", null, "contact_name");
        assertEquals("Bobby", byName.get("bob"));
        // amy has no nickname: a row mapped to null is left out
        assertFalse(byName.containsKey("amy"));

        assertEquals(1, h.deleteByField("contacts", "contact_name", "amy"));
        assertEquals(1, h.deleteById("contacts", String.valueOf(id)));
        assertEquals(0, h.getCount("SELECT * FROM contacts", null));

        h.insert("simple_data", row("key", "k1", "value", "v1"));
        // querySimpleData maps rows to objects whose getValue gives the value column.
        assertEquals("v1", h.querySimpleData("SELECT * FROM simple_data").get(0).getValue());
    }

    @Test
    public void errorsGiveTheirFailureValues() {
        DatabaseHelper h = open("user_err", 73);
        // Every failing call returns a plain value instead of throwing: -1 for insert and update,
        // 0 for updateById, deleteByField and getCount, false for the existence check and null for
        // a list query.
        assertEquals(-1, h.insert("no_table", row("a", "b")));
        assertEquals(-1, h.insert("contacts", (ContentValues) null));
        assertEquals(-1, h.update("no_table", row("a", "b"), null, null));
        assertEquals(0, h.updateById("no_table", "1", row("a", "b")));
        assertEquals(0, h.deleteByField("no_table", "a", "b"));
        assertFalse(h.isExistsByField("no_table", "a", "b"));
        assertNull(h.queryForList((c, n) -> "", "SELECT * FROM no_table", null));
        assertEquals(0, h.getCount("SELECT * FROM no_table", null));
    }

    @Test
    public void deleteAllTableDataKeepsMyInfo() {
        DatabaseHelper h = open("user_wipe", 73);
        h.insert("my_info", row("my_info_name", "me"));
        h.insert("servers", row("server_id", "s1"));
        h.insert("bots", row("inner_id", "b"));
        // Empties every table but my_info, the same rule the upgrade from before 73 follows.
        h.deleteAllTableData();
        assertEquals(1, h.getCount("SELECT * FROM my_info", null));
        assertEquals(0, h.getCount("SELECT * FROM servers", null));
        assertEquals(0, h.getCount("SELECT * FROM bots", null));
    }

    @Test
    public void hideMessageHidesOnlyTheMembersMessagesInThatGroup() {
        DatabaseHelper h = open("user_hide", 73);
        h.insert("im_msg_his", row("unique_id", "1", "with", "g1", "src", "bob", "status", "ok"));
        h.insert("im_msg_his", row("unique_id", "2", "with", "g1", "src", "amy", "status", "ok"));
        h.insert("im_msg_his", row("unique_id", "3", "with", "g2", "src", "bob", "status", "ok"));
        HashMap<String, ArrayList<String>> members = new HashMap<>();
        // The map goes from group id to the members whose messages are hidden; bob's message in g2
        // stays visible.
        members.put("g1", new ArrayList<>(Arrays.asList("bob")));
        h.hideMessage(members);
        // Sorting by unique_id puts the rows in insert order 1, 2, 3 for the comparison.
        List<String> status = h.queryForList((c, n) -> c.getString(0), "SELECT status FROM im_msg_his ORDER BY unique_id", null);
        assertArrayEquals(new String[]{"hide", "ok", "ok"}, status.toArray());
    }
}
