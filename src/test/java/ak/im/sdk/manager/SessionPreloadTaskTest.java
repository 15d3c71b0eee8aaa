package ak.im.sdk.manager;

import static app.messaging.Pipeline.ALICE;
import static app.messaging.Pipeline.BOB;
import static app.messaging.Pipeline.TEAM;
import static org.junit.Assert.assertEquals;

import ak.group.event.SessionRefreshEvent;
import app.messaging.Pipeline;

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
    private final Pipeline app = new Pipeline();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static Akeychat.ChatSessionInfo session(String id, Akeychat.ChatType type, long lastSeq, int unread) {
        return Akeychat.ChatSessionInfo.newBuilder().setSessionId(id).setPeername(id.split("@")[0])
                .setType(type).setLastMessageSeqNo(lastSeq).setUnReadCount(unread).build();
    }

    private List<String> refreshed() {
        List<String> ids = new ArrayList<>();
        for (Object e : app.events) if (e instanceof SessionRefreshEvent) ids.add(((SessionRefreshEvent) e).sessionId);
        return ids;
    }

    @Test
    public void missingMessagesAreFetchedUnreadSessionsFirst() throws Exception {
        app.joinedTeam();
        XMPPTCPConnection bob = app.peer("bob");
        Message first = Pipeline.outgoing(ALICE, Message.Type.chat, null, "one");
        Message second = Pipeline.outgoing(ALICE, Message.Type.chat, null, "two");
        bob.sendStanza(first);
        bob.sendStanza(second);
        app.awaitReceived(second.getStanzaId());
        MultiUserChat muc = app.enterTeam(bob);
        Message inGroup = Pipeline.outgoing(TEAM, Message.Type.groupchat, null, "group news");
        muc.sendMessage(inGroup);
        app.awaitReceived(inGroup.getStanzaId());
        // the history is gone from this device; the server still has it
        MessageManager.getInstance().delChatHisByName(BOB);
        MessageManager.getInstance().delChatHisByName(TEAM);
        app.events.clear();
        List<Akeychat.ChatSessionInfo> sessions = Arrays.asList(session(BOB, Akeychat.ChatType.SingleChat, 2, 0),
                session(TEAM, Akeychat.ChatType.GroupChat, 1, 1));
        Observable.just(0L).subscribe(new SessionPreloadTask(sessions));
        assertEquals(Arrays.asList(TEAM, BOB), refreshed());
        MessageManager mm = MessageManager.getInstance();
        assertEquals("one", mm.getOneMessageByUniqueId(first.getStanzaId()).getContent());
        assertEquals("two", mm.getOneMessageByUniqueId(second.getStanzaId()).getContent());
        assertEquals("group news", mm.getOneMessageByUniqueId(inGroup.getStanzaId()).getContent());
        assertEquals(2, AKSessionManager.getInstance().getAKSessionBySessionId(BOB).getFetchedLastSeqNo());

        // fetched up to the server's last message: nothing more to do
        app.events.clear();
        Observable.just(0L).subscribe(new SessionPreloadTask(Arrays.asList(session(BOB, Akeychat.ChatType.SingleChat, 2, 0))));
        assertEquals(new ArrayList<String>(), refreshed());
    }
}
