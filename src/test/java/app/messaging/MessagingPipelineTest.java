/*
 * Runs the logged-in app as alice and checks what it does with stanzas other clients send and with
 * requests it makes of the server. Plain Smack connections opened by the fixture for bob, dave or
 * a second alice device send chat, group chat, IQ and presence stanzas; the test then waits on
 * stored messages, posted events, group state or database rows. Each test logs in in setUp and out
 * in tearDown, and waits carry timeouts because the app processes stanzas off the test thread.
 */
package app.messaging;

import static ak.im.LoggedInFixture.ALICE;
import static ak.im.LoggedInFixture.BOB;
import static ak.im.LoggedInFixture.TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.database.DatabaseHelper;
import ak.group.event.ChatMessageEvent;
import ak.group.event.GroupInfoChangedEvent;
import ak.group.event.MucRoomNotificationEvent;
import ak.group.event.ToastEvent;
import ak.group.event.VoteDeleteEvent;
import ak.im.LoggedInFixture;
import ak.im.remotedestroy.RemoteDestroyHelper;
import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.ui.activity.CipherDestroyWaittingActivity;
import app.comm.Base64Util;
import app.im.module.ChatMessage;
import app.im.module.Group;

import android.content.Intent;

import com.asim.protobuf.Akeychat;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messaging jobs of the logged-in app (alice) against the server replacement: what reaches it
 * over its connection from other clients (plain Smack, as bob, dave or alice's other device) and
 * what it asks of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingPipelineTest {

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    @Test
    public void plainMessageIsStoredCountedAndAnnounced() throws Exception {
        // The third argument of message is null for plain text and a message kind, such as "file",
        // elsewhere.
        Message m = LoggedInFixture.message(ALICE, Message.Type.chat, null, "hello alice");
        LoggedInFixture.peer("bob").sendStanza(m);
        // awaitReceived returns the app's received message; the stored copy is then read back by
        // the same stanza id.
        ChatMessage received = LoggedInFixture.awaitReceived(m.getStanzaId());
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        assertEquals("hello alice", stored.getContent());
        assertEquals("text", stored.getType());
        assertEquals(BOB, stored.getWith());
        assertEquals("recv_message", stored.getDir());
        // The first received message gets sequence number 1 and raises the unread total to 1.
        assertEquals(1, received.getmSeqNO());
        assertEquals(1, AKSessionManager.getInstance().getTotalUnread());
    }

    @Test
    public void fileMessageIsStoredAndCountedOnce() throws Exception {
        Message m = LoggedInFixture.message(ALICE, Message.Type.chat, "file", "{\"name\":\"a.txt\",\"size\":3}");
        LoggedInFixture.peer("bob").sendStanza(m);
        LoggedInFixture.awaitReceived(m.getStanzaId());
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        assertEquals("file", stored.getType());
        assertEquals("single", stored.getChatType());
        // Unread is 1, not 2, so the file message is counted only once.
        assertEquals(1, AKSessionManager.getInstance().getTotalUnread());
    }

    @Test
    public void groupScreenshotNoticeIsStoredAsReadTip() throws Exception {
        // Alice is in the group before bob enters, so the app receives the room's messages.
        LoggedInFixture.joinedGroup("team_1");
        MultiUserChat muc = LoggedInFixture.enterRoom(LoggedInFixture.peer("bob"), "team_1");
        Message m = LoggedInFixture.message(TEAM, Message.Type.groupchat, "screen_shot", "bob took a screenshot");
        muc.sendMessage(m);
        LoggedInFixture.awaitReceived(m.getStanzaId());
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        // A screenshot notice is stored as an already-read tip from bob in the group, so unread
        // stays 0.
        assertEquals("tips", stored.getType());
        assertEquals("read", stored.getReadStatus());
        assertEquals(TEAM, stored.getWith());
        assertEquals(BOB, stored.getFrom());
        assertEquals(0, AKSessionManager.getInstance().getTotalUnread());
    }

    @Test
    public void hideAllCipherOrderOpensTheWaitingScreen() throws Exception {
        Message m = LoggedInFixture.message(ALICE, Message.Type.chat, "hide_all_cipher_messages", "1700000000000");
        // Sent from alice's own other device, with the body as the hide time.
        LoggedInFixture.peer("alice").sendStanza(m);
        Intent[] opened = new Intent[1];
        // Each poll drains every started activity and keeps the one for the waiting screen, so
        // other started activities do not hide it.
        assertTrue(LoggedInFixture.await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && CipherDestroyWaittingActivity.class.getName().equals(i.getComponent().getClassName())) {
                    opened[0] = i;
                }
            }
            return opened[0] != null;
        }, 8000));
        // The body's time and the stanza id are passed on as extras.
        assertEquals("1700000000000", opened[0].getStringExtra("hideAll_CipherMessages_time"));
        assertEquals(m.getStanzaId(), opened[0].getStringExtra("message_id"));
        // Started from the application context, where Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rejoinAllGroupsEntersTheirRoomsAgain() throws Exception {
        Group team = LoggedInFixture.joinedGroup("team_1");
        // Marks the group as left so the handler must enter its room again for isJoined to turn
        // true.
        team.setJoined(false);
        new ReJoinAllGroupHandler().execute();
        assertTrue(LoggedInFixture.await(team::isJoined, 8000));
        // in the room again: a member's message reaches the app
        MultiUserChat muc = LoggedInFixture.enterRoom(LoggedInFixture.peer("bob"), "team_1");
        Message m = LoggedInFixture.message(TEAM, Message.Type.groupchat, null, "welcome back");
        muc.sendMessage(m);
        assertEquals("welcome back", LoggedInFixture.awaitReceived(m.getStanzaId()).getContent());
    }

    @Test
    public void groupSettingsChangeFromTheRoomIsApplied() throws Exception {
        Group team = LoggedInFixture.joinedGroup("team_1");
        long version = team.getmVersionCode();
        MultiUserChat muc = LoggedInFixture.enterRoom(LoggedInFixture.peer("bob"), "team_1");
        // A protobuf room update with the next version code, a new subject and news; its bytes
        // travel Base64-encoded as the body of a muc_room_update message.
        Akeychat.MucRoomUpdatePresenceMessage update = Akeychat.MucRoomUpdatePresenceMessage.newBuilder()
                .setVersioncode(version + 1).setListversioncode(1)
                .setUpdateFields(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setSubject("Team Renamed").setNews("No meeting"))
                .build();
        Message m = LoggedInFixture.message(TEAM, Message.Type.groupchat, "muc_room_update", Base64Util.encodeBytes(update.toByteArray()));
        muc.sendMessage(m);
        // Waits for the group change to be applied before checking memory and the database.
        LoggedInFixture.awaitEvent(GroupInfoChangedEvent.class, e -> true);
        assertEquals("Team Renamed", team.getNickName());
        assertEquals(version + 1, team.getmVersionCode());
        // queryForObject maps the row with a callback reading column 0, the stored news.
        String stored = DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT group_news FROM groups WHERE group_name=?", new String[]{TEAM});
        assertEquals("No meeting", stored);
    }

    @Test
    public void acceptedJoinRequestAddsTheMemberWithATip() throws Exception {
        Group team = LoggedInFixture.joinedGroup("team_1");
        long version = team.getmVersionCode();
        XMPPTCPConnection dave = LoggedInFixture.peer("dave");
        // An anonymous IQ whose child is mucroomjoinrequest with the room name and a reason, sent
        // by dave to the server domain.
        IQ request = new IQ("mucroomjoinrequest", "http://messenger.example/protocol/xmpp/iq/mucroomjoinrequest") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket();
                xml.element("mucroom", "team_1").element("reason", "let me in");
                return xml;
            }
        };
        request.setType(IQ.Type.set);
        request.setTo(JidCreate.from("im.test"));
        // Throws if the server answers with an error or no result arrives.
        dave.createStanzaCollectorAndSend(request).nextResultOrThrow();
        // The app surfaces the request as a chat message carrying a notification bean; posting
        // "allow" for it approves dave.
        ChatMessage notice = LoggedInFixture.awaitEvent(ChatMessageEvent.class, e -> e.chatMessage.getNotificationBean() != null).chatMessage;
        EventBus.getDefault().post(new MucRoomNotificationEvent(notice, notice.getNotificationBean(), "allow"));
        // Approval adds dave as a member and raises the group's version code by one.
        assertTrue(LoggedInFixture.await(() -> team.getMemberByName("dave") != null && team.getmVersionCode() == version + 1, 8000));
        LoggedInFixture.awaitEvent(ChatMessageEvent.class, e -> "tips".equals(e.chatMessage.getType()) && TEAM.equals(e.chatMessage.getWith()));
        // The stored members_info column eventually lists dave as well.
        assertTrue(LoggedInFixture.await(() -> DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT members_info FROM groups WHERE group_name=?", new String[]{TEAM}).contains("dave"), 8000));
    }

    @Test
    public void ownerDeletesAVoteOfTheGroup() throws Exception {
        LoggedInFixture.joinedGroup("team_1");
        MultiUserChat muc = LoggedInFixture.enterRoom(LoggedInFixture.peer("bob"), "team_1");
        Message vote = LoggedInFixture.message(TEAM, Message.Type.groupchat, "muc_vote", "{\"mucvoteid\":\"v-1\",\"title\":\"Lunch?\"}");
        muc.sendMessage(vote);
        ChatMessage received = LoggedInFixture.awaitReceived(vote.getStanzaId());
        assertEquals("v-1", received.getmVoteInfo().getMucVoteId());
        // The first delete of a vote still on the server posts no ToastEvent.
        RemoteDestroyHelper.deleteVoteReview("team_1", received);
        assertFalse(LoggedInFixture.events().stream().anyMatch(e -> e instanceof ToastEvent));
        // The remote destroy posts a VoteDeleteEvent carrying the vote's id, v-1.
        RemoteDestroyHelper.sendRemoteDestroyEvent(received);
        assertEquals("v-1", LoggedInFixture.awaitEvent(VoteDeleteEvent.class, e -> true).voteId);
        // gone from the server: deleting it again fails with the toast
        RemoteDestroyHelper.deleteVoteReview("team_1", received);
        LoggedInFixture.awaitEvent(ToastEvent.class, e -> true);
    }

    @Test
    public void serverStatusPresenceUpdatesWhichServersAreReachable() throws Exception {
        // Server 100002 starts out not reachable.
        assertFalse(AppConfigManager.getInstance().checkIsRemoteServerAvailable("100002"));
        Presence p = new Presence(Presence.Type.available);
        p.setTo(JidCreate.from("alice@im.test/Android"));
        // The extension is an x element in the otherserverinfo namespace whose text is a Base64
        // ServerPresenceMessage marking server 100002 up.
        p.addExtension(new ExtensionElement() {
            @Override
            public String getElementName() {
                return "x";
            }

            @Override
            public String getNamespace() {
                return "http://akey.im/protocol/xmpp/iq/otherserverinfo";
            }

            @Override
            public CharSequence toXML() {
                return "<x xmlns='" + getNamespace() + "'>" + Base64Util.encodeBytes(Akeychat.ServerPresenceMessage.newBuilder()
                        .setServerId("100002").setStatus(true).build().toByteArray()) + "</x>";
            }
        });
        // Sent by bob to alice's Android resource; on receipt the app records server 100002 as
        // reachable.
        LoggedInFixture.peer("bob").sendStanza(p);
        assertTrue(LoggedInFixture.await(() -> AppConfigManager.getInstance().checkIsRemoteServerAvailable("100002"), 8000));
    }
}
