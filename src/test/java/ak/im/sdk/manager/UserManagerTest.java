/*
 * Exercises UserManager against a real login made before each test and ended after it. It covers
 * friend, assistant and self records reloaded from the synced database, a phone book served by a
 * fake contacts provider, the department tree, stranger lookups and storage, a friend's profile
 * event, the automatic friend request, friend deletion, chat pinning, presence by login,
 * public-info updates and one-to-one message rules. Several tests end the session partway to check
 * the failing path. Results that arrive through the server are polled with LoggedInFixture.await
 * instead of being asserted at once, and stored rows are checked with raw SQL.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.*;

import ak.database.DatabaseHelper;
import ak.group.event.UserInfoChangedEvent;
import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.utils.ActivityUtils;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import app.im.module.OrganizationInfo;
import app.im.module.User;
import com.asim.protobuf.Akeychat;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends, strangers, organisation, presence and my public info, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * Shared singleton, so this class does not reset its in-memory state between tests; only the
     * fixture's login and logout run around each one.
     */
    private final UserManager um = UserManager.getInstance();

    /**
     * Runs before every test, so each starts logged in as alice; tests that call endSession still
     * get the logout afterwards.
     */
    @Before
    public void login() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void logout() {
        LoggedInFixture.logout();
    }

    /**
     * Runs the query and returns column 0 of the matched row as a string; the deletion test
     * expects null when no row matches.
     */
    private static String one(String sql, String... args) {
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0), sql, args);
    }

    /**
     * Formats an app string resource with arguments, so expected texts come from the same
     * resources the code under test uses.
     */
    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    // friends, the assistant and me are read back from the database the sync filled.
    @Test
    public void friendsAndMeAreLoadedFromTheDatabase() {
        // Emptying the in-memory list first means the lookups below can only pass if
        // initLocalFriends reads the records back from the database.
        um.getFriendList().clear();
        um.initLocalFriends();
        assertEquals("Bob", um.getFriend("bob", null).getNickName());
        assertEquals("Carol", um.getFriend("carol", null).getNickName());
        assertNotNull(um.getFriend("customerservice", null));
        assertEquals("Alice", um.getLocalUserMe("alice").getNickName());
    }

    // the phone book becomes a number -> name map without dashes, spaces or +86.
    @Test
    public void phoneBookNumbersAreNormalised() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registers PhoneBook under the contacts authority, so initPhoneContacts queries it and
        // not a real contacts store.
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        um.initPhoneContacts();
        Map<String, String> book = um.getPhoneContacters();
        // '+86 138-0000-0009' loses its prefix, spaces and dashes to become 13800000009; '010 1234
        // 5678' only loses its spaces to become 01012345678.
        assertEquals("Mum", book.get("13800000009"));
        assertEquals("Office", book.get("01012345678"));
        // Two entries, not three: the row whose number is a single space is expected to be left
        // out.
        assertEquals(2, book.size());
    }

    /**
     * Fake contacts provider: every query gets the same three rows, and every write method does
     * nothing.
     */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row supplies a name then a
            // number, so the query must ask for exactly two columns in that order.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Mum", "+86 138-0000-0009"});
            c.addRow(new Object[]{"Office", "010 1234 5678"});
            c.addRow(new Object[]{"Nobody", " "});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // a department lists its sub-departments, and its users when asked.
    @Test
    public void organisationTreeListsDepartmentsAndUsers() {
        List<String> names = new ArrayList<>();
        // blockingFirst waits for the first page of up to 20 items from offset 0; the items of
        // department 1 are read as OrganizationInfo, those of department 11 as User.
        for (Object o : um.queryDepartment(1, 0, 20, true).blockingFirst().items) {
            names.add(((OrganizationInfo) o).name);
        }
        // Sorting before comparing makes the check independent of the order the server returns.
        Collections.sort(names);
        assertEquals(List.of("Development", "Finance"), names);
        names.clear();
        for (Object o : um.queryDepartment(11, 0, 20, true).blockingFirst().items) {
            names.add(((User) o).getName());
        }
        Collections.sort(names);
        assertEquals(List.of("alice", "bob"), names);

        // With the session ended, the same query must fail with a RuntimeException out of
        // blockingFirst instead of returning a page.
        LoggedInFixture.endSession();
        try {
            um.queryDepartment(11, 0, 20, true).blockingFirst();
            fail("a department came without a connection");
        } catch (RuntimeException expected) {
            // the send fails
        }
    }

    // a stranger is found by JID, by account ID and in a batch of names.
    @Test
    public void strangerIsLookedUpAndKept() {
        // The lookup returns a map, and only its first value is read, so exactly one match is
        // expected.
        Map<String, User> found = um.getStrangerFromServer("dave@im.test", null);
        assertEquals("Dave", found.values().iterator().next().getNickName());
        // saved again with a change, the stranger's row takes it
        User dave = found.values().iterator().next();
        // The first call stores dave; the second, after the nickname change, must overwrite the
        // stored nickname, which the query below checks.
        um.addOneStrangerOrUpdateInDB(dave);
        dave.setNickName("Dave B");
        um.addOneStrangerOrUpdateInDB(dave);
        assertEquals("Dave B", one("SELECT stg_nick_name FROM strangers WHERE stg_name=?", "dave@im.test"));
        // Looks up by account ID and expects the plain user name back.
        assertEquals("dave", um.queryUserFromServer("dave04").getName());
        assertEquals("Dave", um.queryStrangerUser(List.of("dave@im.test")).blockingFirst().get(0).getNickName());
        // Being looked up and stored as a stranger does not make dave a friend.
        assertFalse(um.isMyFriend("dave", null));

        LoggedInFixture.endSession();
        // Without a session the lookup is expected to give null instead of throwing.
        assertNull(um.getStrangerFromServer("carol@im.test", null));
    }

    // a friend's unit profile is fetched, applied and announced.
    @Test
    public void friendsUnitProfileIsAppliedAndAnnounced() {
        // Thread-safe list because the event may be delivered on another thread while the test
        // polls it.
        List<UserInfoChangedEvent> events = new CopyOnWriteArrayList<>();
        InfoListener listener = new InfoListener(events);
        EventBus.getDefault().register(listener);
        try {
            um.doQueryJctUser("bob");
            // Polls for up to 5000 ms; unregistering in finally stops this listener from
            // collecting events in later tests even when the wait fails.
            assertTrue(LoggedInFixture.await(() -> !events.isEmpty(), 5000));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Read only after the event arrived, so the fetched ID is expected to be on the friend
        // record by then.
        assertEquals("jct-1002", um.getFriend("bob", null).getJctId());
    }

    /**
     * Public, with a public onEvent taking one argument, because greenrobot EventBus finds
     * subscriber methods by reflection on that name.
     */
    public static class InfoListener {
        private final List<UserInfoChangedEvent> events;

        InfoListener(List<UserInfoChangedEvent> events) {
            this.events = events;
        }

        public void onEvent(UserInfoChangedEvent e) {
            events.add(e);
        }
    }

    // the automatic friend request goes out once online and reaches the person asked for.
    @Test
    public void automaticFriendRequestReachesTheTarget() throws Exception {
        // A separate connection logged in as dave, so whatever is sent to him can be observed.
        XMPPTCPConnection dave = LoggedInFixture.peer("dave", "dave-pass", "m1");
        List<Message> received = new CopyOnWriteArrayList<>();
        // Only Message stanzas pass the filter, so the cast in the listener cannot fail.
        dave.addAsyncStanzaListener(s -> received.add((Message) s), s -> s instanceof Message);
        // One-element array, so the anonymous observer can write the outcome that the outer code
        // polls.
        String[] result = new String[1];
        try {
            // Static hook that receives the outcome; clearAutoAddFriendRequest is expected to null
            // it again, as the last assertion checks.
            ActivityUtils.autoAddFriendObserver = new ActivityUtils.AutoAddFriendObserver() {
                @Override
                public void onNext(String s) {
                    result[0] = s;
                }

                @Override
                public void onError(Throwable e) {
                    result[0] = e.toString();
                }
            };
            um.requestAutoAddFriend("dave04", null, "akeyid");
            um.checkRequestAddFriend();
            // Waits up to 10 s for the observer, which must report exactly 'success', then up to 5
            // s for dave to get a message whose XML contains friend_request.
            assertTrue(LoggedInFixture.await(() -> result[0] != null, 10000));
            assertEquals("success", result[0]);
            assertTrue(LoggedInFixture.await(() -> received.stream().anyMatch(m -> m.toXML().toString()
                    .contains("friend_request")), 5000));
        } finally {
            // Runs even when an assertion fails, so the static observer and any pending request do
            // not reach other tests, and dave's connection is closed.
            um.clearAutoAddFriendRequest();
            dave.disconnect();
        }
        assertNull(ActivityUtils.autoAddFriendObserver);
    }

    // a deleted friend is kept as a stranger, leaves contacts and the roster.
    @Test
    public void deletedFriendBecomesAStranger() {
        um.safeDeleteAFriend(um.getFriend("bob", null));
        // Deletion completes asynchronously, so one poll waits for all three at once: no contacts
        // row, no roster entry for the bare JID, and a strangers row that kept the nickname Bob.
        assertTrue(LoggedInFixture.await(() -> one("SELECT contact_name FROM contacts WHERE contact_name=?", "bob@im.test") == null
                && XmppSessionManager.getInstance().getRoster().getEntry(UserManager.getBareJid("bob@im.test")) == null
                && "Bob".equals(one("SELECT stg_nick_name FROM strangers WHERE stg_name=?", "bob@im.test")), 5000));
        assertFalse(um.isMyFriend("bob", null));
    }

    // only a friend's chat can be pinned; the pin time is stored.
    @Test
    public void onlyFriendsChatsArePinned() {
        // blockingFirst waits for the pin to be written before the stick column is read back.
        um.stickFriendSessionWithRx("bob@im.test", 1234L).blockingFirst();
        assertEquals("1234", one("SELECT stick FROM contacts WHERE contact_name=?", "bob@im.test"));
        // dave is not a friend, so the same call emits -1.
        assertEquals(-1, (int) um.stickFriendSessionWithRx("dave@im.test", 1234L).blockingFirst());
    }

    // a friend's desktop and phone logins are told apart; logging out makes him offline.
    @Test
    public void presenceTellsDesktopFromPhone() throws Exception {
        // Logged in with 'desktop.pc' as the third argument, bob is expected to show as desktop
        // online.
        XMPPTCPConnection desk = LoggedInFixture.peer("bob", "bob-pass", "desktop.pc");
        assertTrue(LoggedInFixture.await(() -> str(R.string.desktop_online).equals(um.getAvailablePlatform("bob@im.test")), 5000));
        assertTrue(um.isDesktopOnLine("bob@im.test"));
        // The phone login comes up before the desktop one is closed, so bob is never offline in
        // between and the next wait sees the switch straight to phone online.
        XMPPTCPConnection phone = LoggedInFixture.peer("bob", "bob-pass", "m1");
        desk.disconnect();
        assertTrue(LoggedInFixture.await(() -> str(R.string.phone_online).equals(um.getAvailablePlatform("bob@im.test")), 5000));
        phone.disconnect();
        assertTrue(LoggedInFixture.await(() -> str(R.string.offline).equals(um.getAvailablePlatform("bob@im.test")), 5000));
    }

    // my nickname change is kept by the server (a fresh sync gets it back); the Rx form
    // refuses avatar and nickname changes.
    @Test
    public void myPublicInfoChangeIsKeptByTheServer() {
        User me = new User();
        me.setName("alice");
        me.setJID("alice@im.test");
        me.setNickName("Alice B");
        me.setGender(Akeychat.Sex.Female.toString());
        // A return code of 0 is treated as success here and below.
        Akeychat.UserPublicSetResponse r = um.updateUserPublicInfo(me, 4, null);
        assertEquals(0, r.getResult().getReturnCode());

        // Deleting the my_public_info sync record makes syncAll fetch my public info again, so the
        // nickname checked next has to come back from the server.
        DatabaseHelper.getDataBaseHelper().deleteByField("sync_info", "sync_type", "my_public_info");
        SyncManager.getSingleton().syncAll();
        assertEquals("Alice B", um.getUserMe().getNickName());
        assertEquals("Alice B", one("SELECT my_info_nickname FROM my_info WHERE my_info_name=?", "alice"));

        // A single-key map; the key 3 change is accepted, while the key 4 change below is refused.
        Map<Integer, Object> region = Collections.singletonMap(3, "Tianjin");
        assertEquals(0, um.updateUserPublicInfoWithRX(region).blockingFirst().getResult().getReturnCode());
        try {
            // The refusal is thrown by the call itself, since blockingFirst is never reached on
            // this line.
            um.updateUserPublicInfoWithRX(Collections.singletonMap(4, "x"));
            fail("nickname accepted by the Rx form");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("nickname"));
        }
    }

    // what a one-to-one message may carry, to the assistant and to others.
    @Test
    public void singleMessageRules() {
        // The value checkSendSingleMessage returns when a message is allowed; any other value is
        // the refusal text.
        String ok = "C-S-M-P";
        assertEquals(ok, UserManager.checkSendSingleMessage("customerservice", "image", null, null));
        assertEquals(str(R.string.file_not_support_in_session, "Assistant"),
                UserManager.checkSendSingleMessage("customerservice", "file", null, null));
        assertEquals(str(R.string.send_message_customerservice, "Assistant"),
                UserManager.checkSendSingleMessage("customerservice", "text", "burn_after_read", null));

        // The security mode is global state: with it off, a text to a friend is refused, and it is
        // switched back on before the remaining cases.
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
        assertEquals(str(R.string.no_sec_mode_forbidden_send_msg), UserManager.checkSendSingleMessage("bob", "text", null, null));
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_ON);
        assertEquals(ok, UserManager.checkSendSingleMessage("bob", "text", "burn_after_read", null));
        // alice is the logged-in user; burn-after-read to her is refused with the cloud name in
        // the message.
        assertEquals(str(R.string.burn_not_support_in_session, str(R.string.ak_cloud)),
                UserManager.checkSendSingleMessage("alice", "text", "burn_after_read", null));
        // The fourth argument names a server other than im.test; sending articles there is
        // refused.
        assertEquals(str(R.string.forward_article_to_connected_server_is_not_support),
                UserManager.checkSendSingleMessage("eve", "articles", null, "eve@partner.test"));
    }
}
