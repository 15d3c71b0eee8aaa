/*
 * Drives SessionPreloadTask directly with hand-built session summaries and checks that it pulls
 * lost history back from the server. Bob first puts real chat and group messages on the server,
 * then the local history of both sessions is deleted. The task is subscribed to a one-item
 * Observable, which runs it on the calling thread. Results are read from SessionRefreshEvents in
 * posting order, from the stored messages, and from the session's fetched sequence number.
 */
package ak.im.sdk.manager;

import static ak.im.LoggedInFixture.ALICE;
import static ak.im.LoggedInFixture.BOB;
import static ak.im.LoggedInFixture.TEAM;
import static org.junit.Assert.assertEquals;

import ak.im.LoggedInFixture;
import ak.group.event.SessionRefreshEvent;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preloading the messages of the sessions the server lists, as the session sync hands them over. */
@RunWith(RobolectricTestRunner.class)
public class SessionPreloadTaskTest {

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /**
     * peername is the part of the id before @; lastSeq is the server's last message sequence
     * number and unread is the server's unread count.
     */
    private static Akeychat.ChatSessionInfo session(String id, Akeychat.ChatType type, long lastSeq, int unread) {
        return Akeychat.ChatSessionInfo.newBuilder().setSessionId(id).setPeername(id.split("@")[0])
                .setType(type).setLastMessageSeqNo(lastSeq).setUnReadCount(unread).build();
    }

    /**
     * Session ids in the order their refresh events were posted, so the assertion also checks the
     * order.
     */
    private List<String> refreshed() {
        List<String> ids = new ArrayList<>();
        for (Object e : LoggedInFixture.events()) if (e instanceof SessionRefreshEvent) ids.add(((SessionRefreshEvent) e).sessionId);
        return ids;
    }

    @Test
    public void missingMessagesAreFetchedUnreadSessionsFirst() throws Exception {
        LoggedInFixture.joinedGroup("team_1");
        XMPPTCPConnection bob = LoggedInFixture.peer("bob");
        Message first = LoggedInFixture.message(ALICE, Message.Type.chat, null, "one");
        Message second = LoggedInFixture.message(ALICE, Message.Type.chat, null, "two");
        bob.sendStanza(first);
        bob.sendStanza(second);
        // Waits until alice has stored the second message, so both are in the server's history
        // before the deletion.
        LoggedInFixture.awaitReceived(second.getStanzaId());
        MultiUserChat muc = LoggedInFixture.enterRoom(bob, "team_1");
        Message inGroup = LoggedInFixture.message(TEAM, Message.Type.groupchat, null, "group news");
        muc.sendMessage(inGroup);
        LoggedInFixture.awaitReceived(inGroup.getStanzaId());
        // the history is gone from this device; the server still has it
        MessageManager.getInstance().delChatHisByName(BOB);
        MessageManager.getInstance().delChatHisByName(TEAM);
        // Clears earlier events so that only events posted by the task are counted.
        LoggedInFixture.events().clear();
        // Bob's session is listed first with last seq 2 and no unread; the group has last seq 1
        // and one unread. The group is still refreshed first, ahead of bob.
        List<Akeychat.ChatSessionInfo> sessions = Arrays.asList(session(BOB, Akeychat.ChatType.SingleChat, 2, 0),
                session(TEAM, Akeychat.ChatType.GroupChat, 1, 1));
        // just(0L) emits on the subscribing thread, so all fetching is done when subscribe
        // returns.
        Observable.just(0L).subscribe(new SessionPreloadTask(sessions));
        assertEquals(Arrays.asList(TEAM, BOB), refreshed());
        MessageManager mm = MessageManager.getInstance();
        assertEquals("one", mm.getOneMessageByUniqueId(first.getStanzaId()).getContent());
        assertEquals("two", mm.getOneMessageByUniqueId(second.getStanzaId()).getContent());
        assertEquals("group news", mm.getOneMessageByUniqueId(inGroup.getStanzaId()).getContent());
        // After the fetch, bob's session records seq 2 as fetched, equal to the server's last.
        assertEquals(2, AKSessionManager.getInstance().getAKSessionBySessionId(BOB).getFetchedLastSeqNo());

        // fetched up to the server's last message: nothing more to do
        LoggedInFixture.events().clear();
        // The same summary again: fetched 2 equals last 2, so no session is refreshed.
        Observable.just(0L).subscribe(new SessionPreloadTask(Arrays.asList(session(BOB, Akeychat.ChatType.SingleChat, 2, 0))));
        assertEquals(new ArrayList<String>(), refreshed());
    }
}
