/*
 * Checks what the plain, file and group control receive handlers hand to a MessageRecvListener and
 * what they store. Each test runs logged in as alice. It builds an incoming Smack Message
 * addressed to alice, sets its sender with from, and runs a handler's execute. It then inspects
 * the messages the listener collected, the unread total of AKSessionManager, and the stores of
 * MessageManager and UnstableMessageManager, looked up by the message's stanza id.
 */
package app.messaging;

import static ak.im.LoggedInFixture.ALICE;
import static ak.im.LoggedInFixture.BOB;
import static ak.im.LoggedInFixture.TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ak.im.LoggedInFixture;
import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableMessageManager;
import app.im.module.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

/** What the receive handlers pass on to their listener, and what they keep. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveHandlersTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; its size is
     * the number of messages a handler passed on.
     */
    private final List<ChatMessage> passedOn = new ArrayList<>();
    private final MessageRecvListener listener = passedOn::add;

    @Before
    public void setUp() throws Exception {
        // Every handler test needs a logged-in user, and tearDown logs out again after each test.
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /**
     * Sets the sender on m and returns the same object, so the fixture's message call can be
     * wrapped inline; BOB + "/peer" parses to a full JID with resource peer.
     */
    private static Message from(String sender, Message m) throws Exception {
        m.setFrom(JidCreate.from(sender));
        return m;
    }

    @Test
    public void aMessageReceivedTwiceIsPassedOnOnce() throws Exception {
        Message m = from(BOB + "/peer", LoggedInFixture.message(ALICE, Message.Type.chat, null, "once"));
        // The same Message object, and so the same stanza id, is handled twice; the assertions
        // require that the second run adds neither a listener call nor an unread count.
        new RecvPlainMsgHandler(m, listener).execute();
        new RecvPlainMsgHandler(m, listener).execute();
        assertEquals(1, passedOn.size());
        assertEquals(1, AKSessionManager.getInstance().getTotalUnread());
    }

    @Test
    public void fileOfAnUnstableChatIsKeptInMemoryAndNotCounted() throws Exception {
        Message m = from(BOB + "/peer", LoggedInFixture.message(ALICE, Message.Type.chat, "file", "{\"name\":\"f\"}"));
        // The chattype property set to unstable is what sends the file to UnstableMessageManager
        // instead of MessageManager, and keeps it out of the unread total.
        JivePropertiesManager.addProperty(m, "message.prop.chattype", "unstable");
        new RecvFileMsgHandler(LoggedInFixture.service(), m, listener).execute();
        assertEquals(1, passedOn.size());
        assertNotNull(UnstableMessageManager.getIntance().getUnstableMessageByUniqueID(m.getStanzaId()));
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId()));
        assertEquals(0, AKSessionManager.getInstance().getTotalUnread());
    }

    @Test
    public void screenshotNoticeWithoutTextIsDropped() throws Exception {
        // A groupchat screen_shot notice with a null body must be neither passed on nor stored.
        Message m = from(TEAM + "/bob", LoggedInFixture.message(ALICE, Message.Type.groupchat, "screen_shot", null));
        new RecvGroupCtrlMsgHandler(m, LoggedInFixture.service(), listener).execute();
        assertEquals(0, passedOn.size());
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId()));
    }
}
