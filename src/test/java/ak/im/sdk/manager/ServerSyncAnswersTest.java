package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.utils.AttachmentDownloader;
import app.comm.Base64Util;
import app.im.module.ABKey;
import app.im.module.ChatMessage;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the server's sync and presence answers bring alice's app after her login. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncAnswersTest {
    /** The private half of bob's seeded public key, as bob's key device keeps it. */
    private static final String BOB_PRIVATE = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCDQ1fh9bPM5UTVsgQXOChwHQaA7AzkwcoUSGk19ZLW+Og==";

    @Before
    public void logIn() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void logOut() {
        LoggedInFixture.logout();
    }

    // the note of a friend request reaches the one asked as the reason of a friend_request notice.
    @Test
    public void friendRequestNoteReachesTheTarget() throws Exception {
        XMPPTCPConnection dave = LoggedInFixture.peer("dave", "dave-pass", "m1");
        List<String> received = new CopyOnWriteArrayList<>();
        dave.addAsyncStanzaListener(s -> received.add(s.toXML().toString()), s -> s instanceof Message);
        UserManager.getInstance().createSubscriber("dave@" + LoggedInFixture.servers().domain(), "Dave", "met at the fair");
        assertTrue(LoggedInFixture.await(() -> received.stream().anyMatch(m -> m.contains("friend_request")
                && m.contains("met at the fair")), 10000));
        dave.disconnect();
    }

    // the stamps the private sync names are kept and fetched from the file store; at a new
    // start, whose sync brings none, the kept ones are read and a lost file is fetched again.
    @Test
    public void syncedStampsAreKeptAndFetched() throws Exception {
        Akeychat.SignatureInfos stamps = Akeychat.SignatureInfos.parseFrom(Base64Util.decode(PrivacyManager.Companion.getInstance().getSignatureInfo()));
        assertEquals("stamp-alice.png", stamps.getSignatureInfo(0).getKey());
        File stamp = new File(AttachmentDownloader.getStampPath(RuntimeEnvironment.getApplication(), "stamp-alice.png"));
        assertTrue(stamp.length() > 0);

        assertTrue(stamp.delete());
        LoggedInFixture.endSession();
        LoggedInFixture.launch();
        LoggedInFixture.awaitLoggedIn();
        assertTrue(stamp.length() > 0);
    }

    // the certificate states and the confidentiality level come with the private sync; the missed one is reported.
    @Test
    public void syncedCertificateStatesAndLevelAreKept() {
        PrivacyManager pm = PrivacyManager.Companion.getInstance();
        assertEquals(Akeychat.CAStatus.Missed, pm.obatainJctCAStatus("CN=alice.jct").getStatus());
        assertEquals("Confidential", pm.getPrivacyConfig().getUserDLPLevel());
        assertTrue(LoggedInFixture.logged("AppConfigManager", "certificates missed:1"));
    }

    // the key bound to the account comes with the sync.
    @Test
    public void boundKeyComesWithTheSync() {
        assertTrue(AKeyManager.getInstance().getAKey("00:11:22:33:AA:BB") instanceof ABKey);
    }

    // what bob encrypted for alice's key is decrypted once stored; an image whose thumbnail
    // can't be fetched is kept as failed.
    @Test
    public void messageEncryptedForAlicesKeyIsDecrypted() throws Exception {
        assertTrue(LoggedInFixture.await(() -> UserManager.getInstance().getUserMe().getPublicKey() != null
                && !UserManager.getInstance().getUserMe().getPublicKey().isEmpty(), 10000));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        KeyFactory ec = KeyFactory.getInstance("EC");
        agreement.init(ec.generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(BOB_PRIVATE))));
        agreement.doPhase(ec.generatePublic(new X509EncodedKeySpec(Base64Util.decode(UserManager.getInstance().getUserMe().getPublicKey()))), true);
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES");

        XMPPTCPConnection bob = LoggedInFixture.peer("bob", "bob-pass", "m1");
        Message m = encryptedForAlice(key, 0, "for alice only");
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.type.chat");
        bob.sendStanza(m);
        assertTrue(LoggedInFixture.await(() -> {
            ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
            return stored != null && "for alice only".equals(stored.getContent()) && "encryption".equals(stored.getSecurity());
        }, 10000));

        Message image = encryptedForAlice(key, 1, "{\"thumb_key\":\"not-stored\"}");
        JivePropertiesManager.addProperty(image, "message.prop.ctrl.msgtype", "image");
        bob.sendStanza(image);
        assertTrue(LoggedInFixture.await(() -> {
            ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(image.getStanzaId());
            return stored != null && "encryption".equals(stored.getSecurity());
        }, 10000));
        assertEquals("error", MessageManager.getInstance().getOneMessageByUniqueId(image.getStanzaId()).getStatus());
        bob.disconnect();
    }

    /** A message to alice whose body is text under key, its nonce's first byte nonce. */
    private static Message encryptedForAlice(SecretKeySpec key, int nonce, String text) throws Exception {
        byte[] iv = new byte[12];
        iv[0] = (byte) nonce;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[12 + body.length];
        System.arraycopy(iv, 0, data, 0, 12);
        System.arraycopy(body, 0, data, 12, body.length);
        Message m = new Message(JidCreate.from(UserManager.getInstance().getUserMe().getJID()), Message.Type.chat);
        m.setBody(Base64Util.encodeBytes(data));
        JivePropertiesManager.addProperty(m, "message.prop.id", m.getStanzaId());
        JivePropertiesManager.addProperty(m, "message.prop.akeytype", "soft");
        return m;
    }
}
