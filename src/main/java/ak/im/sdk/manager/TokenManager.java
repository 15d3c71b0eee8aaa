/*
 * Fetches file-upload tokens from the server with a blocking request and reply over the XMPP
 * connection. Each FromServer method builds a token IQ, opens a StanzaCollector filtered on that
 * stanza's id, sends it, waits up to Smack's default reply timeout, and returns the protobuf
 * response when the reply has the expected type and return code 0. A nonzero code raises
 * TokenException to the caller; a missing connection, a timeout, a wrong reply type or any other
 * exception yields null. The two String getters unwrap the upload token from their matching
 * FromServer call, and the enum's single constant is the shared instance.
 */
package ak.im.sdk.manager;

import app.im.module.TokenException;
import ak.im.utils.AppLogger;
import im.smack.FreeQiNiuUploadTokenIQ;
import im.smack.FreeSeaweedUploadTokenIQ;
import im.smack.SeaweedfsChatTokenStanza;
import im.smack.GetUploadTokenIQ;
import im.smack.IQFromTo;

import com.asim.protobuf.Akeychat;
import com.asim.protobuf.Akeychat.ChatType;
import com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse;
import com.asim.protobuf.Akeychat.GetUploadToketResponse;
import com.asim.protobuf.Akeychat.RecordType;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public enum TokenManager {
    Singleton;
    /**
     * The trailing 1000l makes the product a long: 7*24*60*60*1000 = 604,800,000 ms, seven days;
     * it is sent as the validity in the QiNiu and generic upload-token requests.
     */
    private final long tokenValidityMillis = 7 * 24 * 60 * 60 * 1000l;
    private String logTag = "TokenManager";
    private int retryCount = 3;

    public static TokenManager getSingleton() {
        return Singleton;
    }

    /**
     * Return qi niu upload token
     *
     * @return String
     */
    public String getFreeQiNiuUploadToken(RecordType recordType, long fileLength) {
        // Null from the server call becomes null here; a TokenException is not caught and reaches
        // the caller.
        GetUploadToketResponse response = getFreeQiNiuUploadTokenFromServer(recordType, fileLength);
        if (response == null) {
            return null;
        }
        return response.getUploadToken();

    }

    public GetUploadToketResponse getFreeQiNiuUploadTokenFromServer(RecordType recordType, long fileLength) {
        XMPPConnection connection = XmppSessionManager.Companion.getInstance().getConnection();
        // Without a connection no request is sent and null is returned at once.
        if (connection == null) {
            AppLogger.w(logTag, "connection is null");
            return null;
        }
        String bucketName = AppConfigManager.getInstance().getFileBucketName();
        IQFromTo fromTo = UserManager.getIQFromTo();
        FreeQiNiuUploadTokenIQ stanza = new FreeQiNiuUploadTokenIQ(tokenValidityMillis, bucketName, recordType, fileLength, fromTo);
        //Create a packet collector to listen for a response.
        StanzaFilter filter = new StanzaIdFilter(stanza.getStanzaId());
        // The collector is created before sending, so the reply cannot arrive before something is
        // listening for its id; the finally block cancels it on every path.
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(stanza);

            // nextResult blocks up to the default reply timeout and returns null on timeout, which
            // fails the instanceof test and falls through to the null return.
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (result instanceof FreeQiNiuUploadTokenIQ) {
                FreeQiNiuUploadTokenIQ iq = (FreeQiNiuUploadTokenIQ) result;
                Akeychat.GetUploadToketResponse rtn = iq.getmResponse();
                // Any nonzero return code becomes a TokenException carrying the server's result
                // object.
                if (rtn.getResult().getReturnCode() != 0) {
                    throw new TokenException(rtn.getResult());
                }
                return rtn;
            }

        } catch (TokenException e) {
            // Rethrown so the generic catch below does not turn it into a null return.
            throw e;
        } catch (Exception e) {
            AppLogger.w(logTag, "get token failed");
            e.printStackTrace();
        } finally {
            collector.cancel();
        }
        return null;
    }

    /**
     * freeSeaweedfs的时候，获取上传的token
     */
    public GetSeaweedfsUploadTokenResponse getFreeSeaweedUploadTokenFromServer(RecordType recordType, long fileLength) {
        XMPPConnection connection = XmppSessionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            AppLogger.w(logTag, "connection is null");
            return null;
        }
        IQFromTo fromTo = UserManager.getIQFromTo();
        // Same flow as the QiNiu request, but the stanza carries no bucket name or validity, and a
        // TokenException is logged before it is rethrown.
        FreeSeaweedUploadTokenIQ stanza = new FreeSeaweedUploadTokenIQ(recordType, fileLength, fromTo);
        //Create a packet collector to listen for a response.
        StanzaFilter filter = new StanzaIdFilter(stanza.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(stanza);
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (result instanceof FreeSeaweedUploadTokenIQ) {
                FreeSeaweedUploadTokenIQ iq = (FreeSeaweedUploadTokenIQ) result;
                GetSeaweedfsUploadTokenResponse rtn = iq.getmResponse();
                if (rtn.getResult().getReturnCode() != 0) {
                    throw new TokenException(rtn.getResult());
                }
                return rtn;
            }

        } catch (TokenException e) {
            AppLogger.w(logTag, "token exception:" + e.getMessage());
            throw e;
        } catch (Exception e) {
            AppLogger.w(logTag, "get token failed");
            e.printStackTrace();
        } finally {
            collector.cancel();
        }
        // Reached on timeout, an unexpected reply type or a non-token exception.
        AppLogger.w(logTag, "get null token");
        return null;
    }

    /**
     * Seaweedfs token for a chat upload keyed by file name, length and chat type; unlike the other
     * requests this stanza gets no IQFromTo, bucket or validity.
     */
    public GetSeaweedfsUploadTokenResponse getSeaweedUploadTokenFromServer(String fileName, long fileLength, ChatType type) {
        XMPPConnection connection = XmppSessionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            AppLogger.w(logTag, "connection is null");
            return null;
        }
        //before send get token
        SeaweedfsChatTokenStanza stanza = new SeaweedfsChatTokenStanza(fileName, fileLength, type);
        //Create a packet collector to listen for a response.
        StanzaFilter filter = new StanzaIdFilter(stanza.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(stanza);
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (result instanceof SeaweedfsChatTokenStanza) {
                SeaweedfsChatTokenStanza iq = (SeaweedfsChatTokenStanza) result;
                GetSeaweedfsUploadTokenResponse rtn = iq.getmResponse();
                if (rtn.getResult().getReturnCode() != 0) {
                    throw new TokenException(rtn.getResult());
                }
                return rtn;
            }

        } catch (TokenException e) {
            AppLogger.w(logTag, "token exception:" + e.getMessage());
            throw e;
        } catch (Exception e) {
            AppLogger.w(logTag, "get token failed");
            e.printStackTrace();
        } finally {
            collector.cancel();
        }
        AppLogger.w(logTag, "get null token");
        return null;
    }

    /**
     * Return upload token
     *
     * @return String
     */
    public String getUploadToken(String fileName, ChatType type, long fileLength) {
        // Null covers no connection, timeout or a bad reply; a TokenException from the server call
        // propagates.
        GetUploadToketResponse response = getUploadTokenFromServer(fileName, type, fileLength);
        if (response == null) {
            return null;
        }
        return response.getUploadToken();
    }

    public GetUploadToketResponse getUploadTokenFromServer(String fileName, ChatType type, long fileLength) {
        XMPPConnection connection = XmppSessionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            AppLogger.w(logTag, "connection is null");
            return null;
        }
        String bucketName = AppConfigManager.getInstance().getFileBucketName();
        IQFromTo fromTo = UserManager.getIQFromTo();
        // Carries the configured bucket name, file name, chat type and length along with the
        // seven-day validity.
        GetUploadTokenIQ stanza = new GetUploadTokenIQ(tokenValidityMillis, bucketName, fileName, type, fileLength, fromTo);
        //Create a packet collector to listen for a response.
        StanzaFilter filter = new StanzaIdFilter(stanza.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(stanza);

            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (result instanceof GetUploadTokenIQ) {
                GetUploadTokenIQ iq = (GetUploadTokenIQ) result;
                Akeychat.GetUploadToketResponse rtn = iq.getmResponse();
                if (rtn.getResult().getReturnCode() != 0) {
                    throw new TokenException(rtn.getResult());
                }
                return rtn;
            }

        } catch (TokenException e) {
            // Rethrown ahead of the generic catch; every other failure is logged and ends in null.
            throw e;
        } catch (Exception e) {
            AppLogger.w(logTag, "get token failed");
            e.printStackTrace();
        } finally {
            collector.cancel();
        }
        return null;
    }
}
