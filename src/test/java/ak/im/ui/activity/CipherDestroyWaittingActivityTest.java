/*
 * Checks that a control message sent from alice's own second connection makes the client mark her
 * encrypted messages as hidden and leave plain ones alone. bob first sends one message with the
 * security property and one without, and the test waits until both rows exist in im_msg_his.
 * aliceDesktop then sends the hide order with the current time as its body. The test catches the
 * started waiting activity's intent, builds that activity from it, and waits for the activity to
 * finish. It then checks each row's status and the delete-all broadcast.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.AppConstants;
import ak.database.DatabaseHelper;
import ak.im.LoggedInFixture;
import android.content.Intent;
import java.util.UUID;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A remote order hides alice's secret messages up to its time, and only those. */
@RunWith(RobolectricTestRunner.class)
public class CipherDestroyWaittingActivityTest {
    private XMPPTCPConnection bob;
    private XMPPTCPConnection aliceDesktop;
    private ActivityController<CipherDestroyWaittingActivity> page;

    @After
    public void tearDown() {
        // Each field stays null if the test failed before setting it, hence the null checks; the
        // page is destroyed before the connections go and before logout.
        if (page != null) page.destroy();
        if (bob != null) bob.disconnect();
        if (aliceDesktop != null) aliceDesktop.disconnect();
        LoggedInFixture.logout();
    }

    /**
     * Returns the stanza id, which is also stored as message.prop.id so that the saved row can be
     * found by unique_id. A null ctrlType gives a plain chat type, otherwise the control type with
     * ctrlType as subtype. A null security leaves out the security property.
     */
    private static String send(XMPPTCPConnection c, String security, String ctrlType, String body) throws Exception {
        Message m = new Message(JidCreate.from("alice@" + LoggedInFixture.servers().domain()), Message.Type.chat);
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody(body);
        JivePropertiesManager.addProperty(m, "message.prop.id", m.getStanzaId());
        JivePropertiesManager.addProperty(m, "message.prop.type", ctrlType == null ? "message.prop.type.chat" : "message.prop.ctrl.msgtype");
        if (ctrlType != null) JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", ctrlType);
        if (security != null) JivePropertiesManager.addProperty(m, "message.prop.security", security);
        c.sendStanza(m);
        return m.getStanzaId();
    }

    /**
     * The mapper reads column 0 of the single row; the test treats a null result as not yet
     * stored.
     */
    private static String status(String uniqueId) {
        return DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT status FROM im_msg_his WHERE unique_id=?", new String[]{uniqueId});
    }

    @Test
    public void secretMessagesAreHiddenOnRemoteOrder() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        bob = LoggedInFixture.peer("bob", "bob-pass", "PC");
        String secret = send(bob, "encryption", null, "secret");
        String plain = send(bob, null, null, "plain");
        // Both rows must exist before the order goes out, or the order could come before the
        // messages it should cover.
        assertTrue("stored", await(() -> status(secret) != null && status(plain) != null, 10000));

        aliceDesktop = LoggedInFixture.peer("alice", "alice-pass", "PC");
        // The body is the order's time in milliseconds, taken after both messages were stored, so
        // both fall before it.
        send(aliceDesktop, null, "hide_all_cipher_messages", String.valueOf(System.currentTimeMillis()));
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes one started intent per call, so each poll looks at the
        // next one. A match is kept in the one-slot array because the lambda cannot assign a local
        // variable.
        assertTrue("waiting screen opened", await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && CipherDestroyWaittingActivity.class.getName().equals(i.getComponent().getClassName())) opened[0] = i;
            return opened[0] != null;
        }, 10000));
        // setup runs the activity through create, start and resume with the intent the client
        // itself started.
        page = Robolectric.buildActivity(CipherDestroyWaittingActivity.class, opened[0]).setup();
        assertTrue("closed", await(page.get()::isFinishing, 10000));
        // The encrypted message ends as hide, while the plain one keeps success.
        assertEquals("hide", status(secret));
        assertEquals("success", status(plain));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.deleteAllCipherMsgAction.equals(i.getAction())));
    }
}
