/*
 * Stand-in for the app's servers, which can't be had: a discovery service, the app server's HTTP
 * API, the XMPP server with the app's IQs, the JCT portal API, the red-packet API and a file store,
 * all on 127.0.0.1 in this JVM, answering from state seeded from stubs/server/seed.json.
 * The app reaches it only through the discovery address setting (discoveryUrl()).
 *
 * Started by tests and the start command with AppServers.start(), or by itself:
 *   java -cp <classes and libraries> server.AppServers
 * with the system properties server.http.port, server.https.port, server.xmpp.port (0 or unset:
 * any free port), server.seed (a seed file other than the built-in one), server.starttls and
 * server.verbose (server.quiet for main).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.net.ssl.SSLContext;

public final class AppServers {
    /** Where and how to listen; ports 0 take any free port. */
    public static final class Settings {
        public int httpPort;
        public int httpsPort;
        public int xmppPort;
        /** A seed file; null: stubs/server/seed.json (from the class path, else from the working directory). */
        public String seedPath;
        /**
         * Offer STARTTLS on XMPP (never required). Off by default: the app's connection
         * ("tcp" in the discovery JSON) takes TLS whenever it is offered and checks the certificate
         * with the default trust. When on, the discovery JSON says "tls" and the client must trust
         * certificatePem().
         */
        public boolean startTls;
        public boolean verbose;

        /** Settings from the system properties named in the class comment. */
        public static Settings fromSystemProperties() {
            Settings s = new Settings();
            s.httpPort = Integer.getInteger("server.http.port", 0);
            s.httpsPort = Integer.getInteger("server.https.port", 0);
            s.xmppPort = Integer.getInteger("server.xmpp.port", 0);
            s.seedPath = System.getProperty("server.seed");
            s.startTls = Boolean.getBoolean("server.starttls");
            s.verbose = Boolean.getBoolean("server.verbose");
            return s;
        }
    }

    final ServerState state;
    final Sms sms;
    final XmppServer xmpp;
    private final SelfSignedTls tls;
    private final KeyPair serverKeys;
    private final Http http;
    private final boolean startTls;
    private int httpPort;
    private int httpsPort;
    private int xmppPort;

    private AppServers(Settings settings) throws IOException, GeneralSecurityException, InterruptedException {
        state = ServerState.fromJson(readSeed(settings.seedPath));
        sms = new Sms(settings.verbose);
        tls = SelfSignedTls.create();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serverKeys = generator.generateKeyPair();
        startTls = settings.startTls;
        xmpp = new XmppServer(state, sms, startTls ? tls.serverContext : null, settings.verbose);
        http = new Http(settings.verbose);
        AppHttpApi app = new AppHttpApi(this);
        app.install(http);
        new PortalHttpApi(state, serverKeys.getPrivate(), app).install(http);
    }

    /** Starts everything on free ports, from the seed the property server.seed names, if any. */
    public static AppServers start() throws Exception {
        Settings settings = new Settings();
        settings.seedPath = System.getProperty("server.seed");
        return start(settings);
    }

    public static AppServers start(Settings settings) throws Exception {
        AppServers s = new AppServers(settings);
        int[] ports = s.http.start(settings.httpPort, settings.httpsPort, s.tls.serverContext);
        s.httpPort = ports[0];
        s.httpsPort = ports[1];
        s.xmpp.uploadUrl = "http://127.0.0.1:" + s.httpPort + "/files/upload";
        s.xmppPort = s.xmpp.start(settings.xmppPort);
        return s;
    }

    public void stop() {
        xmpp.stop();
        http.stop();
    }

    /** The discovery service address for the app's setting; the enterprise address is appended to it. */
    public String discoveryUrl() {
        return "http://127.0.0.1:" + httpPort + "/discover/";
    }

    /** The same service over HTTPS (certificate: certificatePem()). */
    public String discoveryUrlHttps() {
        return "https://127.0.0.1:" + httpsPort + "/discover/";
    }

    public int httpPort() {
        return httpPort;
    }

    public int httpsPort() {
        return httpsPort;
    }

    public int xmppPort() {
        return xmppPort;
    }

    /** The XMPP domain of the accounts. */
    public String domain() {
        return state.domain;
    }

    /** The enterprise ID the discovery service answers for. */
    public String enterpriseId() {
        return state.enterprise.getString("id");
    }

    /** The SMS code last sent to phone (no SMS leaves this machine), or null. */
    public String lastSmsCode(String phone) {
        return sms.lastCode(phone);
    }

    /** A client SSL context that trusts the replacement's self-signed certificate. */
    public SSLContext clientSslContext() throws GeneralSecurityException, IOException {
        return tls.clientContext();
    }

    public String certificatePem() throws GeneralSecurityException {
        return tls.certificatePem();
    }

    String downloadPrefix() {
        return "http://127.0.0.1:" + httpPort + "/files/";
    }

    boolean isEnterpriseAddress(String address) {
        if (address == null) {
            return false;
        }
        if (address.equals(enterpriseId())) {
            return true;
        }
        com.alibaba.fastjson.JSONArray addresses = state.enterprise.getJSONArray("addresses");
        return addresses != null && addresses.contains(address);
    }

    /** The server configuration, with the keys ServerConfig.loads reads, pointing at this machine. */
    JSONObject discoveryJson() {
        String host = "127.0.0.1";
        String web = "http://" + host + ":" + httpPort + "/";
        String publicKey = Base64.getEncoder().encodeToString(serverKeys.getPublic().getEncoded());
        JSONObject e = state.enterprise;
        JSONObject o = new JSONObject(true);
        o.put("xmpp", new JSONObject(true).fluentPut("ip", host).fluentPut("domain", state.domain)
                .fluentPut("port", xmppPort).fluentPut("protocol", startTls ? "tls" : "tcp"));
        // no VoIP server here: port 0
        o.put("sip", new JSONObject(true).fluentPut("ip", host).fluentPut("domain", state.domain)
                .fluentPut("port", 0).fluentPut("use_stun", false));
        o.put("appserver", new JSONObject(true).fluentPut("ip", host).fluentPut("port", httpsPort)
                .fluentPut("http_port", httpPort));
        o.put("cloudfs", new JSONObject(true).fluentPut("cloudfstype", "seaweedfs")
                .fluentPut("download_url_prefix", downloadPrefix()));
        if (e.containsKey("update")) {
            // the update file is read only from a store of the "qiniu" form: this store in that form
            o.put("cloudfs", o.getJSONObject("cloudfs").fluentPut("cloudfstype", "qiniu").fluentPut("file_bucket_name", "files")
                    .fluentPut("dump_bucket_name", "files").fluentPut("upload_url", xmpp.uploadUrl).fluentPut("ota", web + "app/update"));
        }
        JSONObject pages = e.getJSONObject("startup_page");
        if (pages != null) {
            o.put("startuppage", new JSONObject(true).fluentPut("startup_url", downloadPrefix() + pages.getString("startup_image"))
                    .fluentPut("automatic_switch", pages.getBooleanValue("automatic_switch"))
                    .fluentPut("login_in_url", downloadPrefix() + pages.getString("login_image")));
        }
        o.put("serverinfo", new JSONObject(true).fluentPut("id", enterpriseId()).fluentPut("name", e.getString("name"))
                .fluentPut("description", e.getString("description"))
                .fluentPut("logo_url", e.containsKey("logo") ? downloadPrefix() + e.getString("logo") : "")
                .fluentPut("area", "main"));
        JSONObject functions = e.getJSONObject("functions");
        o.put("functioninfo", functions == null ? new JSONObject(true).fluentPut("smsmessage", true)
                .fluentPut("pushmessage", false) : functions);
        JSONObject product = e.getJSONObject("product_info");
        if (product != null) {
            JSONObject p = new JSONObject(true);
            for (String key : product.keySet()) {
                String v = product.getString(key);
                p.put(key, v != null && v.startsWith("pages/") ? web + v : v);
            }
            o.put("product_info", p);
        }
        o.put("public_key", publicKey);
        o.put("area", "main");
        o.put("yilian", new JSONObject(true).fluentPut("red_evenlope_base_url", web)
                .fluentPut("integral_store_url", web + "pages/store"));
        o.put("jct", new JSONObject(true).fluentPut("api_server_host", "http://" + host)
                .fluentPut("api_server_port", httpPort).fluentPut("mobile_web_url", web + "pages/portal")
                .fluentPut("public_key", publicKey));
        return o;
    }

    private static String readSeed(String path) throws IOException {
        if (path != null) {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = AppServers.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        File file = new File("stubs/server/seed.json");
        if (!file.exists()) {
            throw new IOException("no seed: stubs/server/seed.json is neither on the class path nor in " + new File("").getAbsolutePath());
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        Settings settings = Settings.fromSystemProperties();
        if (!Boolean.getBoolean("server.quiet")) {
            settings.verbose = true;
        }
        AppServers s = start(settings);
        System.out.println("Stand-in for the app's servers on 127.0.0.1:");
        System.out.println("  discovery   " + s.discoveryUrl() + s.enterpriseId() + "  (https: " + s.discoveryUrlHttps() + ")");
        System.out.println("  http/https  " + s.httpPort() + " / " + s.httpsPort());
        System.out.println("  xmpp        " + s.xmppPort() + "  domain " + s.domain());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
