package ak.im.sdk.manager;

import ak.database.DatabaseHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import app.im.module.BotModel;
import app.im.module.ChannelInfo;
import app.im.module.ChatSearchItem;
import app.im.module.Group;
import app.im.module.SearchResultItem;
import app.im.module.SecureSearchItem;
import app.im.module.User;

import android.database.Cursor;
import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Search for the search screen: the local part reads the per-user database, the server part asks
 * the server for strangers, public groups, channels and bots. Results are kept per search id and
 * per result kind (the searchType names the search screen uses) until the screen that started the
 * search releases them.
 * <p>
 * Row types: 1 friend, 3 joined group, 5 chat messages, 10 call log, 13 stranger, 14 public group,
 * 19/20 followed/unfollowed channel, 23/24 followed/unfollowed bot.
 */
public class SearchManager {
    private static final String TAG = "SearchManager";

    /**
     * Server search of public groups, channels and bots: children "type" (mucroom, channel or bot)
     * and "key"; the reply lists one "item" per hit with the attributes name, nick and jid.
     */
    static final String PUBLIC_SEARCH = "publicsearch";

    static {
        ProviderManager.addIQProvider(PUBLIC_SEARCH, ChatServiceIQ.NS_PREFIX + PUBLIC_SEARCH,
                new ChatServiceIQ.Provider(PUBLIC_SEARCH));
    }

    /**
     * Message type of the call records kept among the chat messages.
     */
    static final String CALL_LOG_TYPE = "call_log";

    private final Map<Long, Map<String, ArrayList<SearchResultItem>>> searched = new ConcurrentHashMap<>();

    private SearchManager() {
    }

    private static class InstanceHolder {
        static final SearchManager INSTANCE = new SearchManager();
    }

    public static SearchManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ---- local search ----

    /**
     * Searches the local data that searchType shows and keeps each kind under searchId; emits all
     * rows found. targetJid, when set, keeps only the messages of that chat.
     */
    public Observable<ArrayList<SearchResultItem>> searchDataBySearchType(String keyword, long searchId,
                                                                         String searchType, String targetJid) {
        return Observable.fromCallable(() -> {
            ArrayList<SearchResultItem> all = new ArrayList<>();
            for (String kind : localKindsOf(searchType)) {
                ArrayList<SearchResultItem> found = searchLocal(kind, keyword, targetJid);
                putSearchedData(searchId, kind, found);
                all.addAll(found);
            }
            Logger.i(TAG, "local search " + searchType + ",id:" + searchId + ",found:" + all.size());
            return all;
        });
    }

    private static List<String> localKindsOf(String searchType) {
        List<String> kinds = new ArrayList<>();
        if (searchType == null) return kinds;
        switch (searchType) {
            case "global_search":
                Collections.addAll(kinds, "user_search", "group_search", "l_c_search", "l_b_search",
                        "single_msg_search", "ch-m-s", "group_msg_search", "calllog_search");
                break;
            case "u_g_search":
                Collections.addAll(kinds, "user_search", "group_search");
                break;
            case "msg_search":
                Collections.addAll(kinds, "single_msg_search", "ch-m-s", "group_msg_search");
                break;
            case "stg_channel_search":
                kinds.add("l_c_search");
                break;
            case "stg_bot_search":
                kinds.add("l_b_search");
                break;
            case "user_search":
            case "group_search":
            case "l_c_search":
            case "l_b_search":
            case "single_msg_search":
            case "ch-m-s":
            case "group_msg_search":
            case "calllog_search":
                kinds.add(searchType);
                break;
            default:
                break;
        }
        return kinds;
    }

    private ArrayList<SearchResultItem> searchLocal(String kind, String keyword, String targetJid) {
        ArrayList<SearchResultItem> result = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getDataBaseHelper();
        if (db == null || TextUtils.isEmpty(keyword)) return result;
        String like = likeArg(keyword);
        List<? extends SearchResultItem> rows = null;
        switch (kind) {
            case "user_search":
                // contact_name is the JID: the name is matched before its "@" only
                rows = db.queryForList((c, n) -> {
                            String remark = text(c, "contact_remark");
                            return new SearchResultItem(1, localPart(text(c, "contact_name")), 1,
                                    TextUtils.isEmpty(remark) ? text(c, "contact_nickname") : remark);
                        }, "SELECT contact_name, contact_nickname, contact_remark FROM contacts WHERE "
                                + "contact_nickname LIKE ? ESCAPE '\\' OR contact_remark LIKE ? ESCAPE '\\' "
                                + "OR contact_namepy LIKE ? ESCAPE '\\' OR akey_id LIKE ? ESCAPE '\\' "
                                + "OR contact_name LIKE ? ESCAPE '\\' ORDER BY contact_sort_number, contact_namepy",
                        new String[]{like, like, like, like, like + "@%"});
                break;
            case "group_search":
                rows = db.queryForList((c, n) -> new SearchResultItem(3, text(c, "group_simplename"), 1,
                                text(c, "group_nickname")),
                        "SELECT group_simplename, group_nickname FROM groups WHERE group_nickname LIKE ? ESCAPE '\\' "
                                + "OR group_simplename LIKE ? ESCAPE '\\' OR akey_id LIKE ? ESCAPE '\\'",
                        new String[]{like, like, like});
                break;
            case "l_c_search":
                rows = db.queryForList((c, n) -> new SearchResultItem(19, text(c, "inner_id"), 1,
                                displayOr(text(c, "nick"), text(c, "inner_id"))),
                        "SELECT inner_id, nick FROM channels WHERE nick LIKE ? ESCAPE '\\' "
                                + "OR channel_id LIKE ? ESCAPE '\\' OR description LIKE ? ESCAPE '\\'",
                        new String[]{like, like, like});
                break;
            case "l_b_search":
                rows = db.queryForList((c, n) -> new SearchResultItem(23, text(c, "inner_id"), 1,
                                displayOr(text(c, "nick"), text(c, "inner_id"))),
                        "SELECT inner_id, nick FROM bots WHERE nick LIKE ? ESCAPE '\\' "
                                + "OR bot_id LIKE ? ESCAPE '\\' OR description LIKE ? ESCAPE '\\'",
                        new String[]{like, like, like});
                break;
            case "single_msg_search":
                rows = searchMessages(db, "single", like, targetJid);
                break;
            case "group_msg_search":
                rows = searchMessages(db, "group", like, targetJid);
                break;
            case "ch-m-s":
                rows = searchMessages(db, "channel", like, targetJid);
                break;
            case "calllog_search":
                rows = db.queryForList((c, n) -> {
                            SecureSearchItem item = new SecureSearchItem(10, localPart(text(c, "with")), 1,
                                    text(c, "content"));
                            item.setmSecurity(text(c, "security"));
                            return item;
                        }, "SELECT \"with\", content, security FROM im_msg_his WHERE type=? AND (content LIKE ? ESCAPE '\\' "
                                + "OR \"with\" LIKE ? ESCAPE '\\') ORDER BY timestamp DESC",
                        new String[]{CALL_LOG_TYPE, like, like + "@%"});
                break;
            default:
                break;
        }
        if (rows != null) result.addAll(rows);
        return result;
    }

    /**
     * Text messages of one chat type whose content holds the keyword, newest first; one row per
     * message.
     */
    private static List<ChatSearchItem> searchMessages(DatabaseHelper db, String chatType, String like, String targetJid) {
        String sql = "SELECT unique_id, \"with\", content, security FROM im_msg_his WHERE chatType=? AND type=? "
                + "AND security<>? AND content LIKE ? ESCAPE '\\'";
        String[] args;
        if (targetJid != null) {
            sql += " AND \"with\"=?";
            args = new String[]{chatType, "text", MessageManager.RAW_ENCRYPTION, like, targetJid};
        } else {
            args = new String[]{chatType, "text", MessageManager.RAW_ENCRYPTION, like};
        }
        sql += " ORDER BY timestamp DESC";
        return db.queryForList((c, n) -> {
            ChatSearchItem item = new ChatSearchItem(5, localPart(text(c, "with")), text(c, "unique_id"), 1,
                    text(c, "content"));
            item.setmChatType(chatType);
            item.setmSecurity(text(c, "security"));
            return item;
        }, sql, args);
    }

    // ---- kept results ----

    private void putSearchedData(long searchId, String kind, ArrayList<SearchResultItem> items) {
        searched.computeIfAbsent(searchId, id -> new ConcurrentHashMap<>()).put(kind, items);
    }

    /**
     * The rows of one kind kept for searchId; empty when there are none.
     */
    public ArrayList<SearchResultItem> getSearchedData(long searchId, String kind) {
        Map<String, ArrayList<SearchResultItem>> kinds = searched.get(searchId);
        ArrayList<SearchResultItem> items = kinds == null ? null : kinds.get(kind);
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * Releases everything kept for searchId; the screens that share the id read the same results,
     * so only the one that started the search calls this.
     */
    public void clearSearchedData(long searchId, String searchType) {
        if (searched.remove(searchId) != null) {
            Logger.i(TAG, "clear search " + searchId + " of " + searchType);
        }
    }

    /**
     * One row per chat out of per-message rows: the count is the chat's number of hits and the
     * message id is kept only when there is a single hit. A chat is plain only when all its hits
     * are plain.
     */
    public ArrayList<SearchResultItem> getMessageModelGroup(ArrayList<SearchResultItem> messages) {
        Map<String, List<ChatSearchItem>> byChat = new LinkedHashMap<>();
        for (SearchResultItem item : messages) {
            if (!(item instanceof ChatSearchItem) || item.getName() == null) continue;
            byChat.computeIfAbsent(item.getName(), k -> new ArrayList<>()).add((ChatSearchItem) item);
        }
        ArrayList<SearchResultItem> chats = new ArrayList<>();
        for (Map.Entry<String, List<ChatSearchItem>> e : byChat.entrySet()) {
            List<ChatSearchItem> hits = e.getValue();
            ChatSearchItem first = hits.get(0);
            String chatType = first.getmChatType();
            ChatSearchItem chat = new ChatSearchItem(5, e.getKey(), hits.size() == 1 ? first.getUniqueId() : null,
                    hits.size(), chatDisplayName(e.getKey(), chatType));
            chat.setmChatType(chatType);
            String security = "plain";
            for (ChatSearchItem hit : hits) {
                if (!"plain".equals(hit.getmSecurity())) {
                    security = hit.getmSecurity();
                    break;
                }
            }
            chat.setmSecurity(security);
            chats.add(chat);
        }
        return chats;
    }

    /**
     * The rows that belong to the chat with (a name, or a JID compared by its part before "@").
     */
    public ArrayList<SearchResultItem> filterMessageModel(String with, ArrayList<SearchResultItem> items) {
        ArrayList<SearchResultItem> filtered = new ArrayList<>();
        String name = localPart(with);
        if (name == null) return filtered;
        for (SearchResultItem item : items) {
            if (name.equals(item.getName())) filtered.add(item);
        }
        return filtered;
    }

    private static String chatDisplayName(String name, String chatType) {
        if ("group".equals(chatType)) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(name);
            if (g != null && !TextUtils.isEmpty(g.getNickName())) return g.getNickName();
        } else if ("channel".equals(chatType)) {
            ChannelInfo info = ChannelManager.getSingleton().getChannelByName(name);
            if (info != null && !TextUtils.isEmpty(info.name)) return info.name;
        } else {
            User u = UserManager.getInstance().getUserInfoByName(name, false, false, null);
            if (u != null) return u.getDisplayName();
        }
        return name;
    }

    // ---- server search ----

    /**
     * Users the server (serverId, or the home server when null) finds for keyword; friends come
     * as friend rows, others as strangers. Kept as "stg_user_search" and, for a chosen server, as
     * "specified_server_search".
     */
    public Observable<ArrayList<SearchResultItem>> searchPublicUserFromServerWithRx(String keyword, long searchId, String serverId) {
        return Observable.fromCallable(() -> {
            ArrayList<SearchResultItem> items = new ArrayList<>();
            HashMap<String, User> users = UserManager.getInstance().getStrangerFromServer(keyword, serverId);
            if (users == null) {
                Logger.w(TAG, "no user result from server for " + keyword);
            } else {
                for (User u : users.values()) {
                    if (UserManager.getInstance().checkIsMe(u.getJID())) continue;
                    boolean friend = UserManager.getInstance().isMyFriend(u.getName(), serverId);
                    if (!friend) UserManager.getInstance().addOneStrangerIntoRam(u);
                    items.add(new SearchResultItem(friend ? 1 : 13, u.getName(), 1, u.getDisplayName()));
                }
            }
            putSearchedData(searchId, "stg_user_search", items);
            if (serverId != null) putSearchedData(searchId, "specified_server_search", items);
            return items;
        });
    }

    /**
     * Public groups the user has not joined; each is kept in GroupManager so it can be joined.
     */
    public Observable<ArrayList<SearchResultItem>> searchPublicGroupFromServerWithRx(String keyword, long searchId) {
        return Observable.fromCallable(() -> {
            ArrayList<SearchResultItem> items = new ArrayList<>();
            for (Map<String, String> hit : searchPublic("mucroom", keyword)) {
                String simple = localPart(hit.get("name"));
                if (TextUtils.isEmpty(simple) || GroupManager.getInstance().getGroupBySimpleName(simple) != null) continue;
                Group g = new Group(StringUtils.getGroupNameBySimpleName(simple));
                g.setNickName(displayOr(hit.get("nick"), simple));
                g.setAvatarUrl(hit.get("avatar"));
                g.setPubilcGroup(true);
                GroupManager.getInstance().addTempGroup(g);
                items.add(new SearchResultItem(14, simple, 1, g.getNickName()));
            }
            putSearchedData(searchId, "stg_group_search", items);
            return items;
        });
    }

    /**
     * Channels the user does not follow yet; each is kept in ChannelManager so it can be followed.
     */
    public Observable<ArrayList<SearchResultItem>> searchChannelFromServerWithRx(String keyword, long searchId) {
        return Observable.fromCallable(() -> {
            ArrayList<SearchResultItem> items = new ArrayList<>();
            for (Map<String, String> hit : searchPublic("channel", keyword)) {
                String name = hit.get("name");
                if (TextUtils.isEmpty(name) || ChannelManager.getSingleton().isFollowChannel(name)) continue;
                ChannelInfo info = new ChannelInfo();
                info.name = name;
                info.jid = hit.get("jid");
                ChannelManager.getSingleton().addTempChannel(info);
                items.add(new SearchResultItem(20, name, 1, displayOr(hit.get("nick"), name)));
            }
            putSearchedData(searchId, "stg_channel_search", items);
            return items;
        });
    }

    /**
     * Bots the user does not follow yet; each is kept in BotManager so it can be followed.
     */
    public Observable<ArrayList<SearchResultItem>> searchBotFromServerWithRx(String keyword, long searchId) {
        return Observable.fromCallable(() -> {
            ArrayList<SearchResultItem> items = new ArrayList<>();
            for (Map<String, String> hit : searchPublic("bot", keyword)) {
                String name = hit.get("name");
                if (TextUtils.isEmpty(name) || BotManager.getSingleton().isFollowBot(name)) continue;
                BotModel bot = new BotModel();
                bot.name = name;
                BotManager.getSingleton().addTempBot(bot);
                items.add(new SearchResultItem(24, name, 1, displayOr(hit.get("nick"), name)));
            }
            putSearchedData(searchId, "stg_bot_search", items);
            return items;
        });
    }

    /**
     * The home server's hits of one kind; none when it can't be asked, so the other sections of a
     * server search still show.
     */
    private static List<Map<String, String>> searchPublic(String type, String keyword) {
        try {
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(PUBLIC_SEARCH, IQ.Type.get)
                    .param("type", type).param("key", keyword));
            if (reply instanceof ChatServiceIQ) return ((ChatServiceIQ) reply).items;
        } catch (Exception e) {
            Logger.w(TAG, "public " + type + " search failed:" + e.getMessage());
        }
        return Collections.emptyList();
    }

    // ---- helpers ----

    /**
     * A LIKE pattern that finds keyword anywhere; its own %, _ and \ match literally.
     */
    private static String likeArg(String keyword) {
        String k = keyword.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        return "%" + k + "%";
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static String localPart(String nameOrJid) {
        if (nameOrJid == null) return null;
        int at = nameOrJid.indexOf('@');
        return at < 0 ? nameOrJid : nameOrJid.substring(0, at);
    }

    private static String displayOr(String display, String name) {
        return TextUtils.isEmpty(display) ? name : display;
    }
}
