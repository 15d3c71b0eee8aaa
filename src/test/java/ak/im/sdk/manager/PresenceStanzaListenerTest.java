/*
 * Feeds hand-built multi-user-chat presence stanzas straight to a PresenceStanzaListener and
 * checks the group state, database rows and events that result. Each test starts with alice logged
 * in, and the listener is wired to a MessageListenerManager over the fixture's service.
 * roomPresence and removal build the XML the server sends when a member is removed. drainReceiver
 * waits for work the listener queued on the receiver thread, and column reads team_1's stored
 * groups row. One test instead relies on a real second login of alice's own account.
 */
package ak.im.sdk.manager;

import static ak.im.LoggedInFixture.TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.database.DatabaseHelper;
import ak.event.GroupMemberRemovedEvent;
import ak.group.event.ChatMessageEvent;
import ak.group.event.RefreshDesktopSessionsEvent;
import ak.group.event.ToastEvent;
import ak.im.LoggedInFixture;
import app.im.module.Group;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Presences of group members and of alice's other devices, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class PresenceStanzaListenerTest {
    /**
     * A new listener is built for each test, after the login, because it takes the service of the
     * logged-in fixture.
     */
    private PresenceStanzaListener listener;

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        listener = new PresenceStanzaListener(new MessageListenerManager(LoggedInFixture.service()));
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /** A presence of team_1's member nick with the item the server adds. */
    private static Presence roomPresence(String nick, String type, String item) throws Exception {
        // from is the room JID with the nick as resource; the type attribute is left out when type
        // is null, which gives a plain available presence. Parsing with Smack's parser attaches
        // the same extensions a received stanza would carry.
        return PacketParserUtils.parseStanza("<presence xmlns='jabber:client' from='" + TEAM + "/" + nick
                + "' to='alice@im.test/Android'" + (type == null ? "" : " type='" + type + "'")
                + "><x xmlns='http://jabber.org/protocol/muc#user'>" + item + "</x></presence>");
    }

    /**
     * The removal item has affiliation and role none, the removed jid, versioncode 2 and
     * mucroomlistversioncode 3, alice's own resource as actor, and the reason as text. The removal
     * test expects the group version to move from 1 to this versioncode of 2.
     */
    private static String removal(String jid, String reason) {
        return "<item affiliation='none' role='none' jid='" + jid + "' versioncode='2' mucroomlistversioncode='3'>"
                + "<actor jid='alice@im.test/Android'/><reason>" + reason + "</reason></item>";
    }

    /** Waits until the receiver thread ran what was handed to it before. */
    private static void drainReceiver() throws InterruptedException {
        // The latch is released by a task queued behind earlier handlers. The 5-second bound turns
        // a stuck receiver into a failed assertion instead of a hung test.
        CountDownLatch done = new CountDownLatch(1);
        MessageManager.addHandlerIntoRecver(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static String column(String column) {
        // Returns the first column of team_1's row; the removal-of-me test expects null once that
        // row is gone.
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT " + column + " FROM groups WHERE group_name=?", new String[]{TEAM});
    }

    @Test
    public void loginOfAnotherDeviceRefreshesTheDesktopSessions() throws Exception {
        // A second login of alice's own account acts as another device; any
        // RefreshDesktopSessionsEvent satisfies the wait.
        LoggedInFixture.peer("alice");
        LoggedInFixture.awaitEvent(RefreshDesktopSessionsEvent.class, e -> true);
    }

    @Test
    public void removedMemberLeavesTheGroupWithATip() throws Exception {
        Group team = LoggedInFixture.joinedGroup("team_1");
        // Precondition: the joined group starts at version 1, so the 2 asserted later can only
        // come from the removal item.
        assertEquals(1, team.getmVersionCode());
        listener.processStanza(roomPresence("bob", "unavailable", removal("bob@im.test", "kick")));
        GroupMemberRemovedEvent removed = LoggedInFixture.awaitEvent(GroupMemberRemovedEvent.class, e -> true);
        assertEquals("bob", removed.userName);
        assertEquals("team_1", removed.groupSimpleName);
        // The removal is checked in memory (members and managers map), in the version, and in the
        // stored row, where manager_info becomes the empty JSON array.
        assertNull(team.getMemberByName("bob"));
        assertFalse(team.getmGroupManagerMap().containsKey("bob"));
        assertEquals(2, team.getmVersionCode());
        assertFalse(column("members_info").contains("bob"));
        assertEquals("[]", column("manager_info"));
        // The removal must also add a tips message to team_1's session.
        LoggedInFixture.awaitEvent(ChatMessageEvent.class, e -> "tips".equals(e.chatMessage.getType()) && TEAM.equals(e.chatMessage.getWith()));
    }

    @Test
    public void removalOfMeLeavesTheGroup() throws Exception {
        LoggedInFixture.joinedGroup("team_1");
        // The removed jid is alice's own full JID, matching the to address. Here a toast is
        // expected, and the group disappears from both the manager and the database.
        listener.processStanza(roomPresence("alice", "unavailable", removal("alice@im.test/Android", "kick")));
        LoggedInFixture.awaitEvent(ToastEvent.class, e -> true);
        assertNull(GroupManager.getInstance().getGroupBySimpleName("team_1"));
        assertNull(column("group_name"));
    }

    @Test
    public void memberPresenceWithoutGroupVersionIsIgnored() throws Exception {
        Group team = LoggedInFixture.joinedGroup("team_1");
        // This item carries no versioncode attributes, and the test expects it to change nothing.
        listener.processStanza(roomPresence("dave", null, "<item affiliation='member' role='moderator' jid='dave@im.test/peer'/>"));
        // No event is expected, so there is nothing to await; draining the receiver makes the
        // checks below run after any work the listener queued.
        drainReceiver();
        assertNull(team.getMemberByName("dave"));
        assertEquals(1, team.getmVersionCode());
    }
}
