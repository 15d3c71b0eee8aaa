package app.messaging;

import static ak.im.LoggedInFixture.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ak.im.LoggedInFixture;
import ak.database.DatabaseHelper;
import ak.group.event.ChatMessageEvent;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import app.comm.Base64Util;
import app.im.module.ChatMessage;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages a friend encrypted for alice's key, decrypted once they are stored. */
@RunWith(RobolectricTestRunner.class)
public class RawEncrMessageDecryptionHandlerTest {

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /** What bob's client sends for alice's key: ECDH of the two keys, SHA-256, AES-GCM. */
    private static String encryptFor(String recipientPublicKey, KeyPair sender, String text) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(sender.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64Util.decode(recipientPublicKey))), true);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        byte[] iv = new byte[12];
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[12 + body.length];
        System.arraycopy(body, 0, data, 12, body.length);
        return Base64Util.encodeBytes(data);
    }

    @Test
    public void friendsCiphertextIsDecryptedStoredAndAnnounced() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair bobKeys = generator.generateKeyPair();
        // bob's public key as his public info carries it; alice's as her key keeps it
        UserManager.getInstance().getUserInfoByName("bob", false, true, null)
                .setPublicKey(Base64Util.encodeBytes(bobKeys.getPublic().getEncoded()));
        String alicePublic = DatabaseHelper.getDataBaseHelper().queryForObject((c, n) -> c.getString(0),
                "SELECT my_private_info_typevalue FROM my_private_info WHERE my_private_info_type='akey_soft_key'", null).split(",")[1];
        Message m = LoggedInFixture.message(ALICE, Message.Type.chat, null, encryptFor(alicePublic, bobKeys, "for alice only"));
        JivePropertiesManager.addProperty(m, "message.prop.akeytype", "soft");
        LoggedInFixture.peer("bob").sendStanza(m);
        LoggedInFixture.awaitReceived(m.getStanzaId());
        assertEquals(1, MessageManager.getInstance().getAllRawEncrMessage().size());
        LoggedInFixture.events().clear();

        new RawEncrMessageDecryptionHandler(RuntimeEnvironment.getApplication()).execute();
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId());
        assertEquals("for alice only", stored.getContent());
        assertEquals("encryption", stored.getSecurity());
        ChatMessageEvent shown = LoggedInFixture.awaitEvent(ChatMessageEvent.class, e -> m.getStanzaId().equals(e.chatMessage.getUniqueId()));
        assertEquals("for alice only", shown.chatMessage.getContent());
        assertFalse(shown.isNew);
        assertEquals(0, MessageManager.getInstance().getAllRawEncrMessage().size());
    }
}
