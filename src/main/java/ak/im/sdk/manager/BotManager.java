/*
 * Tracks followed bots in a ConcurrentHashMap mirrored by the bots table, read lazily from the
 * database on first use, plus a RAM-only map of bots found by search. followBot asks the server to
 * follow, then moves the bot from the search map into the followed map and table and posts a
 * BotEvent. Syncing takes two calls in order: syncBot fetches the server's list into fetchedBots,
 * then handleSyncBotInfoResponse replaces the followed set with it when the response version is
 * above the one stored in sync_info. Both sync methods lock the instance, so fetchedBots is not
 * read while it is being set.
 */
package ak.im.sdk.manager;

import ak.database.DatabaseHelper;
import ak.group.event.BotEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.comm.Base64Util;
import app.im.module.BotModel;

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
 * The bots this user follows (RAM and the bots table, keyed by bot name) and the ones a server
 * search found.
 */
public class BotManager {
    private static final String TAG = "BotManager";
    private static final String TABLE = "bots";
    private static final String SYNC_TYPE = "bot_info";

    /**
     * Keyed by bot name; entries restored from the table carry only the name, since ensureLoaded
     * reads nothing else.
     */
    private final Map<String, BotModel> bots = new ConcurrentHashMap<>();
    /**
     * Search results, kept only in RAM; followBot removes an entry once it is followed.
     */
    private final Map<String, BotModel> tempBots = new ConcurrentHashMap<>();
    /**
     * Set only after a successful table read; volatile so the unlocked check in ensureLoaded sees
     * the write.
     */
    private volatile boolean loaded;
    /**
     * The list syncBot fetched, applied by handleSyncBotInfoResponse.
     */
    private List<BotModel> fetchedBots;

    private BotManager() {
    }

    private static class InstanceHolder {
        static final BotManager INSTANCE = new BotManager();
    }

    public static BotManager getSingleton() {
        return InstanceHolder.INSTANCE;
    }

    private void ensureLoaded() {
        // Double-checked: the first check skips the lock once loaded, the second stops two threads
        // that both waited on the lock from reading the table twice.
        if (loaded) return;
        synchronized (this) {
            if (loaded) return;
            DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
            // Without a database, loaded stays false and the read is retried on the next call.
            if (helper == null) return;
            List<BotModel> list = helper.queryForList((c, n) -> {
                BotModel bot = new BotModel();
                bot.name = c.getString(c.getColumnIndex("inner_id"));
                return bot;
            }, "SELECT inner_id FROM bots", null);
            if (list != null) {
                for (BotModel bot : list) bots.put(bot.name, bot);
            }
            loaded = true;
        }
    }

    public boolean isFollowBot(String name) {
        if (name == null) return false;
        ensureLoaded();
        return bots.containsKey(name);
    }

    public BotModel getTempBotByName(String name) {
        return name == null ? null : tempBots.get(name);
    }

    /**
     * Keeps a bot found by the server search until the user follows it.
     */
    public void addTempBot(BotModel bot) {
        // A later bot with the same name replaces the earlier one.
        tempBots.put(bot.name, bot);
    }

    private void saveBot(BotModel bot) {
        // Loading first matters: if the table were read after this put, its name-only row would
        // replace the entry just stored.
        ensureLoaded();
        bots.put(bot.name, bot);
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
        if (helper == null) return;
        ContentValues cv = new ContentValues();
        // The name fills inner_id, bot_id and nick alike.
        cv.put("inner_id", bot.name);
        cv.put("bot_id", bot.name);
        cv.put("nick", bot.name);
        cv.put("update_time", System.currentTimeMillis());
        // Update or insert keyed on inner_id, so saving a name a second time changes its row
        // instead of adding one.
        if (helper.isExistsByField(TABLE, "inner_id", bot.name)) {
            helper.update(TABLE, cv, "inner_id=?", new String[]{bot.name});
        } else {
            helper.insert(TABLE, cv);
        }
    }

    /**
     * Follows the bot on the server; emits "success" or the server's reason.
     */
    public Observable<String> followBot(String name) {
        return Observable.create(emitter -> {
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.FOLLOW_BOT, IQ.Type.set)
                    .param("name", name));
            Akeychat.OpBaseResult result = GroupManager.opResult(reply);
            // A nonzero return code does not end the stream in error: the server's description is
            // emitted as the item, and callers tell it apart from "success".
            if (result.getReturnCode() != 0) {
                emitter.onNext(result.getDescription());
                emitter.onComplete();
                return;
            }
            // A bot held from search is moved over; if none was held, a model with only the name
            // is saved.
            BotModel bot = tempBots.remove(name);
            if (bot == null) {
                bot = new BotModel();
                bot.name = name;
            }
            saveBot(bot);
            EventBusHelper.sendEvent(new BotEvent());
            emitter.onNext("success");
            emitter.onComplete();
        });
    }

    /**
     * Fetches the followed bots from the server; their list is kept for handleSyncBotInfoResponse.
     * Null when the server could not be asked.
     */
    public synchronized Akeychat.AllBotsInfoSyncResponse syncBot() {
        try {
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.BOTS, IQ.Type.get));
            // With no result to parse, null tells the caller nothing was synced, and fetchedBots
            // keeps its previous value.
            if (!(reply instanceof ChatServiceIQ) || TextUtils.isEmpty(((ChatServiceIQ) reply).result)) {
                Logger.w(TAG, "no bot list in reply");
                return null;
            }
            ChatServiceIQ list = (ChatServiceIQ) reply;
            List<BotModel> fetched = new ArrayList<>();
            for (Map<String, String> item : list.items) {
                // Items without a name are dropped.
                if (TextUtils.isEmpty(item.get("name"))) continue;
                BotModel bot = new BotModel();
                bot.name = item.get("name");
                fetched.add(bot);
            }
            // Stored before parsing, so if parseFrom throws, null is returned while fetchedBots
            // already holds the new list.
            fetchedBots = fetched;
            return Akeychat.AllBotsInfoSyncResponse.parseFrom(Base64Util.decode(list.result));
        } catch (Exception e) {
            Logger.w(TAG, "sync bots failed:" + e.getMessage());
            return null;
        }
    }

    private long localVersion() {
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
        if (helper == null) return 0;
        Long ver = helper.queryForObject((c, n) -> c.getLong(0),
                "SELECT sync_ver_code FROM sync_info WHERE sync_type=?", new String[]{SYNC_TYPE});
        // No row or no database gives 0, so any positive server version counts as newer.
        return ver == null ? 0 : ver;
    }

    /**
     * Makes the fetched list the followed bots when its version is newer than the local one.
     */
    public synchronized int handleSyncBotInfoResponse(Akeychat.AllBotsInfoSyncResponse response) {
        // Returns -1 when there is no response or syncBot has not yet stored a list.
        if (response == null || fetchedBots == null) return -1;
        long local = localVersion();
        // Example: local 5 and response 5 returns 0 with nothing changed; response 6 replaces the
        // followed set.
        if (response.getVersioncode() <= local) {
            Logger.i(TAG, "bots are current:" + local);
            return 0;
        }
        // Load before clearing, so a later lazy load cannot bring the deleted rows back into the
        // map.
        ensureLoaded();
        bots.clear();
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
        if (helper != null) helper.deleteAllDataInTable(TABLE);
        for (BotModel bot : fetchedBots) saveBot(bot);
        // The new version is recorded only after every fetched bot has been saved.
        SyncManager.getSingleton().updateSyncInfo(SYNC_TYPE, response.getVersioncode());
        EventBusHelper.sendEvent(new BotEvent());
        return 0;
    }
}
