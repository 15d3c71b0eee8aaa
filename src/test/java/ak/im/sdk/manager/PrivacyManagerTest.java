/*
 * Exercises PrivacyManager's switches and settings against a real per-user database, mostly with
 * no server. switchUser repeats the login's steps so a test can move between alice and bob and
 * watch values come back. The steps are: drop the old database, set the username, open that user's
 * database, and point the PrivacyManager singleton at it. stored queries my_private_info directly,
 * and several checks also read the AppConfigManager singleton that values are mirrored into. Only
 * the sync test logs in; the others run offline and expect network calls to fail.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.database.DatabaseHelper;
import ak.group.event.SecurityConfigReloadEvent;
import ak.im.R;
import android.content.Context;
import app.im.module.PrivacyConfig;
import ak.im.LoggedInFixture;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Privacy switches, lock mode and pattern kept in my_private_info of the
 * user's database, as the login sets them up (DatabaseHelper, then PrivacyManager.initDbhelper).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private Context context;
    private PrivacyManager pm;
    /**
     * The same singleton PrivacyManager writes mirrored values into, so the tests can read them
     * from here.
     */
    private final AppConfigManager config = AppConfigManager.getInstance();

    @Before
    public void login() {
        context = RuntimeEnvironment.getApplication();
        switchUser("alice");
    }

    @After
    public void tearDown() {
        // Releases the last user's database; the class has no logout because most tests never log
        // in.
        DatabaseHelper.destroy();
    }

    /** What the login does for a user: a new name, that user's database, the managers pointed at it. */
    private void switchUser(String name) {
        // initDbhelper takes the helper opened just before it, so the order matters: destroy,
        // rename, open, then point the manager at the new database.
        DatabaseHelper.destroy();
        config.setUsername(name);
        DatabaseHelper.initDBHelper(context, "", name, 73);
        pm = PrivacyManager.Companion.getInstance();
        pm.initDbhelper(DatabaseHelper.getDataBaseHelper());
    }

    /**
     * Value of one setting row by type, or null when the row is absent.
     */
    private static String stored(String type) {
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT my_private_info_typevalue FROM my_private_info WHERE my_private_info_type=?", new String[]{type});
    }

    @Test
    public void missingSwitchGetsItsDefaultAndIsStored() {
        // Before the first read there is no row; reading phonesearch returns its default of true
        // and stores a row. autoScanABKey and touch_id both default to false.
        assertFalse(pm.isExitsByName("phonesearch"));
        assertTrue(pm.getPrivacySwitch("phonesearch"));
        assertTrue(pm.isExitsByName("phonesearch"));
        assertFalse(pm.getPrivacySwitch("autoScanABKey"));
        assertFalse(pm.getPrivacySwitch("touch_id"));
        assertEquals("false", stored("touch_id"));
        // a value other than "true"/"false" is replaced by the default
        pm.updatePrivacyToDB("akeyidsearch", "on");
        // akeyidsearch defaults to true, and the read rewrites the stored "on" to "true".
        assertTrue(pm.getPrivacySwitch("akeyidsearch"));
        assertEquals("true", stored("akeyidsearch"));
    }

    @Test
    public void setSwitchThenGetAndMirrorIntoConfig() {
        // Setting a switch writes its row and mirrors known switches into config:
        // sendRecvReadReceipts into the receipt switch, phonesearch into the phone-search flag.
        pm.setPrivacySwitch(false, "sendRecvReadReceipts");
        pm.setPrivacySwitch(false, "phonesearch");
        assertFalse(pm.getPrivacySwitch("sendRecvReadReceipts"));
        assertFalse(config.getPrivacyRecvAndReadSwitch());
        assertFalse(config.getSearchPhoneNum());
        pm.setPrivacySwitch(true, "sendRecvReadReceipts");
        assertTrue(pm.getPrivacySwitch("sendRecvReadReceipts"));
        assertTrue(config.getPrivacyRecvAndReadSwitch());
        // Setting the same switch twice leaves a single row, so the second call updates it in
        // place.
        assertEquals(1, DatabaseHelper.getDataBaseHelper().getCount(
                "SELECT * FROM my_private_info WHERE my_private_info_type='sendRecvReadReceipts'", null));
    }

    @Test
    public void storedSettingsComeBackAtTheNextLogin() {
        // Alice's settings before the switch: showReceiptsLabel off, lock mode 1, a pattern code
        // and a hidden secure-mode switch.
        pm.setPrivacySwitch(false, "showReceiptsLabel");
        pm.setLockMode(1);
        pm.setPatternUnlockCode("14789");
        pm.setSecModeSwitchHidden(true);
        // Bob has nothing stored, so config shows his defaults (lock mode 3, show switch on). This
        // proves alice's values are replaced rather than carried over.
        switchUser("bob");
        assertEquals(3, config.getLockMode());
        assertTrue(config.getPrivacyShowSwitch());
        // Back to alice, whose rows are read into config again.
        switchUser("alice");
        assertFalse(config.getPrivacyShowSwitch());
        assertEquals(1, config.getLockMode());
        assertEquals("14789", config.getPatternUnlockCode());
        assertTrue(config.isSecModeSwitchHide());
    }

    @Test
    public void privacyConfigReadsRowsWithDefaults() {
        // In a fresh database the public switch defaults to true.
        PrivacyConfig p = pm.getPrivacyConfig();
        assertTrue(p.getPublicSwitch());
        pm.setPrivacySwitch(false, "public_switch");
        // Numeric and string settings go through setOtherPrivacy; no_shot_count is also mirrored
        // into config.
        pm.setOtherPrivacy(12L, "no_shot_count");
        pm.setOtherPrivacy("110101", "id_no");
        p = pm.getPrivacyConfig();
        assertFalse(p.getPublicSwitch());
        assertEquals(12L, p.getNoShotCount());
        assertEquals(12L, config.getNoShotCount());
        assertEquals("110101", p.getIdNO());
    }

    /**
     * EventBus 2 delivers to public onEvent methods by name, so registering this object counts
     * every SecurityConfigReloadEvent.
     */
    public static class ReloadListener {
        public int reloads;

        public void onEvent(SecurityConfigReloadEvent event) {
            reloads++;
        }
    }

    @Test
    public void refusedSettingsAreReloadedOrKept() {
        ReloadListener listener = new ReloadListener();
        EventBus.getDefault().register(listener);
        try {
            // The destroy switch defaults to true.
            assertTrue(config.getPrivacyDestroySwitch());
            config.setPrivacyDestroySwitch(false);
            // A refusal with the flag true restores the switch to true and posts one reload. With
            // false, as below, nothing reloads and the local false stays stored under
            // sendDestroyReceipts.
            new SecurityConfigCallback(config, true).onResult(false);
            assertTrue(config.getPrivacyDestroySwitch());
            assertEquals(1, listener.reloads);
            config.setPrivacyDestroySwitch(false);
            new SecurityConfigCallback(config, false).onResult(false);
            assertEquals("false", stored("sendDestroyReceipts"));
            assertEquals(1, listener.reloads);
        } finally {
            // Unregistering in finally stops a failed assertion from leaving the listener on the
            // default bus for later tests.
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void switchPushedToTheServerComesBackWithTheNextSync() throws Exception {
        // The only test here that needs the server, so it logs out itself in finally.
        LoggedInFixture.login("alice", "alice-pass");
        try {
            pm.setPrivacySwitch(false, "sendRecvReadReceipts");
            assertEquals("success", UserManager.getInstance().setMyPropertiesToServer("sendRecvReadReceipts"));
            // A positive version shows the push recorded a sync version for my_private_info.
            assertTrue(Long.parseLong(syncVersion()) > 0);
            // the local copy is lost; the server's comes back with the next full sync
            DatabaseHelper.getDataBaseHelper().deleteAllTableData();
            // With the row gone, the default of true comes back.
            assertTrue(pm.getPrivacySwitch("sendRecvReadReceipts"));
            // After syncAll returns 0, the false pushed earlier is back from the server.
            assertEquals(0, SyncManager.getSingleton().syncAll());
            assertFalse(pm.getPrivacySwitch("sendRecvReadReceipts"));
        } finally {
            LoggedInFixture.logout();
        }
    }

    private static String syncVersion() {
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT sync_ver_code FROM sync_info WHERE sync_type='my_private_info'", null);
    }

    @Test
    public void pushToServerWithoutConnectionFails() {
        UserManager um = UserManager.getInstance();
        pm.setPrivacySwitch(false, "public_switch");
        // With no login there is no connection, so both pushes return net_err_op_failed; an empty
        // key and an unknown name get their own fixed strings instead.
        assertEquals(context.getString(R.string.net_err_op_failed), um.setMyPropertiesToServer("publicSwitch"));
        assertEquals(context.getString(R.string.net_err_op_failed), um.setPrivateProperty("sip_count", 3));
        assertEquals("empty key", um.setMyPropertiesToServer(""));
        assertEquals("unkown", um.setPrivateProperty("bogus", 3));
    }
}
