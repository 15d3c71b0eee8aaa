package app.presenter.impl;

import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.ApprovalNotificationManager;
import ak.im.ui.view.intfer.IApprovalNoticeAdapter;
import ak.im.utils.ActivityUtils;
import app.im.module.AKSession;
import app.im.module.ChatMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills the list of approval notices page by page, then asks the server for the current status of
 * the notices of each page: deleted or hidden ones leave the list (ApprovalStatusObserver).
 */
public class ApprovalNotificationPresenterImpl {
    private final IApprovalNoticeAdapter adapter;
    private final MessagePool messagePool = new MessagePool();
    /**
     * The approval-notice session; null until the first page is loaded.
     */
    private volatile AKSession session;

    public ApprovalNotificationPresenterImpl(IApprovalNoticeAdapter adapter) {
        this.adapter = adapter;
    }

    public IApprovalNoticeAdapter getAdapter() {
        return adapter;
    }

    public MessagePool getMessagePool() {
        return messagePool;
    }

    public AKSession getSession() {
        return session;
    }

    /**
     * Loads count notices from offset (newest first), shows them and then refreshes their status.
     */
    public void loadNotices(int offset, int count) {
        ApprovalNotificationManager manager = ApprovalNotificationManager.Companion.getInstance();
        manager.queryApprovalNotificationListWithRx(offset, count)
                .subscribeOn(Schedulers.io())
                .doOnNext(list -> session = AKSessionManager.getInstance().getAKSession(manager.getApprovalNotificationWith()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotices, ActivityUtils::logRXException);
    }

    private void showNotices(List<ChatMessage> list) {
        long from = Long.MAX_VALUE;
        long to = Long.MIN_VALUE;
        for (ChatMessage msg : list) {
            messagePool.addOneMessage(msg);
            long time = Long.parseLong(msg.getTimestamp());
            from = Math.min(from, time);
            to = Math.max(to, time);
        }
        adapter.addMessages(list);
        adapter.notifyDataChanged();
        if (list.isEmpty()) return;
        Observable.create(new ChatStatusSubscriber(this, from, to))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApprovalStatusObserver(this));
    }

    /**
     * The notices on screen, by unique id.
     */
    public static class MessagePool {
        private final Map<String, ChatMessage> messages = new ConcurrentHashMap<>();

        public void addOneMessage(ChatMessage msg) {
            messages.put(msg.getUniqueId(), msg);
        }

        public ChatMessage getOneMessage(String uniqueId) {
            return messages.get(uniqueId);
        }

        public void removeOneMessage(String uniqueId) {
            messages.remove(uniqueId);
        }
    }
}
