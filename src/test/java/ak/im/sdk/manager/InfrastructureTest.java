/*
 * Checks the XMPP helpers that creating the XmppSessionManager instance puts in place: the logging
 * debugger, the registered SASL mechanisms, the reconnect status broadcast, the IQ send path and
 * its filter, and the list merger. Tests that rely on that setup obtain the singleton first, so
 * the setup has run before the helpers are read.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.AppConstants;
import app.comm.Base64Util;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import im.smack.AKSASLMechanism;
import im.smack.ZrSaslMechanism;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.iqversion.packet.Version;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The XMPP helpers XmppSessionManager sets up and uses.
 */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest {

    @Test
    public void debuggerLogsStanzasInBase64SlicesAndHidesTheLogin() throws Exception {
        XmppSessionManager.getInstance();
        // This connection is never connected; it is only needed to create a debugger for it.
        XMPPTCPConnection connection = new XMPPTCPConnection(
                XMPPTCPConnectionConfiguration.builder().setXmppDomain("im.test").build());
        // The debugger factory is global Smack configuration, set while the manager was created.
        SmackDebugger debugger = SmackConfiguration.getDebuggerFactory()
                .create(connection, new StringWriter(), new StringReader(""));
        assertTrue(debugger instanceof XmppLogDebugger);
        Writer out = debugger.newConnectionWriter(new StringWriter());
        // Cleared so that only lines written by this test are counted.
        ShadowLog.clear();
        // 9000 random characters make the stanza long enough to be split across several log lines.
        String big = "<message>" + StringUtils.randomString(9000) + "</message>";
        out.write(big);
        out.flush();
        out.write("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>c2VjcmV0</response>");
        out.flush();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AKey-AK-SMACK")) lines.add(item.msg);
        // Three slices of the message plus one line for the SASL response.
        assertEquals(4, lines.size());
        // Each line starts with the direction and the connection's hash code, followed by a slice
        // in Base64.
        String prefix = "SENT (" + connection.hashCode() + "): ";
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            assertTrue(lines.get(i).startsWith(prefix));
            joined.append(new String(Base64Util.decode(lines.get(i).substring(prefix.length()))));
        }
        // Decoding the slices and joining them in order gives back the exact stanza.
        assertEquals(big, joined.toString());
        // The SASL response is not logged as sent; its line carries a fixed text instead.
        assertEquals("this is our login-info", new String(Base64Util.decode(lines.get(3).substring(prefix.length()))));

        // Smack's own java.util.logging records go to the app log too
        java.util.logging.Logger.getLogger("org.jivesoftware.smack.test").warning("stream closed");
        // The logged line is the level name, a slash, then the message.
        assertEquals("WARNING/stream closed", ShadowLog.getLogsForTag("AKey-SMACK-LOGGER").get(0).msg);
    }

    @Test
    public void zrMechanismIsRegisteredAheadOfThePasswordOne() {
        XmppSessionManager.getInstance();
        // priority 399, one ahead of the app's password mechanism (400)
        assertEquals("SASL Mech: ASIM-ZR-SIGNATURE-PWD-E, Prio: " + (new AKSASLMechanism().getPriority() - 1),
                SASLAuthentication.getRegisterdSASLMechanisms().get(ZrSaslMechanism.class.getName()));
    }

    @Test
    public void reconnectDelayAnnouncesConnecting() throws Exception {
        List<String> statuses = new ArrayList<>();
        // Registered before the status changes, so the broadcast is caught.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra(XmppSessionManager.EXTRA_CONN_STATUS));
            }
        }, new IntentFilter(AppConstants.reconnectStateAction), Context.RECEIVER_NOT_EXPORTED);
        XmppSessionManager manager = XmppSessionManager.getInstance();
        // Starts from connecting so the change made by the consumer can be seen.
        manager.setConnStatus(XmppSessionManager.STATUS_CONNECTING);
        // Accepting one tick with a 2000 ms delay leaves the status disconnected while
        // broadcasting connecting, as the two assertions below check.
        new ReconnectDelayConsumer<Long>(manager, 2000).accept(0L);
        // The broadcast reaches the receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(XmppSessionManager.STATUS_DISCONNECTED, manager.getConnStatus());
        assertEquals(Arrays.asList(XmppSessionManager.STATUS_CONNECTING), statuses);
    }

    @Test
    public void iqWithoutConnectionFailsAndOnlyIqsPassTheFilter() {
        // With no connection, the Rx call ends in NotConnectedException through the stream rather
        // than throwing at the call.
        XmppSessionManager.getInstance().sendIQWithRx(new Version()).test()
                .assertError(SmackException.NotConnectedException.class);
        assertTrue(IqStanzaFilter.INSTANCE.accept(new Version()));
        assertFalse(IqStanzaFilter.INSTANCE.accept(new Presence(Presence.Type.available)));
        // null is rejected rather than causing an exception.
        assertFalse(IqStanzaFilter.INSTANCE.accept(null));
    }

    @Test
    public void listMergerAddsWhatTheSecondListLacks() throws Exception {
        List<String> second = new ArrayList<>(Arrays.asList("b", "c"));
        Object out = ListMerger.INSTANCE.apply(Arrays.asList("a", "b"), second);
        // The result keeps the second list's order and appends a, the only item of the first list
        // it lacks; b is not repeated.
        assertEquals(Arrays.asList("b", "c", "a"), out);
    }
}
