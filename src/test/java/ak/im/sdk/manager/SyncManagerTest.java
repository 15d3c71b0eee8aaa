package ak.im.sdk.manager;

import static org.junit.Assert.*;

import ak.database.DatabaseHelper;
import ak.im.R;
import org.robolectric.RuntimeEnvironment;
import ak.im.LoggedInFixture;
import app.im.module.User;
import com.asim.protobuf.Akeychat;
import ak.im.utils.AttachmentDownloader;
import android.content.Context;
import com.alibaba.fastjson.JSON;
import java.io.File;
import java.nio.file.Files;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import im.smack.JctCAMissIQ;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sync, private settings, licence, capacity and upload tokens, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private final SyncManager sync = SyncManager.getSingleton();

    @Before
    public void login() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void logout() {
        LoggedInFixture.logout();
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getDataBaseHelper();
    }

    private static String one(String sql, String... args) {
        return db().queryForObject((c, n) -> c.getString(0), sql, args);
    }

    private static long version(String type) {
        String v = one("SELECT sync_ver_code FROM sync_info WHERE sync_type=?", type);
        return v == null ? 0 : Long.parseLong(v);
    }

    // the sync after login stored me, my friends, the assistant, my groups and my
    // private settings, and a second full sync finds nothing wrong.
    @Test
    public void fullSyncAfterLoginFillsTheDatabase() {
        assertEquals("Alice", one("SELECT my_info_nickname FROM my_info WHERE my_info_name=?", "alice"));
        assertEquals("Bob", one("SELECT contact_nickname FROM contacts WHERE contact_name=?", "bob@im.test"));
        assertEquals("Carol", one("SELECT contact_nickname FROM contacts WHERE contact_name=?", "carol@im.test"));
        assertEquals(1, db().getCount("SELECT * FROM akey_assistant", null));
        assertEquals("Team One", one("SELECT group_nickname FROM groups WHERE group_simplename=?", "team_1"));
        assertTrue(version("friends_list") > 0);
        assertTrue(version("groups_list") > 0);
        assertTrue(UserManager.getInstance().isMyFriend("bob", null));
        // alice's stored setting: secure mode does not close by itself
        assertFalse(AppConfigManager.getInstance().isSecurityAutoClose());
        assertEquals(0, sync.syncAll());
    }

    // the next account logged in in the same process gets its data in its own database.
    @Test
    public void nextAccountSyncsIntoItsOwnDatabase() throws Exception {
        LoggedInFixture.login("bob", "bob-pass");
        assertEquals("Alice", one("SELECT contact_nickname FROM contacts WHERE contact_name=?", "alice@im.test"));
        assertTrue(version("friends_list") > 0);
        assertEquals(0, sync.checkAllInfo());
    }

    // the all-info check finds nothing to do after the sync; a friend that differs from the
    // server's, and one missing, are repaired.
    @Test
    public void allInfoCheckRepairsAChangedFriend() {
        assertEquals(0, sync.checkAllInfo());
        assertTrue(LoggedInFixture.logged("SyncManager", "everything is ok"));
        User bob = UserManager.getInstance().getFriend("bob", null);
        bob.setNickName("Someone else");
        UserManager.getInstance().saveOrUpdateUserInDBWithoutWorker(bob);
        db().deleteByField("contacts", "contact_name", "carol@im.test");
        UserManager.getInstance().initLocalFriends();
        assertNull(UserManager.getInstance().getFriend("carol", null));

        // repaired, the check counts as done, so its time is kept
        assertEquals(0, sync.checkAllInfo());
        assertTrue(LoggedInFixture.await(() -> "Bob".equals(one("SELECT contact_nickname FROM contacts WHERE contact_name=?", "bob@im.test"))
                && "Carol".equals(one("SELECT contact_nickname FROM contacts WHERE contact_name=?", "carol@im.test")), 5000));
        assertEquals("Bob", UserManager.getInstance().getFriend("bob", null).getNickName());
    }

    // the login schedules the check half a minute later, once; its time is kept, and the
    // running app checks again once the last check is a day old.
    @Test
    public void checkIsScheduledHalfAMinuteAfterTheLogin() {
        sync.destroy();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        try {
            sync.prepareForSyncCheck();
            sync.prepareForSyncCheck();
            clock.advanceTimeBy(29, TimeUnit.SECONDS);
            assertEquals(0, sync.getLastDataCheckTime());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertTrue(sync.getLastDataCheckTime() > 0);
            assertEquals(1, LoggedInFixture.count("SyncCheckObserver", "all info check result:0"));
            sync.updateCheckTimeIntoDatabase(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
            clock.advanceTimeBy(1, TimeUnit.HOURS);
            assertEquals(2, LoggedInFixture.count("SyncCheckObserver", "all info check result:0"));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    // a version notice fetches the friends only when the server is two or more versions on.
    @Test
    public void versionNoticeFetchesOnlyWhenBehind() {
        long local = version("friends_list");
        db().deleteByField("contacts", "contact_name", "carol@im.test");
        UserManager.getInstance().initLocalFriends();
        db().deleteByField("sync_info", "sync_type", "friends_list");

        assertEquals(0, sync.syncFriendsListInfo(1L));
        assertNull(UserManager.getInstance().getFriend("carol", null));
        assertEquals(0, sync.syncFriendsListInfo(local + 1));
        assertNotNull(UserManager.getInstance().getFriend("carol", null));
        assertEquals(local, version("friends_list"));
    }

    // certificate states are kept by the first part of their DN and stored; a missed
    // certificate is reported to the server.
    @Test
    public void certificateStatesAreKeptAndMissedOnesReported() {
        List<String> reports = new CopyOnWriteArrayList<>();
        List<String> answers = new CopyOnWriteArrayList<>();
        XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        connection.addPacketSendingListener(st -> reports.add(st.getStanzaId()), st -> st instanceof JctCAMissIQ);
        connection.addAsyncStanzaListener(st -> answers.add(st.getStanzaId()), st -> st instanceof IQ && ((IQ) st).getType() == IQ.Type.result);
        Akeychat.JCTCAStatusInfos infos = Akeychat.JCTCAStatusInfos.newBuilder()
                .addInfo(Akeychat.JCTCAStatusInfo.newBuilder().setDn("CN=alice,O=Unit").setStatus(Akeychat.CAStatus.Missed))
                .addInfo(Akeychat.JCTCAStatusInfo.newBuilder().setDn("CN=old,O=Unit").setStatus(Akeychat.CAStatus.Expired))
                .build();
        PrivacyManager pm = PrivacyManager.Companion.getInstance();
        pm.handleJctCA(infos);
        assertEquals(Akeychat.CAStatus.Missed, pm.obatainJctCAStatus("CN=alice,O=Other").getStatus());
        assertEquals(Akeychat.CAStatus.Expired, pm.obatainJctCAStatus("CN=old").getStatus());
        assertNull(pm.obatainJctCAStatus("CN=bob,O=Unit"));
        assertEquals(infos.toByteString(), pm.getPrivacyConfig().getJctcaStatusInfos().toByteString());
        // the server answered the one report
        assertTrue(LoggedInFixture.await(() -> reports.size() == 1 && answers.contains(reports.get(0)), 5000));
    }

    // the licence query is refused by a server without a licence: licensed features stay off.
    @Test
    public void refusedLicenceLeavesLicensedFeaturesOff() {
        // the query made after the sync is answered with an error, which reaches the observer's
        // error path and leaves no licence
        assertTrue(LoggedInFixture.await(() -> LoggedInFixture.logged("ActivityUtils", "service-unavailable"), 5000));
        assertFalse(LoggedInFixture.logged("ActivityUtils", "NullPointerException"));
        assertNull(AppConfigManager.getInstance().licenseInfo);
        assertFalse(AppConfigManager.getInstance().isWorkspaceOpen());
        assertFalse(AppConfigManager.getInstance().isSupportNews());
    }

    // the space is queried; an upload token is granted and takes a file; a stamp
    // stored there is downloaded by the signature check; without a session there is no answer.
    @Test
    public void uploadTokenTakesAFileThatTheStampCheckDownloads() throws Exception {
        Map.Entry<Long, Long> capacity = sync.queryAkeyCloudCapacity(null);
        assertEquals(0L, (long) capacity.getKey());
        assertEquals(104857600L, (long) capacity.getValue());

        Akeychat.GetSeaweedfsUploadTokenResponse token = TokenManager.getSingleton()
                .getSeaweedUploadTokenFromServer("note.txt", 5, Akeychat.ChatType.SingleChat);
        RequestBody file = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "note.txt", RequestBody.create(MediaType.parse("text/plain"), "hello")).build();
        String key;
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(token.getUploadUrl())
                .header("X-Upload-Token", token.getUploadToken()).post(file).build()).execute()) {
            key = JSON.parseObject(r.body().string()).getString("key");
        }

        PrivacyManager.Companion.getInstance().updateSignatureInfo(true, Akeychat.SignatureInfos.newBuilder()
                .addSignatureInfo(Akeychat.SignatureInfo.newBuilder().setKey(key).setName("stamp")).build());
        Context ctx = RuntimeEnvironment.getApplication();
        PrivacyManager.Companion.getInstance().checkSignatureData(ctx);
        assertEquals("hello", new String(Files.readAllBytes(new File(AttachmentDownloader.getStampPath(ctx, key)).toPath()), "UTF-8"));

        LoggedInFixture.endSession();
        assertNull(sync.queryAkeyCloudCapacity(null));
    }
}
