/*
 * Feeds pushed room updates for team_1 into GroupInfoUpdateTask and checks the group object, the
 * groups table and the events that are posted. setUp logs alice in and takes team_1 at version 1.
 * apply builds a MucRoomUpdatePresenceMessage with the given version, list version 2 and the
 * changed fields, wraps it in a groupchat message from the room that names the changing member,
 * and runs the task. The cases cover a version already applied, a version that skips ahead, and
 * the next version carrying an owner transfer.
 */
package ak.im.sdk.manager;

import static ak.im.LoggedInFixture.TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.database.DatabaseHelper;
import ak.event.GroupOwnerTransferEvent;
import ak.group.event.ChatMessageEvent;
import ak.group.event.GroupInfoChangedEvent;
import ak.im.LoggedInFixture;
import app.im.module.Group;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

/** Group setting changes pushed by the server, applied to team_1 (version 1 after the login). */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoUpdateTaskTest {
    private Group team;

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        team = LoggedInFixture.joinedGroup("team_1");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /**
     * Runs the update of fields to version, sent in the room by member changedBy; the group list
     * stays at the version the login synced (2).
     */
    private void apply(long version, String changedBy, Akeychat.MucRoomSetPropertiesRequest.Builder fields, String owner) throws Exception {
        Akeychat.MucRoomUpdatePresenceMessage.Builder update = Akeychat.MucRoomUpdatePresenceMessage.newBuilder()
                .setVersioncode(version).setListversioncode(2).setUpdateFields(fields);
        // Only the transfer case passes an owner; with null the field stays unset.
        if (owner != null) update.setOwner(owner);
        Message m = new Message(JidCreate.from("alice@im.test/Android"), Message.Type.groupchat);
        // The resource part of the room address names the member who made the change.
        m.setFrom(JidCreate.from(TEAM + "/" + changedBy));
        new GroupInfoUpdateTask(new MessageListenerManager(LoggedInFixture.service()), update.build(), team, m).execute();
    }

    private static String column(String column) {
        // Reads the first column of team_1's row as text, so numeric columns come back as strings
        // such as "1".
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT " + column + " FROM groups WHERE group_name=?", new String[]{TEAM});
    }

    @Test
    public void updateOfAnAppliedVersionIsIgnored() throws Exception {
        // Version 1 equals the group's current version, so nothing changes and no
        // GroupInfoChangedEvent is posted.
        apply(1, "bob", Akeychat.MucRoomSetPropertiesRequest.newBuilder().setSubject("Old news"), null);
        assertEquals("Team One", team.getNickName());
        assertFalse(LoggedInFixture.events().stream().anyMatch(e -> e instanceof GroupInfoChangedEvent));
    }

    @Test
    public void updateAfterAGapIsShownButNotStored() throws Exception {
        // Version 4 is more than one step past 1: listeners get the new subject through the event,
        // but the group keeps version 1 and the table keeps the old nickname and version.
        apply(4, "bob", Akeychat.MucRoomSetPropertiesRequest.newBuilder().setSubject("Skipped ahead"), null);
        assertEquals("Skipped ahead", LoggedInFixture.awaitEvent(GroupInfoChangedEvent.class, e -> true).group.getNickName());
        assertEquals(1, team.getmVersionCode());
        assertEquals("Team One", column("group_nickname"));
        assertEquals("1", column("ver_code"));
    }

    @Test
    public void ownerTransferAndNewManagersAreAppliedAndStored() throws Exception {
        // Version 2 follows 1 directly, so the owner and managers are applied in memory and
        // stored; bob, from the local part of the owner address, becomes the owner.
        apply(2, "alice", Akeychat.MucRoomSetPropertiesRequest.newBuilder().addMucroomManagers("carol"), "bob@im.test");
        assertEquals("bob", team.getOwner());
        assertEquals("[carol]", team.getmGroupManagerMap().keySet().toString());
        GroupOwnerTransferEvent transfer = LoggedInFixture.awaitEvent(GroupOwnerTransferEvent.class, e -> true);
        assertEquals("alice", transfer.oldOwner);
        assertEquals("bob", transfer.newOwner);
        // The transfer also posts a tips message to the chat.
        LoggedInFixture.awaitEvent(ChatMessageEvent.class, e -> "tips".equals(e.chatMessage.getType()));
        assertEquals("bob", column("group_owner"));
        // Managers are stored as a JSON array of their names.
        assertEquals("[\"carol\"]", column("manager_info"));
        assertEquals("2", column("ver_code"));
        assertTrue(LoggedInFixture.events().stream().anyMatch(e -> e instanceof GroupInfoChangedEvent));
    }
}
