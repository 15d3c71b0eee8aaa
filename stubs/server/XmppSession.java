/*
 * Part of the stand-in for the app's servers (stubs/server): one client connection of the XMPP
 * server: stream negotiation (optional STARTTLS, SASL with PLAIN and the app's own mechanisms,
 * resource binding), then every stanza is handed to XmppServer.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.SSLSocket;

final class XmppSession implements Runnable {
    static final String NS_STREAM = "http://etherx.jabber.org/streams";
    static final String NS_TLS = "urn:ietf:params:xml:ns:xmpp-tls";
    static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    /** PLAIN and the app's own mechanisms, which carry the same NUL-separated name and password. */
    static final String[] MECHANISMS = {"ASIM-ZR-SIGNATURE-PWD-E", "ASIM-PWD", "PLAIN"};

    private final XmppServer server;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private volatile boolean closed;

    private boolean secured;
    private String pendingMechanism;
    volatile String username;
    volatile String resource;
    /** Sent an available presence and not unavailable since. */
    volatile boolean available;
    volatile Xml lastPresence;
    /** Login time, reported as the desktop session time. */
    final long loginTime = System.currentTimeMillis();

    XmppSession(XmppServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    String bareJid() {
        return username + "@" + server.domain;
    }

    String fullJid() {
        return bareJid() + "/" + resource;
    }

    boolean isBound() {
        return resource != null;
    }

    @Override
    public void run() {
        try {
            boolean restart = true;
            while (restart && !closed) {
                restart = false;
                Xml.Reader reader = new Xml.Reader(in);
                Map<String, String> open = reader.readStreamOpen();
                if (open == null) {
                    break;
                }
                openStream();
                Xml element;
                while (!closed && (element = reader.readElement()) != null) {
                    Step step = handle(element);
                    if (step == Step.RESTART) {
                        restart = true;
                        break;
                    }
                    if (step == Step.CLOSE) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (!closed) {
                server.log("session " + (username == null ? "?" : fullJidOrBare()) + " ended: " + e);
            }
        } finally {
            close();
        }
    }

    private String fullJidOrBare() {
        return resource == null ? bareJid() : fullJid();
    }

    private enum Step { GO_ON, RESTART, CLOSE }

    private void openStream() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='UTF-8'?>");
        sb.append("<stream:stream xmlns='jabber:client' xmlns:stream='").append(NS_STREAM)
                .append("' id='").append(ServerState.randomId(8)).append("' from='").append(server.domain)
                .append("' version='1.0' xml:lang='en'>");
        Xml features = new Xml("stream:features");
        if (username == null) {
            if (!secured && server.tls != null) {
                features.child("starttls", NS_TLS);
            }
            Xml mechanisms = features.child("mechanisms", NS_SASL);
            for (String m : MECHANISMS) {
                mechanisms.textChild("mechanism", m);
            }
        } else {
            features.child("bind", NS_BIND);
            features.child("session", NS_SESSION).child("optional", null);
        }
        sb.append(features);
        sendRaw(sb.toString());
    }

    private Step handle(Xml x) throws IOException {
        if (username == null) {
            if ("starttls".equals(x.name) && server.tls != null && !secured) {
                sendRaw("<proceed xmlns='" + NS_TLS + "'/>");
                SSLSocket ssl = (SSLSocket) server.tls.getSocketFactory().createSocket(socket,
                        socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                socket = ssl;
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                secured = true;
                return Step.RESTART;
            }
            if ("auth".equals(x.name) && NS_SASL.equals(x.ns)) {
                String mechanism = x.attr("mechanism");
                if (!isSupported(mechanism)) {
                    sendRaw("<failure xmlns='" + NS_SASL + "'><invalid-mechanism/></failure>");
                    return Step.GO_ON;
                }
                String payload = x.text().trim();
                if (payload.isEmpty() || "=".equals(payload)) {
                    pendingMechanism = mechanism;
                    sendRaw("<challenge xmlns='" + NS_SASL + "'/>");
                    return Step.GO_ON;
                }
                return authenticate(payload);
            }
            if ("response".equals(x.name) && NS_SASL.equals(x.ns) && pendingMechanism != null) {
                pendingMechanism = null;
                return authenticate(x.text().trim());
            }
            if ("abort".equals(x.name) && NS_SASL.equals(x.ns)) {
                pendingMechanism = null;
                sendRaw("<failure xmlns='" + NS_SASL + "'><aborted/></failure>");
                return Step.GO_ON;
            }
            sendRaw("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
            return Step.CLOSE;
        }
        if (!isBound()) {
            if ("iq".equals(x.name)) {
                Xml bind = x.first("bind", NS_BIND);
                if (bind != null) {
                    String wanted = bind.childText("resource");
                    resource = wanted == null || wanted.trim().isEmpty() ? ServerState.randomId(6) : wanted.trim();
                    server.bind(this);
                    Xml result = new Xml("iq").attr("type", "result").attr("id", x.attr("id"));
                    result.child("bind", NS_BIND).textChild("jid", fullJid());
                    send(result);
                    return Step.GO_ON;
                }
                send(XmppServer.iqError(x, "cancel", "not-allowed"));
                return Step.GO_ON;
            }
            return Step.GO_ON;
        }
        server.handleStanza(this, x);
        return Step.GO_ON;
    }

    private static boolean isSupported(String mechanism) {
        for (String m : MECHANISMS) {
            if (m.equals(mechanism)) {
                return true;
            }
        }
        return false;
    }

    /** The payload is [authzid] NUL authcid NUL password, as PLAIN and the app's mechanisms send it. */
    private Step authenticate(String base64) {
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8).split("\u0000", -1);
        } catch (IllegalArgumentException e) {
            sendRaw("<failure xmlns='" + NS_SASL + "'><incorrect-encoding/></failure>");
            return Step.GO_ON;
        }
        if (parts.length < 3) {
            sendRaw("<failure xmlns='" + NS_SASL + "'><malformed-request/></failure>");
            return Step.GO_ON;
        }
        String authcid = parts[1];
        String name = authcid.contains("@") ? authcid.substring(0, authcid.indexOf('@')) : authcid;
        if (!server.state.checkPassword(name, parts[2])) {
            server.log("login refused for " + name);
            sendRaw("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
            return Step.GO_ON;
        }
        username = name;
        sendRaw("<success xmlns='" + NS_SASL + "'/>");
        return Step.RESTART;
    }

    void send(Xml stanza) {
        sendRaw(stanza.toString());
    }

    synchronized void sendRaw(String text) {
        if (closed) {
            return;
        }
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Ends the stream with a stream error, as for a replaced session. */
    void kick(String condition) {
        sendRaw("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
        close();
    }

    void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            if (!socket.isClosed()) {
                out.write("</stream:stream>".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
            // the peer is gone already
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        server.unbind(this);
    }

    boolean isClosed() {
        return closed;
    }
}
