/*
 * Drives the MessageReliabilityManager singleton over alice's outgoing messages: registering a
 * message for tracking, feeding it MessageReceipts through handleReceivedMessage, expiring it
 * through ifPacketIN, and queuing messages while offline. Outcomes are read from the status
 * MessageManager stores under the stanza id and from MessageUpdateEvents collected by the fixture.
 * Each test logs in first and logs out after.
 */
package app.messaging;

import static ak.im.LoggedInFixture.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.group.event.MessageUpdateEvent;
import ak.im.LoggedInFixture;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.utils.PacketEvent;
import app.im.module.ChatMessage;
import app.im.module.MessageReceipt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracking of alice's outgoing messages until the server's receipt, resends and the offline queue. */
@RunWith(RobolectricTestRunner.class)
public class MessageReliabilityManagerTest {
    /**
     * The app's own singleton, so calls here act on the logged-in session's tracking.
     */
    private final MessageReliabilityManager reliability = MessageReliabilityManager.getInstance();

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    private static String status(Message m) {
        // Looks the stored message up by stanza id, the id the app stores outgoing messages under.
        return MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId()).getStatus();
    }

    private ChatMessage awaitUpdate(Message m) {
        // Waits for the MessageUpdateEvent whose chat message unique id equals the stanza's id and
        // returns that chat message.
        return LoggedInFixture.awaitEvent(MessageUpdateEvent.class, e -> m.getStanzaId().equals(e.chatMessage.getUniqueId())).chatMessage;
    }

    /**
     * A receipt of type "message" with its id, status, millisecond timestamp string and sequence
     * number.
     */
    private static MessageReceipt receipt(String id, String status, String timestamp, long seq) {
        MessageReceipt r = new MessageReceipt();
        r.setMessageType("message");
        r.setMessageID(id);
        r.setStatus(status);
        r.setTimestamp(timestamp);
        r.setmSeqNO(seq);
        return r;
    }

    /** Messages bob's client receives. */
    private List<Message> inbox(XMPPTCPConnection c) {
        // Copy-on-write because Smack's asynchronous listener adds to the list on its own thread
        // while the test reads it.
        List<Message> got = new CopyOnWriteArrayList<>();
        c.addAsyncStanzaListener(s -> got.add((Message) s), MessageTypeFilter.CHAT);
        return got;
    }

    @Test
    public void sentMessageTakesTheServerReceipt() throws Exception {
        Message m = LoggedInFixture.storedOutgoing(BOB, null, "are you there");
        XmppSessionManager.getInstance().getConnection().sendStanza(m);
        // Sent on the connection directly; the server's receipt sets status success and sequence
        // number 1.
        assertEquals("success", awaitUpdate(m).getStatus());
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        assertEquals("success", stored.getStatus());
        assertEquals(1, stored.getmSeqNO());
    }

    @Test
    public void chatMessagesToAPeerAreKeptUnderPeerAndId() throws Exception {
        Message m = LoggedInFixture.storedOutgoing(BOB, null, "keyed");
        reliability.addMessageForReliability(m);
        // a receipt naming the stanza id alone is not this message's
        reliability.handleReceivedMessage(receipt(m.getStanzaId(), "success", "1700000000000", 9));
        // The tracking key is peer, underscore, stanza id; only this receipt matches, so exactly
        // one update is posted, with seq 9 and the given timestamp.
        reliability.handleReceivedMessage(receipt(BOB + "_" + m.getStanzaId(), "success", "1700000000000", 9));
        awaitUpdate(m);
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        assertEquals(9, stored.getmSeqNO());
        assertEquals("1700000000000", stored.getTimestamp());
        // Counts every MessageUpdateEvent since login: the unmatched receipt added none.
        assertEquals(1, LoggedInFixture.events().stream().filter(e -> e instanceof MessageUpdateEvent).count());

        // the customer service's messages are kept under the stanza id
        Message cs = LoggedInFixture.storedOutgoing("customerservice@im.test", null, "help");
        reliability.addMessageForReliability(cs);
        reliability.handleReceivedMessage(receipt(cs.getStanzaId(), "success", "1700000000001", 3));
        assertEquals(3, awaitUpdate(cs).getmSeqNO());
    }

    @Test
    public void unansweredMessageIsSentAgainAfterItsWait() throws Exception {
        // Bob's listener is attached before anything is sent, so the resend cannot arrive unseen.
        List<Message> atBob = inbox(LoggedInFixture.peer("bob"));
        Message m = LoggedInFixture.storedOutgoing(BOB, null, "lost once");
        // tracked as the connection's interceptor does when sending, but lost on the way
        reliability.addMessageForReliability(m);
        // The test never sends the message; it reaches bob only because the manager resends it
        // after its wait, within 8000 ms.
        assertTrue(LoggedInFixture.await(() -> !atBob.isEmpty(), 8000));
        assertEquals("lost once", atBob.get(0).getBody());
        assertEquals("success", awaitUpdate(m).getStatus());
    }

    @Test
    public void messageIsMarkedErrorWhenItsResendsRunOut() throws Exception {
        Message m = LoggedInFixture.storedOutgoing(BOB, null, "never answered");
        // addressed to no one: the server drops it without a receipt
        m.setTo((org.jxmpp.jid.Jid) null);
        reliability.addMessageForReliability(m);
        // An expiry event built with the same peer-and-id key the message is tracked under.
        PacketEvent expired = new PacketEvent(BOB + "_" + m.getStanzaId(), m);
        // Six expiries (i from 0 to 5) each leave the message in progress; the seventh, below,
        // marks it error.
        for (int i = 0; i < 6; i++) {
            reliability.ifPacketIN(expired);
            assertEquals("inprogress", status(m));
        }
        reliability.ifPacketIN(expired);
        assertEquals("error", status(m));
        assertEquals("error", awaitUpdate(m).getStatus());
    }

    @Test
    public void offlineTextAndMediaFailAtOnceOtherStanzasWaitForTheConnection() throws Exception {
        List<Message> atBob = inbox(LoggedInFixture.peer("bob"));
        // Puts the manager into its waiting-for-online state before messages are queued.
        reliability.waitingForOnline();
        Message text = LoggedInFixture.storedOutgoing(BOB, null, "offline text");
        Message file = LoggedInFixture.storedOutgoing(BOB, "file", "{}");
        Message card = LoggedInFixture.storedOutgoing(BOB, "redpocket", "{\"id\":\"p1\"}");
        reliability.addOFFLineMessage(text);
        reliability.addOFFLineMessage(file);
        reliability.addOFFLineMessage(card);
        // Text and file messages fail at once when queued offline, while the redpocket message is
        // held.
        assertEquals("error", status(text));
        assertEquals("error", status(file));
        // Sending the queue delivers only the held redpocket message, so bob's inbox ends with one
        // message.
        reliability.sendOffLineMessage();
        assertTrue(LoggedInFixture.await(() -> atBob.stream().anyMatch(r -> card.getStanzaId().equals(r.getStanzaId())), 8000));
        assertEquals(1, atBob.size());
    }

    @Test
    public void remoteServerUnavailableMarksTheMessageItNamesError() throws Exception {
        Message sent = LoggedInFixture.storedOutgoing("someone@partner.test", null, "to the partner");
        // A notice with subject remote_server_unavailable naming server id 100002 and the earlier
        // message's id; a receipt for the notice marks that named message error.
        Message notice = LoggedInFixture.message(BOB, Message.Type.chat, "remote_server_unavailable",
                "{\"server_id\":\"100002\",\"message_id\":\"" + sent.getStanzaId() + "\"}");
        reliability.addMessageForReliability(notice);
        reliability.handleReceivedMessage(receipt(notice.getStanzaId(), "success", "1700000000000", 0));
        assertEquals("error", awaitUpdate(sent).getStatus());
        assertEquals("error", status(sent));
    }
}
