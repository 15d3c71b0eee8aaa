package ak.test.t4;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.AppServers;

/**
 * Another seeded user on a second device (a plain XMPP client of the server replacement), the
 * other side of the requests the logged-in app answers.
 */
public final class Peer implements AutoCloseable {
    private final XMPPTCPConnection connection;
    /** Types ("message.prop.ctrl.msgtype") of the notices this user got. */
    public final List<String> notices = new CopyOnWriteArrayList<>();

    /** Something this user asks of the server. */
    public interface Request {
        void send(Peer peer) throws Exception;
    }

    private Peer(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    public static Peer login(AppServers servers, String user, String password) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setXmppDomain(servers.domain())
                .setHost("127.0.0.1").setPort(servers.xmppPort()).setResource("PC")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism("PLAIN").build());
        Peer peer = new Peer(c);
        c.addAsyncStanzaListener(s -> {
            Object type = JivePropertiesManager.getProperty(s, "message.prop.ctrl.msgtype");
            if (type != null) {
                peer.notices.add(type.toString());
            }
        }, st -> st instanceof Message);
        c.connect().login();
        return peer;
    }

    /** Asks user to be friends, as the app's add-friend IQ does. */
    public void requestFriend(String user) throws Exception {
        Akeychat.AddFriendRequest req = Akeychat.AddFriendRequest.newBuilder().setUsername(user).build();
        set("addfriend", "http://akey.im/protocol/xmpp/iq/addfriend",
                "<req>" + Base64.getEncoder().encodeToString(req.toByteArray()) + "</req>");
    }

    /** Asks the owner of group (its simple name) to let this user in. */
    public void requestJoin(String group, String reason) throws Exception {
        set("mucroomjoinrequest", "http://messenger.example/protocol/xmpp/iq/mucroomjoinrequest",
                "<mucroom>" + group + "</mucroom><reason>" + reason + "</reason>");
    }

    /** The subscription this user's roster has with user ("none" when not listed). */
    public String subscriptionWith(String jid) throws Exception {
        RosterEntry e = Roster.getInstanceFor(connection).getEntry(JidCreate.bareFrom(jid));
        return e == null ? "none" : e.getType().name();
    }

    private void set(String element, String ns, String child) throws Exception {
        IQ iq = new IQ(element, ns) {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket();
                xml.append(child);
                return xml;
            }
        };
        iq.setType(IQ.Type.set);
        iq.setTo(JidCreate.domainBareFrom(connection.getXMPPServiceDomain()));
        connection.createStanzaCollectorAndSend(iq).nextResultOrThrow();
    }

    /**
     * As user, calls the app server's HTTP API at path (with its query) and gives the JSON reply.
     */
    public static com.alibaba.fastjson.JSONObject http(AppServers servers, String user, String password, String path) throws Exception {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        String base = "http://127.0.0.1:" + servers.httpPort() + "/";
        String token = call(client, new okhttp3.Request.Builder()
                .url(base + "app/query_username?type=id&key=" + user + "&passwd=" + password).build()).getString("access_token");
        return call(client, new okhttp3.Request.Builder().url(base + path).header("X-Access-Token", token)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build());
    }

    private static com.alibaba.fastjson.JSONObject call(okhttp3.OkHttpClient client, okhttp3.Request request) throws Exception {
        try (okhttp3.Response response = client.newCall(request).execute()) {
            return com.alibaba.fastjson.JSON.parseObject(response.body().string());
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
