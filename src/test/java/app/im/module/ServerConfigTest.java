/*
 * Feeds a discovery JSON to ServerConfig.loads and checks the parsed fields, the values it fills
 * in that the JSON does not hold, and the cases where loads rejects input. JSON_TEXT holds every
 * section, and the other tests derive variants from it by string replacement: the cloud type
 * swapped for "other", and an ldap flag added with and without a public_key. loads returns null
 * for ldap without a public key.
 */
package app.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.qiniu.upload.QiniuUploadHost;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The discovery JSON read by ServerConfig.loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    /**
     * Top-level area is empty and mcu has both port "1" and prot "2"; the assertions expect
     * getArea "main" and getMcuPort "2" from these.
     */
    private static final String JSON_TEXT = "{"
            + "\"xmpp\":{\"ip\":\"127.0.0.1\",\"domain\":\"im.test\",\"port\":5222},"
            + "\"sip\":{\"ip\":\"127.0.0.2\",\"domain\":\"sip.test\",\"port\":5060},"
            + "\"appserver\":{\"ip\":\"127.0.0.3\",\"port\":8443,\"http_port\":8080},"
            + "\"cloudfs\":{\"cloudfstype\":\"qiniu\",\"upload_url\":\"http://up.test\",\"download_url_prefix\":\"http://dl.test\"},"
            + "\"mcu\":{\"ip\":\"m\",\"domain\":\"md\",\"port\":\"1\",\"prot\":\"2\"},"
            + "\"serverinfo\":{\"id\":\"e1\",\"name\":\"Ent\",\"area\":\"north\"},"
            + "\"functioninfo\":{\"smsmessage\":true,\"pushmessage\":false,\"token-login\":\"zhongruanyunpingtai\"},"
            + "\"jct\":{\"api_server_host\":\"http://jct.test\",\"api_server_port\":9000},"
            + "\"area\":\"\"}";

    @Test
    public void fullConfigIsEffective() {
        ServerConfig sc = ServerConfig.loads(JSON_TEXT);
        assertTrue(sc.isEffective());
        assertEquals("127.0.0.1", sc.getXmppIP());
        assertEquals(5222, sc.getXmppPort());
        assertEquals("tcp", sc.getAkSmackProtocol());
        assertTrue(sc.isUseStun());
        assertEquals("https://", sc.getSvrUrltype());
        assertEquals(8080, sc.getAppSrvHttpPort());
        assertEquals("qiniu", sc.getCloudFS());
        assertEquals("http://dl.test/", sc.getQiniuDownloadUrlPrefix());
        // loads also writes the upload URL into the static QiniuUploadHost.uploadHost.
        assertEquals("http://up.test", QiniuUploadHost.uploadHost);
        assertEquals("2", sc.getMcuPort());
        assertEquals("e1", sc.getEnterpriseId());
        assertEquals("north", sc.getNetworkArea());
        assertTrue(sc.isSupportSmsMsg());
        assertTrue(sc.isZhongRuanYunPingTai());
        assertTrue(sc.isSupportRegisterUser());
        assertEquals("main", sc.getArea());
        assertEquals("http://jct.test:9000/", sc.getmJCTBaseUrl());
        assertEquals("http://jct.test:9000/", ServerConfig.loads(JSON_TEXT.replace("jct.test\"", "jct.test/\"")).getmJCTBaseUrl());
        // The raw input text is kept unchanged.
        assertEquals(JSON_TEXT, sc.getSeverData());
    }

    @Test
    public void otherCloudTypeIsSeaweed() {
        ServerConfig sc = ServerConfig.loads(JSON_TEXT.replace("\"qiniu\"", "\"other\""));
        assertTrue(sc.isEffective());
        // Any type other than qiniu maps to seaweedfs, and the download prefix is still
        // slash-terminated.
        assertEquals("seaweedfs", sc.getCloudFS());
        assertEquals("http://dl.test/", sc.getQiniuDownloadUrlPrefix());
    }

    @Test
    public void ldapNeedsAPublicKey() {
        String ldap = JSON_TEXT.replace("\"pushmessage\":false", "\"pushmessage\":false,\"ldap\":true");
        // Adding "ldap":true inside functioninfo with no public_key makes loads return null.
        assertNull(ServerConfig.loads(ldap));
        // The public_key is inserted at the top level after the area key.
        ServerConfig sc = ServerConfig.loads(ldap.replace("\"area\":\"\"", "\"area\":\"\",\"public_key\":\"PK\""));
        assertTrue(sc.isEffective());
        assertEquals("PK", sc.getPublicKey());
    }
}
