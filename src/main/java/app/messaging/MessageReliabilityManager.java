/*
 * Tracks outgoing XMPP messages and presences until a server receipt arrives. It re-sends them on
 * timeout and parks stanzas in an offline queue when no authenticated connection exists. Sent
 * stanzas are put in pendingPackets, with a five-second entry in expiringCache. ifPacketIN handles
 * a timed-out entry: it re-sends it, or marks it failed once isCountEnough is true. Receipts enter
 * through handleReceivedMessage, and a receiver thread drains them, clearing the pending entry and
 * pushing the status to stored chat messages and the UI. A second thread drains the offline queue
 * after sendOffLineMessage sets the ready flag; initialize must run before any add method, and
 * destroy stops both threads.
 */
package app.messaging;

import ak.group.event.ChatMessageEvent;
import ak.group.event.MessageUpdateEvent;
import app.im.module.ChatMessage;
import app.im.module.CtrlMessage;
import app.im.module.MessageReceipt;
import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableMessageManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.ExpiringMap;
import ak.im.utils.ExpiryListener;
import ak.im.utils.Logger;
import ak.im.utils.PacketEvent;
import ak.im.utils.ReliableMessage;
import ak.im.utils.ReliablePacket;
import ak.im.utils.ReliablePresence;
import im.smack.OfflineRequestIQ;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class MessageReliabilityManager {

    /**
     * Eagerly created single instance. The constructor only builds locks and conditions, so the
     * threads, map and cache exist only after initialize.
     */
    static MessageReliabilityManager instance = new MessageReliabilityManager();
    private final String tag = "MessageReliabilityManager";
    private Lock receiveLock;
    private Lock offlineLock;
    private Condition receiveCondition;
    private Condition offlineCondition;
    private Thread receiverThread;
    private Thread offlineThread;
    private XMPPConnection connection;
    /**
     * Read by both worker loops. destroy clears it so they exit once their current wait or sleep
     * returns.
     */
    private volatile boolean running = true;
    /**
     * Gate for the offline sender. sendOffLineMessage sets it and waitingForOnline clears it;
     * while it is false the sender sleeps a second per check.
     */
    private volatile boolean offlineReady = false;
    private ExpiryListener expiryListener = new ReliabilityExpiryListener(this);
    /**
     * Stanzas awaiting a receipt, keyed the way the add methods derive the key. Callers and the
     * receiver thread both touch it, hence a concurrent map.
     */
    private ConcurrentMap<String, ReliablePacket> pendingPackets;
    /**
     * Plain LinkedList, so every access goes through receiveLock.
     */
    private Queue<MessageReceipt> receivedQueue = new LinkedList<>();
    /**
     * Guarded by offlineLock. Holds stanzas to send once the connection is authenticated and
     * offline delivery is ready.
     */
    private Queue<Stanza> offlineQueue = new LinkedList<>();
    private ExpiringMap<String, String> expiringCache;

    private MessageReliabilityManager() {
        receiveLock = new ReentrantLock();
        offlineLock = new ReentrantLock();
        receiveCondition = receiveLock.newCondition();
        offlineCondition = offlineLock.newCondition();
    }

    public static MessageReliabilityManager getInstance() {
        return instance;
    }

    /**
     * Registers a sent message for receipt tracking. For chat or attachment messages whose with
     * property does not start with customerservice, the key is with, an underscore and the stanza
     * id; otherwise it is the bare stanza id. For example, with alice and stanza id 7 on a chat
     * message gives alice_7. Receipts and timeout events must carry the same key.
     */
    public void addMessageForReliability(Message packet) {
        String id;
        String msgType = MessageManager.getStringProperty(packet, "message.prop.type");
        String ctrlMsgtype = MessageManager.getStringProperty(packet, "message.prop.ctrl.msgtype");
        String with = MessageManager.getStringProperty(packet, "message.prop.with");
        if (with != null && !with.startsWith("customerservice")) {
            if (("message.prop.type.chat".equals(msgType) || CtrlMessage.isAttachmentMsg(ctrlMsgtype))) {
                id = with + "_" + packet.getStanzaId();
            } else {
                id = packet.getStanzaId();
            }
        } else {
            id = packet.getStanzaId();
        }
        // Without a key the message could never be matched to a receipt, so it is not tracked.
        if (id == null) return;
        // A first registration wraps the packet. A repeat only refreshes the five-second expiry,
        // keeping the existing ReliableMessage and its state.
        if (pendingPackets.get(id) == null) {
            String messageType = MessageManager.getStringProperty(packet, "message.prop.type");
            // Messages without a type property are not tracked at all.
            if (messageType == null) return;
            ReliableMessage msg;
            // The first ReliableMessage argument is 6 for chat and for unmatched types, and 10
            // only when the type equals the ctrl msgtype key string.
            if (messageType.equals("message.prop.type.chat")) {
                msg = new ReliableMessage(6, packet);
            } else if (messageType.equals("message.prop.ctrl.msgtype")) {
                msg = new ReliableMessage(10, packet);
            } else {
                msg = new ReliableMessage(6, packet);
            }
            pendingPackets.put(id, msg);
            expiringCache.put(id, packet, 5L, TimeUnit.SECONDS);
        } else {
            expiringCache.put(id, packet, 5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Queues a stanza for sending once online. Chat messages and the listed media control types
     * are not queued; their stored message is marked error by its id property instead. Control
     * types missing from this list, such as redpocket, do go to the queue.
     */
    public void addOFFLineMessage(Stanza packet) {
        if (packet instanceof Message) {
            Message msg = (Message) packet;
            String msgType = MessageManager.getStringProperty(msg, "message.prop.type");
            // Chat text is never resent from the queue; it is marked error with no timestamp and
            // seqNO -1.
            if (msgType != null && msgType.equals("message.prop.type.chat")){
                Logger.i(tag,"text message resend offline");
                updateChatMessageStatus(MessageManager.getStringProperty(msg, "message.prop.id"),
                        "error" , null, -1);
                return;
            }
            String ctrlType = MessageManager.getStringProperty(msg,"message.prop.ctrl.msgtype");
            if ("audio".equals(ctrlType)
                    || ("file").equals(ctrlType)
                    || ("image").equals(ctrlType)
                    || ("video").equals(ctrlType)
                    || ("muc_vote").equals(ctrlType)
                    || ("card").equals(ctrlType)
                    || ("articles").equals(ctrlType)
                    || ("webpage").equals(ctrlType)
                    ){
                Logger.i(tag,"media message resend offline");
                updateChatMessageStatus(MessageManager.getStringProperty(msg, "message.prop.id"),
                        "error" , null, -1);
                return;
            }

        }
        offlineLock.lock();
        if (packet != null) {
            // The duplicate check relies on Stanza equality, so re-adding the same object while it
            // is still queued is ignored.
            if (!offlineQueue.contains(packet)) {
                Logger.i(tag, "add offline message id is " + packet.getStanzaId());
                offlineQueue.add(packet);
            }
        } else {
            Logger.w(tag,"add packet is null");
        }
        // Signals even when nothing was added; the taker rechecks emptiness in its loop.
        offlineCondition.signal();
        offlineLock.unlock();
    }

    /**
     * Tracks a presence under its raw stanza id. Presences without an id, and unavailable ones,
     * are not tracked, so going offline is never retried.
     */
    public void addPresenceForReliability(Presence packet) {
        if (packet.getStanzaId() == null) return;
        if (Presence.Type.unavailable == packet.getType()) return;
        // A presence with no status becomes the online kind (first argument 3), and one carrying a
        // status the update kind (10). A repeat only refreshes the expiry.
        if (pendingPackets.get(packet.getStanzaId()) == null) {
            ReliablePresence p;
            if (packet.getStatus() == null) {//online
                p = new ReliablePresence(3, packet);
            } else {//update status
                p = new ReliablePresence(10, packet);
            }
            pendingPackets.put(packet.getStanzaId(), p);
            expiringCache.put(packet.getStanzaId(), packet, 5L, TimeUnit.SECONDS);
        } else {
            expiringCache.put(packet.getStanzaId(), packet, 5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs the removal on a new thread per call, so the caller does not wait on the map scan.
     */
    public void cancelSYSReliability(final String sessionID) {
        Thread t = new SysRemoveThread(sessionID);
        t.setName("remove-sys");
        t.start();
    }

    /**
     * Interrupting wakes threads blocked in await or sleep. The take methods then return null, and
     * the loops see running is false.
     */
    public void destroy() {
        Logger.i(tag, "worker destroy");
        this.running = false;
        if (receiverThread != null) {
            this.receiverThread.interrupt();
        }
        if (offlineThread != null) {
            this.offlineThread.interrupt();
        }
    }

    /**
     * Producer side of the receipt queue; the receiver thread is its only consumer.
     */
    public void handleReceivedMessage(MessageReceipt msg) {
        receiveLock.lock();
        if (msg != null) {
            receivedQueue.add(msg);
        } else {
            Logger.w(tag,"add message is null");
        }
        // Signals even for a null receipt; the waiting thread keeps looping while the queue is
        // empty.
        receiveCondition.signal();
        receiveLock.unlock();
    }

    /**
     * Handles a timed-out tracked stanza. Messages are looked up by the event id, which must be
     * the prefixed key from addMessageForReliability; presences are looked up by their own stanza
     * id. Until isCountEnough holds, the stanza is re-sent on the current connection, or queued
     * offline if that connection is absent or unauthenticated. The entry stays in pendingPackets
     * in every branch here.
     */
    public void ifPacketIN(PacketEvent pe) {
        Stanza packet = pe.getStanza();
        if (packet instanceof Message) {
            ReliableMessage _rp = (ReliableMessage) pendingPackets.get(pe.getId());
            if (_rp != null) {
                // After the last attempt a message is reported as error, with no timestamp and
                // seqNO -1.
                if (_rp.isCountEnough()) {
                    dispatchMessageStatus(_rp, "error", true);
                } else {
                    //重新发送
                    Logger.i(tag, "time out and resend id is " + pe.getId());
                    // Re-read on each attempt, because the session may have reconnected since
                    // initialize stored it.
                    connection = XmppSessionManager.getInstance().getConnection();
                    if (connection == null || !connection.isAuthenticated()) {
                        addOFFLineMessage(_rp.getPacket());
                        return;
                    }
                    _rp.sendStanza(connection);
                }
            }
        } else if (packet instanceof Presence) {

            ReliablePresence _rp = (ReliablePresence) pendingPackets.get(packet.getStanzaId());
            if (_rp != null) {
                if (_rp.isCountEnough()) {
                    // A null status marks the online presence registered with argument 3. Only
                    // that kind is queued offline after its last attempt; status updates are just
                    // logged.
                    if (((Presence) _rp.getPacket()).getStatus() == null) {//不在线
                        try {
                            addOFFLineMessage(_rp.getPacket());
                        } catch (Exception e) {
                            Logger.w(tag,"reconnect error" + packet.getStanzaId());
                        }
                    } else {
                        //update status error
                        Logger.w(tag,"presence update resend failure" + packet.getStanzaId());
                    }
                } else {
                    //重新发送
                    Logger.i(tag, "time out and resend id is " + packet.getStanzaId());
                    connection = XmppSessionManager.getInstance().getConnection();
                    if (connection == null || !connection.isAuthenticated()) {
                        addOFFLineMessage(_rp.getPacket());
                        return;
                    }
                    _rp.sendStanza(connection);
                }
            }
        }
    }

    /**
     * Starts both worker threads, then creates the pending map and the expiring cache. The tag
     * argument is used only for the start log, not for the tag field.
     */
    public void initialize(String tag) {
        this.receiverThread = new Thread(new ReceiptReceiverThread());
        this.receiverThread.setName("msg-receiver");
        receiverThread.start();

        this.offlineThread = new Thread(new OfflineSendThread());
        this.offlineThread.setName("offline-msg-sender");
        offlineThread.start();

        pendingPackets = new ConcurrentHashMap<>();
        expiringCache = new ExpiringMap<>(expiryListener);
        connection = XmppSessionManager.getInstance().getConnection();
        Logger.d(tag, "worker start");
    }

    /**
     * Sends the offline request IQ and marks offline delivery ready. Any send failure, including a
     * null connection, is swallowed, and the flag is still set.
     */
    public void sendOffLineMessage() {
        try {
            OfflineRequestIQ offlineRequestIQ = new OfflineRequestIQ("add");
            XmppSessionManager.getInstance().getConnection().sendStanza(offlineRequestIQ);
        } catch (Exception e) {
        }
        setOfflineReady(true);
    }

    /**
     * Pauses the offline sender without discarding its queue.
     */
    public void waitingForOnline() {
        setOfflineReady(false);
    }

    /**
     * Blocks until a receipt is queued; the while loop guards against spurious wakeups. Returns
     * null if interrupted, and the receiver loop skips a null.
     */
    private MessageReceipt takeReceivedMessage() {
        MessageReceipt msg = null;
        receiveLock.lock();
        try {
            while (receivedQueue.isEmpty()) {
                receiveCondition.await();
            }
            msg = receivedQueue.poll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            receiveLock.unlock();
        }
        return msg;
    }

    /**
     * Same blocking take for the offline queue, also returning null on interrupt.
     */
    private Stanza takeOfflineStanza() {
        Stanza packet = null;
        offlineLock.lock();
        try {
            while (offlineQueue.isEmpty()) {
                offlineCondition.await();
            }
            packet = offlineQueue.poll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            offlineLock.unlock();
        }
        return packet;
    }

    private boolean getOfflineReady() {
        return offlineReady;
    }

    private void setOfflineReady(boolean offlineReady) {
        this.offlineReady = offlineReady;
    }

    /**
     * Only chat and groupchat messages reach the status update; other message types are ignored
     * here.
     */
    private void dispatchMessageStatus(ReliableMessage msg, String status, boolean isTimeout) {
        //update ui
        Message packet = (Message) msg.getPacket();
        Message.Type type = packet.getType();
        if (type.equals(Message.Type.groupchat)) {
            updateUiForMessage(msg, status, isTimeout);
        } else if (type.equals(Message.Type.chat)) {
            updateUiForMessage(msg, status, isTimeout);
        }
    }

    /**
     * Reads the server timestamp and seqNo that the receiver thread copied onto the packet, then
     * routes the status by message kind. The timestamp may be a String or a Long. seqNo counts
     * only as a Long and stays -1 otherwise, so timeout paths pass -1.
     */
    private void updateUiForMessage(ReliableMessage msg, String status, boolean isTimeout) {
        Message packet = (Message) msg.getPacket();
        Object timeObk = MessageManager.getProperty(packet, "message.prop.timestamp");
        String timestamp = null;
        if (timeObk instanceof String){
            timestamp = (String) timeObk;
        }else if (timeObk instanceof Long){
            timestamp = timeObk.toString();
        }
        long seqNO = -1;
        try {
            Object seqNOObj = MessageManager.getProperty(packet, "message.prop.seqNo");
            if (seqNOObj instanceof Long) {
                seqNO = (long) seqNOObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.i(tag, "update ui::" + packet.getStanzaId() + "::type is::" + packet.getType() +
                "::message types is::" + MessageManager.getStringProperty(packet, "message.prop.type")
                + "::status is ::" + status +",timestamp:" + timestamp + ",seqNO:" + seqNO);
        // Chat messages update the stored message found by its id property.
        if (MessageManager.getStringProperty(packet, "message.prop.type").equals("message.prop.type.chat")) {
            //single and group chat message
            updateChatMessageStatus(packet, status, timestamp, seqNO);
        } else {//control message
            String ctrlType = MessageManager.getStringProperty(packet, "message.prop.ctrl.msgtype");
            // Attachment-like control types go through handleMessageStatus, so the chat's send
            // callback also fires.
            if ("audio".equals(ctrlType)
                    || ("file").equals(ctrlType)
                    || ("image").equals(ctrlType)
                    || ("video").equals(ctrlType)
                    || ("card").equals(ctrlType)
                    || ("articles").equals(ctrlType)
                    || ("webpage").equals(ctrlType)
                    || ("muc_vote").equals(ctrlType)
                    || ("redpocket").equals(ctrlType)
                    || ("tips_redpocket").equals(ctrlType)) {
                //audio file
                handleMessageStatus(packet, status, timestamp, seqNO);
            } else if ("remote_server_unavailable".equals(ctrlType)) {
                // The body is JSON and must hold both server_id and message_id. message_id names
                // the message to mark as error, in the unstable store when chattype is unstable.
                String body = packet.getBody();
                JSONObject messageIdJson = JSON.parseObject(body);
                if (messageIdJson.containsKey("server_id") && messageIdJson.containsKey("message_id")) {
                    //delete the server id
                    updateMessageErrorById(messageIdJson.getString("message_id"),"unstable".equals(MessageManager.getStringProperty(packet, "message.prop.chattype")));
                } else {
                    Logger.w(tag, "illegal body ignore:" + body);
                }
            } else {
                // Other control messages act only on timeout, by going to the offline queue. A
                // receipt for them just clears the pending entry.
                if (isTimeout) {//超时次数已满
                    try {
                        addOFFLineMessage(msg.getPacket());
                    } catch (Exception e) {
                        Logger.w(tag,"reconnect error" + packet.getStanzaId());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Updates an unstable chat's message status and posts a ChatMessageEvent. Nothing is posted
     * when the message is not found.
     */
    private void postSendStatus(String uniqueId, String status) {
        ChatMessage msg = UnstableMessageManager.getIntance().updateSendStatus(uniqueId, status);
        if (msg == null) return;
        EventBus.getDefault().post(new ChatMessageEvent(msg,false,false));
    }

    /**
     * Persists status, timestamp and seqNO, mirrors them on the loaded object and posts an
     * update-UI event. Returns null when no message, or no unique id, is found.
     */
    private ChatMessage updateChatMessageStatus(String uniqueId, String status, String timestamp, long seqNO) {
        ChatMessage msg = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
        if (msg != null && !TextUtils.isEmpty(msg.getUniqueId())) {
            MessageManager.getInstance().updateSendStatusAndTimestamp(msg, status, timestamp, seqNO);
            if (!TextUtils.isEmpty(timestamp)) msg.setTimestamp(timestamp);
            // A message still inprogress that gets a positive seqNO becomes success whatever
            // status was passed. For example, inprogress with seqNO 12 becomes success, while
            // seqNO -1 from a timeout takes the given status.
            if ("inprogress".equals(msg.getStatus()) && seqNO > 0) {
                msg.setStatus("success");
            } else {
                msg.setStatus(status);
            }
            msg.setmSeqNO(seqNO);
            AKSessionManager.getInstance().updateSessionLocalLastMessageSeq(msg);
            AKSessionManager.getInstance().maybeUpdateFetchedInfoAfterSendAMessage(seqNO, msg.getWith());
            MessageUpdateEvent updateEvent = new MessageUpdateEvent(msg);
            updateEvent.action = "update-UI";
            EventBusHelper.sendEvent(updateEvent);
            return msg;
        }
        Logger.w(tag, "terrible msg is null or:"+msg);
        return null;
    }

    private void updateChatMessageStatus(Message packet, String status, String timestamp, long seqNO) {
        updateChatMessageStatus(MessageManager.getStringProperty(packet, "message.prop.id"), status, timestamp, seqNO);
    }

    /**
     * Unstable chats keep their status in UnstableMessageManager; every other chat type uses
     * MessageManager. The outcome goes on to MessageManager's send callback of the chat: a group's
     * or a single chat's.
     */
    private void handleMessageStatus(Message packet, String status, String timestamp, long seqNO) {
        String id = MessageManager.getStringProperty(packet, "message.prop.id");
        boolean unstable = "unstable".equals(MessageManager.getStringProperty(packet, "message.prop.chattype"));
        ChatMessage msg = unstable ? UnstableMessageManager.getIntance().getUnstableMessageByUniqueID(id)
                : updateChatMessageStatus(id, status, timestamp, seqNO);
        if (msg == null) return;
        // For unstable chats the status is set only on the returned object; nothing here persists
        // it.
        if (unstable) msg.setStatus(status);
        (packet.getType() == Message.Type.groupchat ? MessageManager.getInstance().groupFileSendCallback
                : MessageManager.getInstance().singleChatSendCallback).onSentResult(msg, null);
    }

    private void updateMessageErrorById(String ackId, boolean is_unstable) {
        if(is_unstable)
            postSendStatus(ackId,"error");
        else
            updateChatMessageStatus(ackId, "error",null,-1);
    }

    /**
     * Drops pending entries whose trimmed message body equals the session id. Every value is cast
     * to Message, so any exception ends the scan and is only logged; this includes a presence
     * entry or a null body. Entries removed before the exception stay removed.
     */
    private class SysRemoveThread extends Thread {
        String sessionID;

        public SysRemoveThread(String sessionID) {
            this.sessionID = sessionID;
        }

        @Override
        public void run() {
            try {
                // The concurrent map's iterator tolerates removal through the map during
                // iteration.
                Iterator<Map.Entry<String, ReliablePacket>> it = pendingPackets.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ReliablePacket> o = it.next();
                    String body = ((Message) o.getValue().getPacket()).getBody();
                    if (sessionID.equals(body.trim())) {
                        pendingPackets.remove(o.getKey());
                        Logger.i(tag, "SYS remove successful session id is:" + body);
                    }
                }
            } catch (Exception e) {
                Logger.w(tag, "SYS remove failure");
            }
            return;
        }
    }

    /**
     * Consumer loop for receipts. Each receipt is handled inside its own try, so one bad receipt
     * does not stop the thread.
     */
    private class ReceiptReceiverThread extends Thread {
        @Override
        public void run() {
            while (running) {
                MessageReceipt msg = takeReceivedMessage();
                if (msg == null) {
                    Logger.w(tag,"message is null");
                    continue;
                }
                try {
                    if (msg.getMessageType() != null && msg.getMessageID() != null) {
                        if ("message".equals(msg.getMessageType())) {
                            // Matched by the receipt's id, which must equal the key used at
                            // registration.
                            ReliableMessage rm = (ReliableMessage) pendingPackets.get(msg.getMessageID());

                            if (rm != null) {
                                String timestamp = msg.getTimestamp();
                                long seqNO = msg.getmSeqNO();
                                // seqNo is copied only when a timestamp is present;
                                // updateUiForMessage reads both from these properties.
                                if (!TextUtils.isEmpty(timestamp)) {
                                    MessageManager.addProperty(rm.getPacket(), "message.prop.timestamp", timestamp);
                                    MessageManager.addProperty(rm.getPacket(), "message.prop.seqNo", seqNO);
                                }
                                // Removed before dispatching, so a later timeout for this id finds
                                // no entry and does nothing.
                                pendingPackets.remove(msg.getMessageID());
                                dispatchMessageStatus(rm, msg.getStatus(), false);
                            } else {
                                //打印下id
                                Logger.i(tag,"message receipts not be used:" + msg.getMessageID());
                            }
                        } else if ("presence".equals(msg.getMessageType())) {
                            //删除
                            ReliablePresence rp = (ReliablePresence) pendingPackets.get(msg.getMessageID());
                            // Presence receipts just end tracking; no status is reported.
                            if (rp != null) {
                                pendingPackets.remove(msg.getMessageID());
                            } else {
                                Logger.i(tag,"presence receipts not be used:" + msg.getMessageID());
                            }
                        } else {
                            Logger.w(tag, "receive illegal message receipts, id is " + msg.getMessageID());
                        }
                    } else if (msg.getMessageType() == null && msg.getMessageID() != null) {
                        Logger.w(tag, "message type is null:" + msg.getMessageID());
                        pendingPackets.remove(msg.getMessageID());
                    } else {
                        Logger.w(tag, "message type and id both null::" + msg.toString());
                    }
                } catch (Exception e) {
                    Logger.w(tag,"is Exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drains the offline queue while offline delivery is ready, one stanza per pass.
     */
    private class OfflineSendThread extends Thread {
        public void run() {
            while (running) {
                // When not ready, the loop sleeps a second and checks again.
                if (getOfflineReady()) {//network and managed cxn is ok
                    connection = XmppSessionManager.getInstance().getConnection();
                    // Without an authenticated connection the loop goes straight back to the check
                    // without taking a stanza.
                    if (connection == null || !connection.isAuthenticated()) {
                        continue;
                    }
                    // Blocks here until something is queued. The connection is fetched again
                    // afterwards because it may have changed while waiting.
                    Stanza packet = takeOfflineStanza();
                    //send
                    try {
                        Logger.i(tag, "send offline message id is " + packet.getStanzaId());
                        connection = XmppSessionManager.getInstance().getConnection();
                        if (connection == null) {
                            addOFFLineMessage(packet);
                            continue;
                        }
                        if (packet instanceof Message) {
                            Message config = (Message) packet;
                            // The from address is overwritten with the current connection's user
                            // before sending.
                            config.setFrom(connection.getUser());
                            connection.sendStanza(config);
                        } else if (packet instanceof Presence) {
                            connection.sendStanza(packet);
                        } else if (packet instanceof IQ) {

                        }
                    } catch (NullPointerException e) {
                        // A NullPointerException drops the stanza after logging it; it is not
                        // re-queued.
                        e.printStackTrace();
                        if (packet != null) {
                            Logger.w(tag,"packet is illegal:" + packet.toXML());
                        }
                    } catch (Exception e) {
                        // Any other failure puts the stanza back on the queue and waits two
                        // seconds before the next pass.
                        e.printStackTrace();
                        addOFFLineMessage(packet);
                        try {
                            Thread.sleep(1000 * 2);
                        } catch (InterruptedException ex) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
