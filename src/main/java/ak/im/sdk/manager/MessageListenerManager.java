package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.group.event.ChatMessageEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.comm.Base64Util;
import app.im.module.ChatMessage;
import app.im.module.CtrlMessage;
import app.im.module.Group;
import app.im.module.MessageReceipt;
import app.messaging.MessageRecvListener;
import app.messaging.MessageReliabilityManager;
import app.messaging.RecvCipherTextDestroyHandler;
import app.messaging.RecvFileMsgHandler;
import app.messaging.RecvGroupCtrlMsgHandler;
import app.messaging.RecvPlainMsgHandler;
import app.messaging.Task;
import im.smack.ServerInfoPresence;

import android.app.Service;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Joins the XMPP connection to the app. Incoming messages are handed to the receive handlers of
 * app.messaging on MessageManager's receiver thread, receipts to MessageReliabilityManager,
 * presences to PresenceStanzaListener. Every message and presence going out is tracked by
 * MessageReliabilityManager until its receipt arrives.
 * <p>
 * A receipt is a message carrying "message.prop.receipts.id" (the stanza id it answers),
 * "message.prop.receipts.type" ("message" or "presence") and "message.prop.receipts.status", the
 * server's "message.prop.timestamp" and "message.prop.seqNo", and a copy of the "message.prop.with",
 * "message.prop.type" and "message.prop.ctrl.msgtype" of the message it answers.
 */
public class MessageListenerManager {
    private static final String TAG = "MessageListenerManger";
    private static final String RECEIPT_ID = "message.prop.receipts.id";
    private static final String RECEIPT_TYPE = "message.prop.receipts.type";
    private static final String RECEIPT_STATUS = "message.prop.receipts.status";
    /** Control types of the messages that have a handler of their own. */
    private static final String CTRL_SCREEN_SHOT = "screen_shot";
    private static final String CTRL_HIDE_CIPHER_MESSAGES = "hide_all_cipher_messages";
    private static final String CTRL_MUC_ROOM_UPDATE = "muc_room_update";
    /** Names the element and namespace of the servers' presences. */
    private static final ServerInfoPresence SERVER_INFO = new ServerInfoPresence();

    /**
     * The service the listeners run for: the context of the handlers and the way to the
     * application.
     */
    final Service service;
    private final StanzaListener messageListener = this::processMessage;
    private final StanzaListener presenceListener;
    private final StanzaListener serverInfoListener = this::processServerInfo;
    private final StanzaListener iqListener = this::processIQ;
    private final StanzaListener outgoingListener = this::trackOutgoingStanza;
    private final MessageRecvListener recvListener = this::onMessageReceived;
    private XMPPConnection connection;

    public MessageListenerManager(Service service) {
        this.service = service;
        presenceListener = new PresenceStanzaListener(this);
    }

    /**
     * Listens on newConnection, and no longer on the connection listened on before.
     */
    public synchronized void addListeners(XMPPConnection newConnection) {
        if (newConnection == connection) {
            return;
        }
        removeListeners();
        connection = newConnection;
        newConnection.addSyncStanzaListener(messageListener, StanzaTypeFilter.MESSAGE);
        newConnection.addSyncStanzaListener(presenceListener, StanzaTypeFilter.PRESENCE);
        newConnection.addAsyncStanzaListener(serverInfoListener,
                new StanzaExtensionFilter(SERVER_INFO.getElementName(), SERVER_INFO.getNamespace()));
        newConnection.addAsyncStanzaListener(iqListener, IqStanzaFilter.INSTANCE);
        // Interceptors run before the stanza is written, so a quick receipt finds it tracked.
        newConnection.addStanzaInterceptor(outgoingListener,
                new OrFilter(StanzaTypeFilter.MESSAGE, StanzaTypeFilter.PRESENCE));
    }

    public synchronized void removeListeners() {
        if (connection == null) {
            return;
        }
        connection.removeSyncStanzaListener(messageListener);
        connection.removeSyncStanzaListener(presenceListener);
        connection.removeAsyncStanzaListener(serverInfoListener);
        connection.removeAsyncStanzaListener(iqListener);
        connection.removeStanzaInterceptor(outgoingListener);
        connection = null;
    }

    private void processMessage(Stanza stanza) {
        Message message = (Message) stanza;
        if (message.getType() == Message.Type.error) {
            Logger.w(TAG, "recv error message,id:" + message.getStanzaId() + ",error:" + message.getError());
            return;
        }
        if (MessageManager.getStringProperty(message, RECEIPT_ID) != null) {
            handleReceipt(message);
            return;
        }
        String msgType = MessageManager.getStringProperty(message, "message.prop.type");
        String ctrlType = MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype");
        Task handler;
        if (CTRL_SCREEN_SHOT.equals(ctrlType)) {
            handler = new RecvGroupCtrlMsgHandler(message, service, recvListener);
        } else if (CTRL_HIDE_CIPHER_MESSAGES.equals(ctrlType)) {
            handler = new RecvCipherTextDestroyHandler(MessageManager.getStringProperty(message, "message.prop.id"),
                    message.getBody(), service);
        } else if (CTRL_MUC_ROOM_UPDATE.equals(ctrlType)) {
            handler = groupInfoUpdateTask(message);
        } else if (ctrlType == null && message.getType() == Message.Type.chat) {
            handler = new RecvPlainMsgHandler(message, recvListener);
        } else if (msgType != null || ctrlType != null) {
            // group text, files, images, cards and the other chat contents
            handler = new RecvFileMsgHandler(service, message, recvListener);
        } else {
            Logger.w(TAG, "ignore message without type,id:" + message.getStanzaId());
            return;
        }
        if (handler != null) {
            MessageManager.addHandlerIntoRecver(handler);
        }
    }

    /**
     * The body of a group update is a Base64 MucRoomUpdatePresenceMessage; it comes from the room,
     * with the member who changed the group as resource. Null when the group is unknown here or
     * the body can't be read.
     */
    private Task groupInfoUpdateTask(Message message) {
        String groupName = message.getFrom().getLocalpartOrNull() == null ? null
                : message.getFrom().getLocalpartOrNull().toString();
        Group group = groupName == null ? null : GroupManager.getInstance().getGroupBySimpleName(groupName);
        if (group == null) {
            Logger.w(TAG, "group update for unknown group:" + message.getFrom());
            return null;
        }
        try {
            Akeychat.MucRoomUpdatePresenceMessage update =
                    Akeychat.MucRoomUpdatePresenceMessage.parseFrom(Base64Util.decode(message.getBody()));
            return new GroupInfoUpdateTask(this, update, group, message);
        } catch (Exception e) {
            Logger.w(TAG, "illegal group update of " + groupName + ":" + e.getMessage());
            return null;
        }
    }

    private void handleReceipt(Message message) {
        String type = MessageManager.getStringProperty(message, RECEIPT_TYPE);
        String id = MessageManager.getStringProperty(message, RECEIPT_ID);
        if ("message".equals(type)) {
            id = reliabilityKey(id, MessageManager.getStringProperty(message, "message.prop.with"),
                    MessageManager.getStringProperty(message, "message.prop.type"),
                    MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype"));
        }
        MessageReceipt receipt = new MessageReceipt();
        receipt.setMessageType(type);
        receipt.setMessageID(id);
        receipt.setStatus(MessageManager.getStringProperty(message, RECEIPT_STATUS));
        receipt.setTimestamp(MessageManager.getStringProperty(message, "message.prop.timestamp"));
        String seqNo = MessageManager.getStringProperty(message, "message.prop.seqNo");
        receipt.setmSeqNO(seqNo == null ? -1 : Long.parseLong(seqNo));
        MessageReliabilityManager.getInstance().handleReceivedMessage(receipt);
    }

    /**
     * The key MessageReliabilityManager tracks a message under: chat and attachment messages to
     * a peer other than the customer service are kept per peer ("peer_id"), others by stanza id.
     */
    private static String reliabilityKey(String stanzaId, String with, String msgType, String ctrlType) {
        if (with != null && !with.startsWith("customerservice")
                && ("message.prop.type.chat".equals(msgType) || CtrlMessage.isAttachmentMsg(ctrlType))) {
            return with + "_" + stanzaId;
        }
        return stanzaId;
    }

    private void trackOutgoingStanza(Stanza stanza) {
        if (stanza instanceof Message) {
            MessageReliabilityManager.getInstance().addMessageForReliability((Message) stanza);
        } else if (stanza instanceof Presence) {
            MessageReliabilityManager.getInstance().addPresenceForReliability((Presence) stanza);
        }
    }

    /**
     * A server's presence tells whether that server can be reached now.
     */
    private void processServerInfo(Stanza stanza) {
        ServerInfoPresence serverInfo = stanza.getExtension(SERVER_INFO.getElementName(), SERVER_INFO.getNamespace());
        Akeychat.ServerPresenceMessage info = serverInfo.getMessage();
        if (info == null) {
            Logger.w(TAG, "server presence without info");
            return;
        }
        AppConfigManager.getInstance().updateServerStatus(info.getServerId(), info.getStatus() ? "available" : "unavailable");
    }

    /**
     * Replies are taken by the collectors of their requests; this only records the IQs coming in,
     * errors with their condition.
     */
    private void processIQ(Stanza stanza) {
        IQ iq = (IQ) stanza;
        if (iq.getType() == IQ.Type.error) {
            Logger.w(TAG, "recv error iq,id:" + iq.getStanzaId() + ",from:" + iq.getFrom() + ",error:" + iq.getError());
        } else {
            Logger.d(TAG, "recv iq,type:" + iq.getType() + ",id:" + iq.getStanzaId() + ",element:" + iq.getChildElementName());
        }
    }

    /**
     * A receive handler stored a new message: the screens showing it are told.
     */
    private void onMessageReceived(ChatMessage msg) {
        EventBusHelper.sendEvent(new ChatMessageEvent(msg, true, true));
        AppContext.sendRefreshMsgBroadcast();
    }
}
