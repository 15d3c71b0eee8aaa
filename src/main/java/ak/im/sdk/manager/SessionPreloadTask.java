package ak.im.sdk.manager;

import ak.group.event.SessionRefreshEvent;
import app.im.module.AKSession;
import app.im.module.ChatMessage;
import ak.im.utils.AppLogger;
import ak.im.utils.EventBusHelper;

import com.asim.protobuf.Akeychat.ChatSessionInfo;
import com.asim.protobuf.Akeychat.ChatType;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 优先加载最近联系但未读的
 * 然后加载最近联系已读的
 */
final class SessionPreloadTask implements Consumer<Long> {
    /**
     * Raw list; accept casts every element to ChatSessionInfo, so any other element type throws
     * ClassCastException.
     */
    final List sessions;

    SessionPreloadTask(List sessions) {
        this.sessions = sessions;
    }

    /**
     * Runs on each tick and ignores the Long value. It queues every session that has messages not
     * yet fetched, unread ones first, then pulls each one on the calling thread.
     */
    @Override
    public void accept(Long l) throws Exception {
        AppLogger.i("MessageManager", "preload task run in thread:" + Thread.currentThread().getName());
        Iterator it = sessions.iterator();
        ArrayList<MessageManager.PreloadEntry> alreadyReadList = new ArrayList<>();
        ArrayList<MessageManager.PreloadEntry> unreadList = new ArrayList<>();
        while (it.hasNext()) {
            ChatSessionInfo chatSessionInfo = (ChatSessionInfo) it.next();
            long l1 = chatSessionInfo.getLastMessageSeqNo();
            String peerName = chatSessionInfo.getPeername();

            AKSession akSession = AKSessionManager.getInstance()
                    .getAKSessionBySessionId(chatSessionInfo.getSessionId());
            if (akSession != null) {
                // The local copy already reaches the server's last seq no, so there is nothing new
                // to pull.
                if (akSession.getFetchedLastSeqNo() >= l1) {
                    // has done fetch now
                    continue;
                }
            }
            MessageManager.PreloadEntry preloadEntry = new MessageManager.PreloadEntry();
            preloadEntry.state = MessageManager.PreloadEntry.STATE_NEW;
            // With no local session, fetchedLastSeqNo keeps its default, which sends the entry
            // down the backward-pull branch below.
            if (akSession != null) {
                preloadEntry.fetchedLastSeqNo = akSession.getFetchedLastSeqNo();
            }
            preloadEntry.info = chatSessionInfo;
            // The unread count alone decides which list the entry joins; zero counts as read.
            preloadEntry.unreadCount = chatSessionInfo.getUnReadCount();
            if (preloadEntry.unreadCount > 0) {
                unreadList.add(preloadEntry);
            } else {
                alreadyReadList.add(preloadEntry);
            }
            AppLogger.i("MessageManager", "synced session info ,last-seq-no:" + l1 + ",peer name:" + peerName);
        }
        // The queue is shared static state. A later run clears it, so entries left over from an
        // earlier run are dropped. The +1 keeps the initial capacity at least 1 when both lists
        // are empty, because PriorityBlockingQueue rejects a capacity below 1.
        if (MessageManager.preloadQueue == null) {
            // The comparator is negated, so the entry with the highest priority is polled first.
            MessageManager.preloadQueue = new PriorityBlockingQueue<>(unreadList.size() +
                    alreadyReadList.size() + 1, (left, right) -> -(left.priority - right.priority));
        } else {
            MessageManager.preloadQueue.clear();
        }
        // Each entry takes getCurrentPriority before reducePriority is called. The order of these
        // two loops is what sets the poll order: unread entries are numbered before read ones.
        if (unreadList.size() > 0) {
            for (MessageManager.PreloadEntry preloadEntry : unreadList) {
                preloadEntry.priority = MessageManager.PreloadEntry.getCurrentPriority();
                MessageManager.PreloadEntry.reducePriority();
                MessageManager.preloadQueue.put(preloadEntry);
            }
        } else {
            AppLogger.w("MessageManager", "there is nothing unread session");
        }
        if (alreadyReadList.size() > 0) {
            for (MessageManager.PreloadEntry allReadEntry : alreadyReadList) {
                allReadEntry.priority = MessageManager.PreloadEntry.getCurrentPriority();
                MessageManager.PreloadEntry.reducePriority();
                MessageManager.preloadQueue.put(allReadEntry);
            }
        } else {
            AppLogger.w("MessageManager", "there is nothing all read session");
        }
        // An empty queue makes poll return null, which ends the loop on its first pass.
        do {
            // do fetch session chat
            MessageManager.PreloadEntry preloadEntry = MessageManager.preloadQueue.poll();
            if (preloadEntry == null) {
                AppLogger.w("MessageManager", "p b is null");
                break;
            }
            List<ChatMessage> chatMessages = null;
            ChatSessionInfo chatSessionInfo = preloadEntry.info;
            // An entry moves from NEW to LOADING to LOADED even when its type is unknown and
            // nothing is pulled.
            preloadEntry.state = MessageManager.PreloadEntry.STATE_LOADING;
            ChatType chatType = chatSessionInfo.getType();
            // With nothing fetched (0 or below), pull 20 messages backwards from the server's last
            // seq no, using count -20. Otherwise pull 20 forwards starting just after the last
            // fetched one. Example: fetchedLastSeqNo 57 pulls from 58 with count 20.
            if (preloadEntry.fetchedLastSeqNo <= 0) {
                if (chatType == ChatType.GroupChat) {
                    chatMessages = MessageManager.pullGroupChatMessage(chatSessionInfo.getSessionId()
                            , chatSessionInfo.getLastMessageSeqNo(), -20);
                } else if (chatType == ChatType.SingleChat) {
                    chatMessages = MessageManager
                            .pullSingleChatMessage(chatSessionInfo.getSessionId()
                                    , chatSessionInfo.getLastMessageSeqNo(), -20, "single");
                } else if (chatType == ChatType.ChannelChat) {
                    chatMessages = MessageManager
                            .pullSingleChatMessage(chatSessionInfo.getSessionId()
                                    , chatSessionInfo.getLastMessageSeqNo(), -20, "channel");
                } else if (chatType == ChatType.BotChat) {
                    chatMessages = MessageManager
                            .pullSingleChatMessage(chatSessionInfo.getSessionId()
                                    , chatSessionInfo.getLastMessageSeqNo(), -20, "bot");
                } else if (chatType == ChatType.NotificationChat) {
                    // Notification sessions are routed by peer name; any other peer name pulls
                    // nothing.
                    if ("notification_workflow".equals(chatSessionInfo.getPeername())) {
                        chatMessages = MessageManager.
                                pullSingleChatMessage(chatSessionInfo.getSessionId()
                                        , chatSessionInfo.getLastMessageSeqNo(), -20, "approval_notice");
                    } else if ("notification_friendsandmucrooms".equals(chatSessionInfo.getPeername())) {
                        chatMessages = MessageManager.
                                pullSingleChatMessage(chatSessionInfo.getSessionId()
                                        , chatSessionInfo.getLastMessageSeqNo(), -20, "approval_notice");
                    } else {
                        AppLogger.w("MessageManager", "other unknown NotificationChat type ignore:" +
                                chatSessionInfo.toString());
                    }
                } else {
                    AppLogger.w("MessageManager", "other unknown chat type ignore:" + chatSessionInfo.toString());
                }
            } else {
                if (chatType == ChatType.GroupChat) {
                    chatMessages = MessageManager
                            .pullGroupChatMessage(chatSessionInfo.getSessionId(),
                                    preloadEntry.fetchedLastSeqNo + 1, 20);
                } else if (chatType == ChatType.SingleChat) {
                    chatMessages = MessageManager.
                            pullSingleChatMessage(chatSessionInfo.getSessionId(),
                                    preloadEntry.fetchedLastSeqNo + 1, 20, "single");
                } else if (chatType == ChatType.ChannelChat) {
                    chatMessages = MessageManager.
                            pullSingleChatMessage(chatSessionInfo.getSessionId(),
                                    preloadEntry.fetchedLastSeqNo + 1, 20, "channel");
                } else if (chatType == ChatType.BotChat) {
                    chatMessages = MessageManager.
                            pullSingleChatMessage(chatSessionInfo.getSessionId(),
                                    preloadEntry.fetchedLastSeqNo + 1, 20, "bot");
                } else if (chatType == ChatType.NotificationChat) {
                    if ("notification_workflow".equals(chatSessionInfo.getPeername())) {
                        chatMessages = MessageManager.
                                pullSingleChatMessage(chatSessionInfo.getSessionId()
                                        , preloadEntry.fetchedLastSeqNo + 1, 20, "approval_notice");
                    } else if ("notification_friendsandmucrooms".equals(chatSessionInfo.getPeername())) {
                        chatMessages = MessageManager.
                                pullSingleChatMessage(chatSessionInfo.getSessionId()
                                        , preloadEntry.fetchedLastSeqNo + 1, 20, "session_type_notification");
                    } else {
                        AppLogger.w("MessageManager", "other unknown NotificationChat type ignore:" +
                                chatSessionInfo.toString());
                    }
                } else {
                    AppLogger.w("MessageManager", "other unknown chat type ignore:" + chatSessionInfo.toString());
                }
            }
            preloadEntry.state = MessageManager.PreloadEntry.STATE_LOADED;
            // A refresh event is sent only when at least one message arrived.
            if (chatMessages != null && chatMessages.size() > 0) {
                AppLogger.i("MessageManager", "we preload session message count:" + chatMessages.size());
                EventBusHelper.sendEvent(new SessionRefreshEvent(chatSessionInfo.getSessionId()));
            } else {
                AppLogger.w("MessageManager", "fetched nothing message do not send event:" +
                        chatSessionInfo.getSessionId());
            }
            AppLogger.i("MessageManager", "load session message complete,state:" + preloadEntry.state + "," +
                    "priority:" + preloadEntry.priority + ",unread:" + preloadEntry.unreadCount
                    + ",un do size:" + MessageManager.preloadQueue.size());
        } while (!MessageManager.preloadQueue.isEmpty());
        AppLogger.i("MessageManager", "preload task is finished");
    }
}
