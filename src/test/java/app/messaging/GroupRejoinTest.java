/*
 * Checks that the app re-enters its group rooms after its XMPP stream drops and it logs in again.
 * Alice logs in and waits for group team_1; the test closes the connection's socket underneath it,
 * waits for that connection to report disconnected and for the session manager to report effective
 * again. Bob then joins the room from a separate connection and waits to see an occupant whose
 * nickname is alice. tearDown disconnects bob if he was connected, then logs out.
 */
package app.messaging;

import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.XmppSessionManager;
import java.lang.reflect.Field;
import java.net.Socket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

/** After the connection is lost and logged in again, the app is back in its groups' rooms. */
@RunWith(RobolectricTestRunner.class)
public class GroupRejoinTest {
    private XMPPTCPConnection bob;

    @After
    public void tearDown() {
        if (bob != null) bob.disconnect();
        LoggedInFixture.logout();
    }

    @Test
    public void groupsAreEnteredAgainAfterAReconnect() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        assertTrue(LoggedInFixture.await(() -> GroupManager.getInstance().getGroupBySimpleName("team_1") != null, 10000));
        String room = GroupManager.getInstance().getGroupBySimpleName("team_1").getName();
        // Held so the test can wait for this connection, not a new one, to report disconnected.
        XMPPTCPConnection old = (XMPPTCPConnection) XmppSessionManager.getInstance().getConnection();
        // the network drops the stream under the app
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(old)).close();
        assertTrue(LoggedInFixture.await(() -> !old.isConnected(), 10000));
        // Reconnecting and logging in again gets a longer 20000 ms limit.
        assertTrue(LoggedInFixture.await(() -> XmppSessionManager.getInstance().isEffective(), 20000));
        bob = LoggedInFixture.peer("bob", "bob-pass", "desk");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(room));
        muc.join(Resourcepart.from("bob"));
        // Occupants are room JIDs whose resource part is the nickname; an occupant named alice
        // means the app is in the room again.
        assertTrue(LoggedInFixture.await(() -> muc.getOccupants().stream()
                .anyMatch(o -> "alice".equals(o.getResourceOrEmpty().toString())), 10000));
    }
}
