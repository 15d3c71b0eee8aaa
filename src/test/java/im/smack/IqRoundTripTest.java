package im.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.comm.Base64Util;
import com.asim.protobuf.Akeychat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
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
        ProviderManager.addIQProvider("checkpassword", NS, new CheckPwdIq.CheckPwdIqProvider());
    }

    @Test
    public void checkPasswordRequestCarriesProtobufAndReplyIsParsedByProvider() throws Exception {
        IQFromTo ft = new IQFromTo(JidCreate.bareFrom("alice@example.org"), JidCreate.domainBareFrom("example.org"));
        String xml = new CheckPwdIq(ft, "s3cret").toXML().toString();
        assertTrue(xml, xml.contains("type='get'"));
        Matcher m = Pattern.compile("<req>([^<]*)</req>").matcher(xml);
        assertTrue(xml, m.find());
        assertEquals("s3cret", Akeychat.PasswordCheckRequest.parseFrom(Base64Util.decode(m.group(1))).getPassword());

        Akeychat.PasswordCheckResponse response = Akeychat.PasswordCheckResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok")).build();
        IQ iq = PacketParserUtils.parseStanza(reply(Base64Util.encodeBytes(response.toByteArray())));
        assertEquals("ok", ((CheckPwdIq) iq).getMResponse().getResult().getDescription());
    }

    @Test
    public void brokenReplyLeavesResponseNull() throws Exception {
        IQ iq = PacketParserUtils.parseStanza(reply("not*protobuf"));
        assertNull(((CheckPwdIq) iq).getMResponse());
    }
}
