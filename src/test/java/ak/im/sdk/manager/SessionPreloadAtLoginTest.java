/*
 * Checks that a group message sent while alice was offline is in her store after an interactive
 * login. The servers start with nobody logged in, and bob joins team_1 and sends. nextMessage
 * waits up to five seconds for the room's echo, so the server holds the message before alice
 * arrives. Alice then logs in through the launch screen, and the message is read by its stanza id.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ak.im.LoggedInFixture;
import app.im.module.ChatMessage;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

/** After the login's sync, the messages of sessions not fetched yet are pulled. */
@RunWith(RobolectricTestRunner.class)
public class SessionPreloadAtLoginTest {
    private XMPPTCPConnection bob;

    @After
    public void tearDown() {
        // bob is null if the test failed before connecting him.
        if (bob != null) bob.disconnect();
        LoggedInFixture.logout();
    }

    @Test
    public void aGroupMessageSentWhileAwayIsThereAfterTheLogin() throws Exception {
        // Starts only the servers, with no login, because alice must log in later through the UI.
        LoggedInFixture.startServers();
        bob = LoggedInFixture.peer("bob", "bob-pass", "desk");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(bob)
                .getMultiUserChat(JidCreate.entityBareFrom("team_1@conference." + LoggedInFixture.servers().domain()));
        muc.join(Resourcepart.from("bob"));
        Message m = muc.createMessage();
        m.setBody("while you were away");
        // The id property equals the stanza id, which is the key the stored message is looked up
        // by.
        JivePropertiesManager.addProperty(m, "message.prop.id", m.getStanzaId());
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.type.chat");
        muc.sendMessage(m);
        // A non-null echo back to bob shows the room accepted the message.
        assertNotNull(muc.nextMessage(5000));
        LoggedInFixture.typeAndClickLogin(LoggedInFixture.launch(), "alice", "alice-pass");
        LoggedInFixture.awaitLoggedIn();
        // There is no polling: the message must already be stored when awaitLoggedIn returns, or
        // getContent fails on null.
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        assertEquals("while you were away", stored.getContent());
    }
}
