/*
 * Parses a checkpassword result IQ through Smack with CheckPwdIq's provider registered, and checks
 * that a result body that isn't valid protobuf leaves the response null.
 */
package im.smack;

import static org.junit.Assert.assertNull;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IqRoundTripTest {
    private static final String NS = "http://akey.im/protocol/xmpp/iq/checkpassword";

    private static String reply(String result) {
        return "<iq xmlns='jabber:client' type='result' id='q1' from='example.org' to='alice@example.org/r'>"
                + "<checkpassword xmlns='" + NS + "'><result>" + result + "</result></checkpassword></iq>";
    }

    @Before
    public void registerProvider() {
        // Registering under the element name and namespace used in reply is what makes parseStanza
        // return a CheckPwdIq.
        ProviderManager.addIQProvider("checkpassword", NS, new CheckPwdIq.CheckPwdIqProvider());
    }

    @Test
    public void brokenReplyLeavesResponseNull() throws Exception {
        IQ iq = PacketParserUtils.parseStanza(reply("not*protobuf"));
        assertNull(((CheckPwdIq) iq).getMResponse());
    }
}
