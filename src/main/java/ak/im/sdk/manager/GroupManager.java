/*
 * Keeps this user's groups in a ConcurrentHashMap keyed by simple name (the part before "@"),
 * loaded lazily from the groups table of the current user's database. The map is reloaded whenever
 * a different database helper appears. Writes go to both the map and the table, through
 * saveGroupIntoDB and its partial-update variants. syncGroupsListInfo compares the server's list
 * with the local one. It fetches each listed group with a mucroominfo ChatServiceIQ, adds and
 * joins new groups, replaces changed ones and deletes those no longer listed. Join requests,
 * answers to them, and vote and review deletions are ChatServiceIQ calls whose Base64 protobuf
 * result is decoded here, while room entry and exit use Smack's MultiUserChat.
 */
package ak.im.sdk.manager;

import ak.database.DatabaseHelper;
import ak.event.JoinGroupResultEvent;
import ak.group.event.GroupRefreshEvent;
import ak.group.event.HandleJoinGroupRequestFinishEvent;
import ak.group.event.MucRoomNotificationEvent;
import ak.group.event.ToastEventFactory;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import app.comm.Base64Util;
import app.im.module.Group;
import app.im.module.GroupUser;
import app.im.module.User;
import im.smack.SyncInfoIQ;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The groups (MUC rooms) this user belongs to, in RAM keyed by simple name and in the groups
 * table; joining their rooms, requests to join others, and deleting votes and reviews in them.
 */
public class GroupManager {
    private static final String TAG = "GroupManager";
    /**
     * Used by every write and delete. The load query in ensureLoaded names the table literally.
     */
    private static final String TABLE = "groups";

    /**
     * A ConcurrentHashMap lets readers iterate while sync threads put and remove entries, without
     * ConcurrentModificationException. Reads go through ensureLoaded first.
     */
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    /**
     * Groups found by a server search, which this user may ask to join.
     */
    private final Map<String, Group> tempGroups = new ConcurrentHashMap<>();
    /**
     * The user database the groups in RAM were loaded from; a login of another user opens another
     * one, whose groups replace them.
     */
    private volatile DatabaseHelper loadedFrom;

    private GroupManager() {
        // Registration lets onEventBackgroundThread receive MucRoomNotificationEvent posts for the
        // life of the singleton.
        EventBusHelper.register(this);
    }

    private static class InstanceHolder {
        static final GroupManager INSTANCE = new GroupManager();
    }

    public static GroupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * May be null when no user database is open. Every caller here treats null as "skip the
     * database work".
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getDataBaseHelper();
    }

    private static String simpleName(String name) {
        return name.contains("@") ? name.split("@")[0] : name;
    }

    /**
     * Double-checked. The unlocked compare keeps the common case free of locking, and the recheck
     * inside the lock stops two threads from both reloading. loadedFrom is written last, so
     * another thread skips the reload only after the map has been filled.
     */
    private void ensureLoaded() {
        DatabaseHelper helper = db();
        // With no database open, the map keeps whatever it held. A reload happens only when a
        // different helper object appears.
        if (helper == null || helper == loadedFrom) return;
        synchronized (this) {
            if (helper == loadedFrom) return;
            // Cleared first, so groups from the previous user's database don't survive the switch.
            groups.clear();
            List<Group> list = helper.queryForList((c, n) -> mapGroup(c), "SELECT * FROM groups", null);
            if (list != null) {
                for (Group g : list) {
                    groups.put(g.getSimpleName(), g);
                }
            }
            loadedFrom = helper;
            Logger.i(TAG, "loaded groups:" + groups.size());
        }
    }

    // ---- RAM ----

    public Map<String, Group> getGroups() {
        // Returns the live map, not a copy, so any change a caller makes to it changes this
        // manager's state.
        ensureLoaded();
        return groups;
    }

    public ArrayList<Group> getAllGroup() {
        ensureLoaded();
        // A snapshot, so callers can loop over it while a sync adds or removes groups.
        return new ArrayList<>(groups.values());
    }

    /**
     * The group by simple name; a full JID is cut at "@".
     */
    public Group getGroupBySimpleName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        ensureLoaded();
        return groups.get(simpleName(name));
    }

    public Group getOneGroupFromTempGroup(String name) {
        // tempGroups lives only in memory and is not tied to a database, so ensureLoaded never
        // clears it.
        return name == null ? null : tempGroups.get(simpleName(name));
    }

    /**
     * Keeps a group found by the server search until the user asks to join it.
     */
    public void addTempGroup(Group group) {
        tempGroups.put(group.getSimpleName(), group);
    }

    public boolean isSomeBodyInGroups(String name) {
        if (TextUtils.isEmpty(name)) return false;
        // Members are looked up by user name, so a full JID is cut to its simple form first. The
        // result is true when the user is a member of at least one group.
        String userName = simpleName(name);
        for (Group g : getAllGroup()) {
            if (g.getMemberByName(userName) != null) return true;
        }
        return false;
    }

    /**
     * Recomputes the pinyin sort letters of every member of every group.
     */
    public void refreshSortLettersAmongGroups() {
        for (Group g : getAllGroup()) {
            for (GroupUser member : g.getMembers().values()) {
                // Uses the display name without the organization group, the same text newMember
                // sorts by. Reloaded and refreshed members therefore sort alike.
                member.updatePinYin(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(member.getUser()).toString());
            }
        }
    }

    // ---- values for the private-info sync ----

    public List<Akeychat.MucRoomInfo> getGroupInfoList() {
        List<Akeychat.MucRoomInfo> list = new ArrayList<>();
        for (Group g : getAllGroup()) {
            // Only the simple name is set in each entry.
            list.add(Akeychat.MucRoomInfo.newBuilder().setMucroommname(g.getSimpleName()).build());
        }
        return list;
    }

    /**
     * The server keeps "push off" flags, the inverse of the local push status.
     */
    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> list = new ArrayList<>();
        for (Group g : getAllGroup()) {
            // Keyed by the full group name, unlike the focus list, which uses the simple name.
            list.add(Akeychat.UserPrivateWithBoolean.newBuilder()
                    .setWithId(g.getName()).setValue(!g.getPushStatus()).build());
        }
        return list;
    }

    public List<Akeychat.UserPrivateWithString> getFocusList() {
        List<Akeychat.UserPrivateWithString> list = new ArrayList<>();
        for (Group g : getAllGroup()) {
            // Groups with no attention list, or an empty one, are left out.
            if (g.getmAttentionList() == null || g.getmAttentionList().isEmpty()) continue;
            list.add(Akeychat.UserPrivateWithString.newBuilder()
                    .setWithId(g.getSimpleName()).setValue(g.getmAttentionList().toJSONString()).build());
        }
        return list;
    }

    // ---- database ----

    private static boolean flag(Cursor c, String column) {
        // Accepts both forms that toContentValues writes: "1" for the columns stored as 1/0 and
        // "true" for those stored with String.valueOf. parseBoolean ignores case. A missing column
        // or NULL reads as false.
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) return false;
        String value = c.getString(index);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    private static String text(Cursor c, String column) {
        // A missing column or a NULL value gives null.
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static List<String> names(String json) {
        List<String> list = new ArrayList<>();
        // Empty or null text gives an empty list, so callers can loop without a check.
        if (TextUtils.isEmpty(json)) return list;
        com.alibaba.fastjson.JSONArray array = JSON.parseArray(json);
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * The inverse of toContentValues: rebuilds one Group from one row of groups.
     */
    private Group mapGroup(Cursor c) {
        Group g = new Group(text(c, "group_name"));
        g.setNickName(text(c, "group_nickname"));
        g.setOwner(text(c, "group_owner"));
        g.setSecurity(flag(c, "group_security"));
        g.setNews(text(c, "group_news"));
        g.setAvatarUrl(text(c, "group_avatarurl"));
        g.setOnlyOwnerVoice(flag(c, "group_only_owner_voice"));
        g.setOnlyAudio(flag(c, "group_only_audio"));
        String attention = text(c, "attention_list");
        g.setmAttentionList(TextUtils.isEmpty(attention) ? null : JSON.parseArray(attention));
        g.setAkeyId(text(c, "akey_id"));
        // Unlike the columns read through flag and text, ver_code and stick must be present in the
        // row.
        g.setmVersionCode(c.getLong(c.getColumnIndex("ver_code")));
        g.setScreenShotPunish(flag(c, "screen_punish"));
        g.setAllowSearchByAkeyId(flag(c, "allow_search_by_akey_id"));
        g.setPushStatus(flag(c, "push_status"));
        g.setPubilcGroup(flag(c, "public_group"));
        g.setAllowJoinDirect(flag(c, "join_direct"));
        g.setMemberHide(flag(c, "mem_hide"));
        g.setForbiddenCheckMemInfo(flag(c, "forbidden_check_mem_info"));
        g.setBanSpeakMembers(names(text(c, "ban_speak_mems")));
        g.setStick(c.getLong(c.getColumnIndex("stick")));
        g.setAllowRemoteDestroy(flag(c, "allow_r_destroy"));
        g.setForbiddenBurn(flag(c, "forbidden_burn"));
        g.setForbiddenBlackBoard(flag(c, "black_board"));
        // Members are added before managers are read, because the manager lookup below finds
        // GroupUser objects by member name. A name in manager_info that is not a member is
        // dropped, and the two maps share the same GroupUser objects.
        for (String name : names(text(c, "members_info"))) {
            g.addOneMemberIntoMap(newMember(name));
        }
        for (String name : names(text(c, "manager_info"))) {
            GroupUser member = g.getMemberByName(name);
            if (member != null) g.getmGroupManagerMap().put(name, member);
        }
        return g;
    }

    /**
     * A member by user name; a user this client doesn't know yet is kept by name and JID.
     */
    private static GroupUser newMember(String name) {
        User user = null;
        try {
            // Any exception from the user lookup is logged and handled like an unknown user, so
            // one bad member does not stop a whole group from loading.
            user = UserManager.getInstance().getUserInfoByName(name, false, false, null);
        } catch (Exception e) {
            Logger.w(TAG, "user info not ready for " + name);
        }
        if (user == null) {
            user = new User();
            user.setName(name);
            user.setJID(UserManager.getJidByName(name));
        }
        GroupUser member = new GroupUser(user);
        // Sort letters are set at creation, the same way refreshSortLettersAmongGroups recomputes
        // them.
        member.updatePinYin(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user).toString());
        return member;
    }

    private static ContentValues toContentValues(Group g) {
        // Flags are stored in two forms: some as "true"/"false" text, others as 1/0. flag reads
        // both. Because a partial update copies a column from here, each column keeps a single
        // form.
        ContentValues cv = new ContentValues();
        cv.put("group_name", g.getName());
        // An empty nickname is stored as the group's simple name, so every row has a display name.
        cv.put("group_nickname", TextUtils.isEmpty(g.getNickName()) ? g.getSimpleName() : g.getNickName());
        cv.put("group_owner", g.getOwner());
        cv.put("group_security", String.valueOf(g.isSecurity()));
        cv.put("group_news", g.getNews());
        cv.put("group_avatarurl", g.getAvatarUrl());
        cv.put("group_simplename", g.getSimpleName());
        // Members and managers are stored as JSON arrays of their map keys, which names reads
        // back.
        cv.put("members_info", JSON.toJSONString(new ArrayList<>(g.getMembers().keySet())));
        cv.put("manager_info", JSON.toJSONString(new ArrayList<>(g.getmGroupManagerMap().keySet())));
        cv.put("group_only_owner_voice", String.valueOf(g.isOnlyOwnerVoice()));
        cv.put("group_only_audio", String.valueOf(g.isOnlyAudio()));
        cv.put("attention_list", g.getmAttentionList() == null ? null : g.getmAttentionList().toJSONString());
        cv.put("akey_id", g.getAkeyId());
        cv.put("ver_code", g.getmVersionCode());
        cv.put("screen_punish", String.valueOf(g.isScreenShotPunish()));
        cv.put("allow_search_by_akey_id", String.valueOf(g.isAllowSearchByAkeyId()));
        cv.put("push_status", String.valueOf(g.getPushStatus()));
        cv.put("public_group", String.valueOf(g.isPubilcGroup()));
        cv.put("join_direct", g.isAllowJoinDirect() ? 1 : 0);
        cv.put("mem_hide", g.isMemberHide() ? 1 : 0);
        cv.put("forbidden_check_mem_info", g.isForbiddenCheckMemInfo() ? 1 : 0);
        cv.put("ban_speak_mems", JSON.toJSONString(g.getBanSpeakMembers()));
        cv.put("stick", g.getStick());
        cv.put("allow_r_destroy", g.isAllowRemoteDestroy() ? 1 : 0);
        cv.put("forbidden_burn", g.isForbiddenBurn() ? 1 : 0);
        cv.put("black_board", String.valueOf(g.isForbiddenBlackBoard()));
        return cv;
    }

    /**
     * Inserts the group's row or writes the group over it.
     */
    public void saveGroupIntoDB(Group g) {
        DatabaseHelper helper = db();
        if (helper == null || g == null) return;
        ContentValues cv = toContentValues(g);
        // Rows are matched on the full name in group_name, not the simple name. The existence
        // check decides between update and insert.
        if (helper.isExistsByField(TABLE, "group_name", g.getName())) {
            helper.update(TABLE, cv, "group_name=?", new String[]{g.getName()});
        } else {
            helper.insert(TABLE, cv);
        }
    }

    public void addGroupIntoRamAndDB(Group g) {
        // Loads first, so a first-time load cannot clear the map right after this put. The map is
        // written before the table.
        ensureLoaded();
        groups.put(g.getSimpleName(), g);
        saveGroupIntoDB(g);
    }

    public void saveGroups(ArrayList<Group> list) {
        // Writes to the table only. The in-memory map is not touched.
        for (Group g : list) {
            saveGroupIntoDB(g);
        }
    }

    /**
     * Writes the columns of the changed fields named in keys (as GroupInfoUpdateTask names them),
     * and the version.
     */
    public void updateGroupBasicInfoToDB(Group g, JSONArray keys) {
        DatabaseHelper helper = db();
        if (helper == null) return;
        // Builds every column once and copies only those mapped from keys, so each column keeps
        // the same form as in a full save. Example: keys ["owner","news"] write group_owner,
        // manager_info, group_news and ver_code. Only an existing row is updated.
        ContentValues all = toContentValues(g);
        ContentValues cv = new ContentValues();
        cv.put("ver_code", g.getmVersionCode());
        for (int i = 0; i < keys.length(); i++) {
            for (String column : columnsOf(keys.optString(i))) {
                cv.put(column, all.getAsString(column));
            }
        }
        helper.update(TABLE, cv, "group_name=?", new String[]{g.getName()});
    }

    private static String[] columnsOf(String key) {
        switch (key) {
            case "akeyid":
                return new String[]{"akey_id"};
            case "akeyidsearchswitch":
                return new String[]{"allow_search_by_akey_id"};
            case "owner":
                return new String[]{"group_owner", "manager_info"};
            case "subject":
                return new String[]{"group_nickname"};
            case "avatarUrl":
                return new String[]{"group_avatarurl"};
            case "security":
                return new String[]{"group_security"};
            case "news":
                return new String[]{"group_news"};
            case "only_audio":
                return new String[]{"group_only_audio"};
            case "only_owner_voice":
                return new String[]{"group_only_owner_voice"};
            case "screenshot_punish":
                return new String[]{"screen_punish"};
            case "public_group":
                return new String[]{"public_group"};
            case "black_board":
                return new String[]{"black_board"};
            case "group_manager":
                return new String[]{"manager_info"};
            case "join_direct":
                return new String[]{"join_direct"};
            case "remoteDestroyAllowed":
                return new String[]{"allow_r_destroy"};
            case "memberHide":
                return new String[]{"mem_hide"};
            case "forbidden_check_mem_info":
                return new String[]{"forbidden_check_mem_info"};
            case "forbidden_burn":
                return new String[]{"forbidden_burn"};
            case "ban_speak_mems":
                return new String[]{"ban_speak_mems"};
            default:
                // An unknown key adds no column, but ver_code is still written.
                Logger.w(TAG, "unknown group field:" + key);
                return new String[0];
        }
    }

    public void updateGroupMembersInfoInDB(Group g) {
        DatabaseHelper helper = db();
        if (helper == null) return;
        ContentValues all = toContentValues(g);
        ContentValues cv = new ContentValues();
        // The same JSON forms as a full save, taken from toContentValues so the two never differ.
        cv.put("members_info", all.getAsString("members_info"));
        cv.put("manager_info", all.getAsString("manager_info"));
        cv.put("ver_code", g.getmVersionCode());
        helper.update(TABLE, cv, "group_name=?", new String[]{g.getName()});
    }

    /**
     * Removes the groups (full JIDs or simple names) from RAM and the database and leaves their
     * rooms.
     */
    public void deleteGroups(List<String> names) {
        ensureLoaded();
        DatabaseHelper helper = db();
        for (String name : names) {
            // A name works in either form. Its simple form finds the map entry, and a simple name
            // is expanded to the full JID for the room and the row. The room is left and the row
            // deleted even when the group was not in the map.
            Group g = groups.remove(simpleName(name));
            String jid = name.contains("@") ? name : StringUtils.getGroupNameBySimpleName(name);
            // leaveRoom swallows its own failures, so a room that can't be left does not stop the
            // row from being deleted.
            leaveRoom(jid);
            if (helper != null) {
                helper.deleteByField(TABLE, "group_name", jid);
            }
            Logger.i(TAG, "deleted group " + jid + (g == null ? " (not in RAM)" : ""));
        }
    }

    public void updateGroupsListSyncInfo(long versionCode) {
        // Stores the version under "groups_list", the key that syncGroupsListInfo(long) reads
        // back.
        SyncManager.getSingleton().updateSyncInfo("groups_list", versionCode);
    }

    // ---- sync with the server ----

    /**
     * A group as the server has it now: its properties and members, asked by simple name. When the
     * server can't be asked, only its name is known.
     */
    public Group generateAGroup(Akeychat.MucRoomInfo info) {
        return generateAGroup(info, false);
    }

    /**
     * As above; with orNull, a query that fails gives null instead of a name-only group.
     */
    Group generateAGroup(Akeychat.MucRoomInfo info, boolean orNull) {
        String simple = info.getMucroommname();
        // The full JID is built from the simple name, and the nickname starts as the simple name,
        // so a failed query still leaves a usable group carrying just its name.
        Group g = new Group(StringUtils.getGroupNameBySimpleName(simple));
        g.setNickName(simple);
        try {
            // Blocks the calling thread until the reply arrives or the wait times out.
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.MUC_ROOM_INFO, IQ.Type.get)
                    .param("mucroom", simple));
            // A reply of another IQ type is handled like a failed query.
            if (!(reply instanceof ChatServiceIQ)) return orNull ? null : g;
            ChatServiceIQ roomInfo = (ChatServiceIQ) reply;
            // Members come from item elements through their name attribute, and items without a
            // name are skipped. They are added before applyRoomInfo, so its manager lookup finds
            // them.
            for (Map<String, String> item : roomInfo.items) {
                String name = item.get("name");
                if (!TextUtils.isEmpty(name)) g.addOneMemberIntoMap(newMember(name));
            }
            if (!TextUtils.isEmpty(roomInfo.result)) {
                applyRoomInfo(g, Akeychat.MucRoomUpdatePresenceMessage.parseFrom(Base64Util.decode(roomInfo.result)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "query group info failed:" + simple + "," + e.getMessage());
            if (orNull) return null;
        }
        return g;
    }

    /**
     * Copies only the fields the message carries (the has* checks), so absent fields keep their
     * earlier values. Ban-speak members are always replaced, and managers are only added, and only
     * when they are already members. The owner is kept by simple name. memberSendTopMessage is
     * inverted into the black-board ban, so true there means the ban is off.
     */
    private static void applyRoomInfo(Group g, Akeychat.MucRoomUpdatePresenceMessage info) {
        g.setmVersionCode(info.getVersioncode());
        if (info.hasOwner()) g.setOwner(simpleName(info.getOwner()));
        Akeychat.MucRoomSetPropertiesRequest p = info.getUpdateFields();
        if (p.hasSubject()) g.setNickName(p.getSubject());
        if (p.hasAkeyid()) g.setAkeyId(p.getAkeyid());
        if (p.hasAvatarUrl()) g.setAvatarUrl(p.getAvatarUrl());
        if (p.hasSecurity()) g.setSecurity(p.getSecurity());
        if (p.hasNews()) g.setNews(p.getNews());
        if (p.hasAkeyidsearch()) g.setAllowSearchByAkeyId(p.getAkeyidsearch());
        if (p.hasOnlyAudio()) g.setOnlyAudio(p.getOnlyAudio());
        if (p.hasOnlyOwnerVoice()) g.setOnlyOwnerVoice(p.getOnlyOwnerVoice());
        if (p.hasScreenshotPunish()) g.setScreenShotPunish(p.getScreenshotPunish());
        if (p.hasIsPublic()) g.setPubilcGroup(p.getIsPublic());
        if (p.hasMemberSendTopMessage()) g.setForbiddenBlackBoard(!p.getMemberSendTopMessage());
        if (p.hasAutoRequestAgree()) g.setAllowJoinDirect(p.getAutoRequestAgree());
        if (p.hasRemoteDestroyAllowed()) g.setAllowRemoteDestroy(p.getRemoteDestroyAllowed());
        if (p.hasMemberHide()) g.setMemberHide(p.getMemberHide());
        if (p.hasBanViewMemberInfo()) g.setForbiddenCheckMemInfo(p.getBanViewMemberInfo());
        if (p.hasForbiddenBurn()) g.setForbiddenBurn(p.getForbiddenBurn());
        g.setBanSpeakMembers(p.getBanSpeakMembersList());
        for (String manager : p.getMucroomManagersList()) {
            GroupUser member = g.getMemberByName(manager);
            if (member != null) g.getmGroupManagerMap().put(manager, member);
        }
    }

    /**
     * Applies the server's group list: groups new here are fetched, stored and joined, groups no
     * longer listed are removed, known ones that changed are replaced (keeping this user's own
     * settings).
     */
    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse response) {
        // Returns -1 for a null response and 0 otherwise.
        if (response == null) return -1;
        ensureLoaded();
        Set<String> remoteNames = new HashSet<>();
        for (Akeychat.MucRoomInfo info : response.getAddMucRoomsList()) {
            String simple = info.getMucroommname();
            // The name is recorded before the fetch, so a group whose fetch fails is not deleted
            // below.
            remoteNames.add(simple);
            Group local = groups.get(simple);
            // For a known group, a failed query gives null and the group is skipped, so the local
            // copy is kept rather than replaced by one carrying only the name. A new group is
            // still added and joined from its name alone.
            Group remote = generateAGroup(info, local != null);
            if (remote == null) continue;
            if (local == null) {
                addGroupIntoRamAndDB(remote);
                joinRoom(remote);
            } else if (!local.compareGroupInfo(remote)) {
                remote.setStick(local.getStick());
                remote.setPushStatus(local.getPushStatus());
                remote.setmAttentionList(local.getmAttentionList());
                remote.setJoined(local.isJoined());
                addGroupIntoRamAndDB(remote);
            }
        }
        // Full names are gathered, because deleteGroups takes them, and all the deletions run in
        // one call after the loop.
        List<String> gone = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!remoteNames.contains(g.getSimpleName())) gone.add(g.getName());
        }
        if (!gone.isEmpty()) deleteGroups(gone);
        // Stored only after all changes have been applied.
        updateGroupsListSyncInfo(response.getVersioncode());
        // Posted on every successful sync, even when nothing changed.
        EventBusHelper.sendEvent(new GroupRefreshEvent());
        return 0;
    }

    /**
     * The server's group list is at listVersionCode: fetches and applies it when the local one is
     * older.
     */
    public int syncGroupsListInfo(long listVersionCode) {
        ArrayList<String> types = new ArrayList<>();
        types.add("groups_list");
        // Asks SyncManager for the stored version of "groups_list" only. A null array means the
        // versions couldn't be read, which returns -1.
        SparseArray<Long> vers = SyncManager.getSingleton().getSyncInfoVersionCode(types);
        if (vers == null) return -1;
        // The local version is read under key 5 of the returned array. With no entry there,
        // nothing counts as stored and the list is always fetched.
        Long local = vers.get(5);
        // Example: with the server at 12 and the local version at 12, nothing is fetched; with the
        // server at 13, the list is fetched and applied.
        if (local != null && listVersionCode <= local) {
            Logger.i(TAG, "group list is current:" + local);
            return 0;
        }
        SyncInfoIQ iq = SyncManager.getSingleton().getSyncInfoResponse(vers);
        // Returns -1 when the request fails or the reply has no combined response.
        if (iq == null || iq.getmAllSyncResponse() == null) {
            Logger.w(TAG, "group list sync failed");
            return -1;
        }
        return syncGroupsListInfo(iq.getmAllSyncResponse().getMucRoomSyncResponse());
    }

    /**
     * Members of the listed groups who are not friends are kept as strangers.
     */
    public void handleStranger(Akeychat.MucRoomSyncResponse response) {
        // Only groups already in the map are checked, so this finds new groups' members only after
        // syncGroupsListInfo has added them. Members without a JID are skipped, as are this user
        // and friends.
        if (response == null) return;
        UserManager users = UserManager.getInstance();
        for (Akeychat.MucRoomInfo info : response.getAddMucRoomsList()) {
            Group g = getGroupBySimpleName(info.getMucroommname());
            if (g == null) continue;
            for (GroupUser member : g.getMembers().values()) {
                User u = member.getUser();
                if (u.getJID() == null || users.checkIsMe(u.getJID()) || users.isMyFriend(u.getJID(), null)) {
                    continue;
                }
                users.addOneStrangerIntoRam(u);
            }
        }
    }

    /**
     * The tip that oldOwner gave the group to its new owner.
     */
    public void generateTransferGroupOnwerTipsMessage(String oldOwner, Group group) {
        // The tip text is built from the group name, its current owner and oldOwner. It is
        // recorded as a received group tip from oldOwner's JID, timed by TimeUtils.getRightTime.
        String content = StringUtils.generateGroupTipsContent(ak.im.R.string.group_owner_transferred,
                group.getName(), group.getOwner(), oldOwner);
        MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(oldOwner), group.getName(),
                "group", "recv_message", TimeUtils.getRightTime(), content, false);
    }

    // ---- rooms ----

    private static MultiUserChat room(String jid) throws Exception {
        // Returns null instead of throwing when not logged in, so joinRoom and leaveRoom do
        // nothing while offline. JidCreate throws on a malformed JID, and both callers catch that.
        XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        if (connection == null || !connection.isAuthenticated()) return null;
        return MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(jid));
    }

    private static void joinRoom(Group g) {
        try {
            MultiUserChat muc = room(g.getName());
            if (muc == null) return;
            // Joins with this user's username as nickname and asks for no history, so earlier room
            // messages are not replayed on entry.
            Resourcepart nick = Resourcepart.from(AppConfigManager.getInstance().getUsername());
            muc.join(muc.getEnterConfigurationBuilder(nick).requestNoHistory().build());
            // joined becomes true only after a successful join and false after any failure. With
            // no connection, it is left as it was.
            g.setJoined(true);
        } catch (Exception e) {
            g.setJoined(false);
            Logger.w(TAG, "join room failed:" + g.getName() + "," + e.getMessage());
        }
    }

    private static void leaveRoom(String jid) {
        try {
            MultiUserChat muc = room(jid);
            // Leaves only a room that Smack reports as joined. Errors are logged and swallowed.
            if (muc != null && muc.isJoined()) muc.leave();
        } catch (Exception e) {
            Logger.w(TAG, "leave room failed:" + jid + "," + e.getMessage());
        }
    }

    /**
     * Enters every group's room again (after login or reconnection). "success" when all were
     * entered, otherwise the rooms that failed.
     */
    public String joinAllMucroomToServer() {
        XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        // Checked once up front. When not connected, "not connected" is returned and no group's
        // state is touched.
        if (connection == null || !connection.isAuthenticated()) {
            return "not connected";
        }
        StringBuilder failed = new StringBuilder();
        for (Group g : getAllGroup()) {
            joinRoom(g);
            // Failed simple names are joined with commas after a "failed:" prefix: if groups a and
            // b fail, the result is "failed:a,b".
            if (!g.isJoined()) failed.append(failed.length() == 0 ? "failed:" : ",").append(g.getSimpleName());
        }
        return failed.length() == 0 ? "success" : failed.toString();
    }

    /**
     * Asks the group's owner to let this user in. "success" when the request was delivered,
     * otherwise the reason.
     */
    public String sendJoinGroupRequest(String groupName, String reason) {
        try {
            // Only the simple name is sent, so groupName may be in either form. A null reason is
            // left out by param.
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.MUC_JOIN_REQUEST, IQ.Type.set)
                    .param("mucroom", simpleName(groupName))
                    .param("reason", reason));
            // opResult throws when the reply has no result, which ends in the catch below.
            Akeychat.OpBaseResult result = opResult(reply);
            return result.getReturnCode() == 0 ? "success" : result.getDescription();
        } catch (Exception e) {
            Logger.w(TAG, "join request failed:" + e.getMessage());
            // A failure whose exception has no message is reported as "error".
            return e.getMessage() != null ? e.getMessage() : "error";
        }
    }

    /**
     * Answers a request to join one of my groups: the action ("allow" or "reject") goes to the
     * server, and the outcome ("success" or the reason) is posted for the notification screen.
     */
    public void onEventBackgroundThread(MucRoomNotificationEvent event) {
        String outcome;
        try {
            IQ reply = ChatServiceIQ.sendAndWait(ChatServiceIQ.request(ChatServiceIQ.MUC_JOIN_HANDLE, IQ.Type.set)
                    .param("mucroom", simpleName(event.notificationBean.getMucroom()))
                    .param("requester", event.notificationBean.getRequester())
                    .param("action", event.action));
            Akeychat.OpBaseResult result = opResult(reply);
            outcome = result.getReturnCode() == 0 ? "success" : result.getDescription();
        } catch (Exception e) {
            Logger.w(TAG, "join request answer failed:" + e.getMessage());
            // The exception's message becomes the outcome, and it may be null.
            outcome = e.getMessage();
        }
        EventBusHelper.sendEvent(new HandleJoinGroupRequestFinishEvent(outcome));
    }

    /**
     * Decodes the Base64 result of a ChatServiceIQ reply into an OpBaseResult. Any other reply, or
     * one without a result, throws IllegalStateException, and callers report that as a failure.
     */
    static Akeychat.OpBaseResult opResult(IQ reply) throws Exception {
        if (!(reply instanceof ChatServiceIQ) || TextUtils.isEmpty(((ChatServiceIQ) reply).result)) {
            throw new IllegalStateException("no result");
        }
        return Akeychat.OpBaseResult.parseFrom(Base64Util.decode(((ChatServiceIQ) reply).result));
    }

    /**
     * A delivered request ends the group's stay among the search results; a failed one is shown.
     */
    public void handleRequestJoinGroupResult(JoinGroupResultEvent event) {
        if ("success".equals(event.status)) {
            // aimUser is cut to its simple name to match the tempGroups key. A null aimUser
            // removes nothing.
            if (event.aimUser != null) tempGroups.remove(simpleName(event.aimUser));
        } else if (!TextUtils.isEmpty(event.status)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(event.status));
        }
    }

    public Observable<Akeychat.MucVoteDeleteResponse> deleteMucVote(String simpleName, String voteId) {
        // Nothing is sent until the Observable is subscribed, and the IQ then goes out on the
        // subscribing thread. RxJava's create passes an exception thrown inside the lambda to
        // onError. A non-zero return code also ends in onError, carrying the server's description.
        return Observable.create(emitter -> {
            ChatServiceIQ reply = (ChatServiceIQ) ChatServiceIQ.sendAndWait(
                    ChatServiceIQ.request(ChatServiceIQ.MUC_VOTE_DELETE, IQ.Type.set)
                            .param("mucroom", simpleName).param("voteid", voteId));
            Akeychat.MucVoteDeleteResponse response = Akeychat.MucVoteDeleteResponse.parseFrom(Base64Util.decode(reply.result));
            if (response.getResult().getReturnCode() != 0) {
                emitter.onError(new IllegalStateException(response.getResult().getDescription()));
                return;
            }
            emitter.onNext(response);
            emitter.onComplete();
        });
    }

    public Observable<Akeychat.MucReviewDeleteResponse> deleteMucReview(String simpleName, String reviewId) {
        // Same flow as deleteMucVote, with reviewid instead of voteid and a review response
        // decoded from the result.
        return Observable.create(emitter -> {
            ChatServiceIQ reply = (ChatServiceIQ) ChatServiceIQ.sendAndWait(
                    ChatServiceIQ.request(ChatServiceIQ.MUC_REVIEW_DELETE, IQ.Type.set)
                            .param("mucroom", simpleName).param("reviewid", reviewId));
            Akeychat.MucReviewDeleteResponse response = Akeychat.MucReviewDeleteResponse.parseFrom(Base64Util.decode(reply.result));
            if (response.getResult().getReturnCode() != 0) {
                emitter.onError(new IllegalStateException(response.getResult().getDescription()));
                return;
            }
            emitter.onNext(response);
            emitter.onComplete();
        });
    }
}
