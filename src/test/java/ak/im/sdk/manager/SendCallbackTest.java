/*
 * Checks how SingleChatSendCallback and GroupFileSendCallback handle a finished file send. sent
 * stores an outgoing file message through the fixture, reloads it by unique id and sets the status
 * the sender reports. Each callback is then called with that message and a SendResult. The
 * assertions read the stored status, whether the row survives, and the events the fixture
 * recorded.
 */
package ak.im.sdk.manager;

import static ak.im.LoggedInFixture.BOB;
import static ak.im.LoggedInFixture.TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.group.event.ChatMessageEvent;
import ak.group.event.SendResult;
import app.im.module.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The outcome of sending a file, recorded on the message the chat screen stored. */
@RunWith(RobolectricTestRunner.class)
public class SendCallbackTest {
    /**
     * One instance per test, so the assertions can find this same object among the recorded
     * events.
     */
    private final SendResult result = new SendResult();

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /** The stored message to peer, as the sender hands it back with status. */
    private static ChatMessage sent(String peer, String status) throws Exception {
        // The stanza id returned is the unique id the message was stored under. The status is set
        // only on the loaded object, and the stored status is checked after the callback runs.
        String id = LoggedInFixture.storedOutgoing(peer, "file", "{\"name\":\"f\"}").getStanzaId();
        ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(id);
        m.setStatus(status);
        return m;
    }

    @Test
    public void failedSingleChatFileIsStoredAndShown() throws Exception {
        ChatMessage m = sent(BOB, "error");
        // A failed single-chat send stores status error and posts both a ChatMessageEvent holding
        // this same object (compared with ==) and the result.
        new SingleChatSendCallback(MessageManager.getInstance()).onSentResult(m, result);
        assertEquals("error", MessageManager.getInstance().getOneMessageByUniqueId(m.getUniqueId()).getStatus());
        assertTrue(LoggedInFixture.events().stream().anyMatch(e -> e instanceof ChatMessageEvent && ((ChatMessageEvent) e).chatMessage == m));
        assertTrue(LoggedInFixture.events().contains(result));
    }

    @Test
    public void sentGroupFileIsStoredAndAFileTheGroupRefusesIsDeleted() throws Exception {
        ChatMessage ok = sent(TEAM, "success");
        ChatMessage refused = sent(TEAM, "error_not_support_sendfile");
        GroupFileSendCallback callback = new GroupFileSendCallback(MessageManager.getInstance());
        // The successful send is passed a null result.
        callback.onSentResult(ok, null);
        // A status of error_not_support_sendfile deletes the message, yet the result is still
        // posted; neither group call posts a ChatMessageEvent.
        callback.onSentResult(refused, result);
        assertEquals("success", MessageManager.getInstance().getOneMessageByUniqueId(ok.getUniqueId()).getStatus());
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(refused.getUniqueId()));
        assertTrue(LoggedInFixture.events().contains(result));
        assertTrue(LoggedInFixture.events().stream().noneMatch(e -> e instanceof ChatMessageEvent));
    }
}
