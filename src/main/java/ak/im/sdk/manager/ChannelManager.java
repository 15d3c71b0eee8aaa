/*
 * Tracks followed channels in a ConcurrentHashMap mirrored by the channels table, read lazily from
 * the database on first use, plus a RAM-only map of channels found by search. followChannel asks
 * the server to follow, stores the channel taken from the reply's first item, else the held search
 * result, else just the name, and posts a ChannelEvent. handleSyncChannelInfoResponse fetches the
 * full list itself, replaces the followed map and table with it and records the response version,
 * applying the list whatever that version is.
 */
package ak.im.sdk.manager;

import ak.database.DatabaseHelper;
import ak.group.event.ChannelEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.im.module.ChannelInfo;

import android.content.ContentValues;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;

/**
 * The channels this user follows (RAM and the channels table, keyed by channel name) and the ones a
 * server search found.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final String TABLE = "channels";

    /**
     * Keyed by channel name; entries restored from the table hold the name from inner_id and the
     * jid from channel_id.
     */
    private final Map<String, ChannelInfo> channels = new ConcurrentHashMap<>();
    private final Map<String, ChannelInfo> tempChannels = new ConcurrentHashMap<>();
    /**
     * Set only after a successful table read; volatile so the unlocked check in ensureLoaded sees
     * the write.
     */
    private volatile boolean loaded;

    private ChannelManager() {
    }

    private static class InstanceHolder {
        static final ChannelManager INSTANCE = new ChannelManager();
    }

    public static ChannelManager getSingleton() {
        return InstanceHolder.INSTANCE;
    }

    private void ensureLoaded() {
        if (loaded) return;
        synchronized (this) {
            if (loaded) return;
            DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
            // Without a database, loaded stays false and the next call tries again.
            if (helper == null) return;
            List<ChannelInfo> list = helper.queryForList((c, n) -> {
                ChannelInfo info = new ChannelInfo();
                info.name = c.getString(c.getColumnIndex("inner_id"));
                info.jid = c.getString(c.getColumnIndex("channel_id"));
                return info;
            }, "SELECT inner_id, channel_id FROM channels", null);
            if (list != null) {
                for (ChannelInfo info : list) channels.put(info.name, info);
            }
            loaded = true;
        }
    }

    public ChannelInfo getChannelByName(String name) {
        if (name == null) return null;
        ensureLoaded();
        return channels.get(name);
    }

    public boolean isFollowChannel(String name) {
        // Goes through getChannelByName, so the first call also loads the table.
        return getChannelByName(name) != null;
    }

    public ChannelInfo getTempChannelByName(String name) {
        return name == null ? null : tempChannels.get(name);
    }

    /**
     * Keeps a channel found by the server search until the user follows it.
     */
    public void addTempChannel(ChannelInfo info) {
        tempChannels.put(info.name, info);
    }

    /**
     * Only name and jid are read from a reply item; a missing key leaves that field null.
     */
    private static ChannelInfo fromItem(Map<String, String> item) {
        ChannelInfo info = new ChannelInfo();
        info.name = item.get("name");
        info.jid = item.get("jid");
        return info;
    }

    /**
     * The name doubles as nick; update_time is the save moment in epoch milliseconds.
     */
    private static ContentValues toContentValues(ChannelInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("inner_id", info.name);
        cv.put("channel_id", info.jid);
        cv.put("nick", info.name);
        cv.put("update_time", System.currentTimeMillis());
        return cv;
    }

    private void saveChannel(ChannelInfo info) {
        // Load first, so a later lazy read cannot replace this entry with the table's row.
        ensureLoaded();
        channels.put(info.name, info);
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
        if (helper == null) return;
        // Update or insert keyed on inner_id, so saving a name again changes its row instead of
        // adding one.
        if (helper.isExistsByField(TABLE, "inner_id", info.name)) {
            helper.update(TABLE, toContentValues(info), "inner_id=?", new String[]{info.name});
        } else {
            helper.insert(TABLE, toContentValues(info));
        }
    }

    /**
     * Follows the channel on the server; emits "success" or the server's reason.
     */
    public Observable<String> followChannel(String name) {
        return Observable.create(emitter -> {
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.FOLLOW_CHANNEL, IQ.Type.set)
                    .param("name", name));
            Akeychat.OpBaseResult result = GroupManager.opResult(reply);
            // A nonzero return code is emitted as the item, not as an error; callers tell it apart
            // from "success".
            if (result.getReturnCode() != 0) {
                emitter.onNext(result.getDescription());
                emitter.onComplete();
                return;
            }
            // Removed even when the reply item is used instead, so a followed channel leaves the
            // search map.
            ChannelInfo info = tempChannels.remove(name);
            List<Map<String, String>> items = ((ChatServiceIQ) reply).items;
            // The reply's first item wins over the search result; example: search held jid A, the
            // reply gives B, and B is saved.
            if (!items.isEmpty()) info = fromItem(items.get(0));
            if (info == null) {
                info = new ChannelInfo();
                info.name = name;
            }
            saveChannel(info);
            EventBusHelper.sendEvent(new ChannelEvent());
            emitter.onNext("success");
            emitter.onComplete();
        });
    }

    /**
     * The server's channel list changed: fetches it, makes it the followed list and records its
     * version. 0 on success, -1 when the list could not be had.
     */
    public int handleSyncChannelInfoResponse(Akeychat.ChannelsSyncResponse response) {
        // A null response gives -1 before any request is sent.
        if (response == null) return -1;
        IQ reply;
        try {
            reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.CHANNELS, IQ.Type.get));
        } catch (Exception e) {
            Logger.w(TAG, "query channels failed:" + e.getMessage());
            return -1;
        }
        // A reply of another type gives -1 and leaves the followed set untouched.
        if (!(reply instanceof ChatServiceIQ)) return -1;
        List<ChannelInfo> remote = new ArrayList<>();
        for (Map<String, String> item : ((ChatServiceIQ) reply).items) {
            // Items without a name are skipped.
            if (!TextUtils.isEmpty(item.get("name"))) remote.add(fromItem(item));
        }
        // Load before clearing, so a later lazy load cannot bring the deleted rows back.
        ensureLoaded();
        channels.clear();
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
        if (helper != null) helper.deleteAllDataInTable(TABLE);
        for (ChannelInfo info : remote) saveChannel(info);
        // The version is recorded under channel_info only after all remote channels are saved.
        SyncManager.getSingleton().updateSyncInfo("channel_info", response.getVersioncode());
        EventBusHelper.sendEvent(new ChannelEvent());
        Logger.i(TAG, "channels synced:" + remote.size() + ",ver:" + response.getVersioncode());
        return 0;
    }
}
