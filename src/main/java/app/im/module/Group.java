/*
 * Models a group chat room. The room's settings are plain fields, alongside a version code, the
 * ban list, and two concurrent maps of members and managers keyed by user name. Lookups by name go
 * straight to the map, while lookups by JID scan it. compareGroupInfo decides whether two copies
 * describe the same room and ignores the user's own settings. The getters hand out the live maps
 * and list, so callers who change them change the group.
 */
package app.im.module;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A group chat room with its properties and members. Members and managers are keyed by user name.
 */
public class Group {
    /**
     * Full room JID, e.g. "team_1@conference.example".
     */
    private String name;
    private String nickName;
    private String owner;
    private String avatarUrl;
    private String news;
    private String akeyId;
    private boolean security;
    private boolean allowSearchByAkeyId;
    private boolean onlyAudio;
    private boolean onlyOwnerVoice;
    private boolean screenShotPunish;
    private boolean pubilcGroup;
    private boolean forbiddenBlackBoard;
    private boolean allowJoinDirect;
    private boolean allowRemoteDestroy;
    private boolean memberHide;
    private boolean forbiddenCheckMemInfo;
    private boolean forbiddenBurn;
    /**
     * Starts as an empty list, and each setter call replaces it with a copy, so it is never null.
     */
    private List<String> banSpeakMembers = new ArrayList<>();
    /**
     * Zero until set. compareGroupInfo compares it.
     */
    private long mVersionCode;
    // the user's own settings for this group, not part of the room's info
    private boolean joined;
    private boolean pushStatus;
    private long stick;
    private JSONArray mAttentionList;
    /**
     * Concurrent maps let members be added and removed while other threads read. Neither map
     * accepts a null key or value.
     */
    private final ConcurrentMap<String, GroupUser> members = new ConcurrentHashMap<>();
    /**
     * No method in this class adds to this map; it changes only through the map that
     * getmGroupManagerMap returns.
     */
    private final ConcurrentMap<String, GroupUser> mGroupManagerMap = new ConcurrentHashMap<>();

    public Group(String name) {
        // Only the name is set here: every flag starts false, the version and stick start at 0,
        // and both maps start empty.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The room name without the domain: "team_1" for "team_1@conference.example".
     */
    public String getSimpleName() {
        // A null name gives null, and a name with no '@' is returned whole.
        if (name == null) return null;
        int at = name.indexOf('@');
        // Cuts at the first '@', so "a@b@c" gives "a".
        return at < 0 ? name : name.substring(0, at);
    }

    public String getMucroomName() {
        // Returns the same value as getSimpleName.
        return getSimpleName();
    }

    public GroupUser getMemberByName(String userName) {
        // ConcurrentHashMap.get throws on a null key, so a null name is answered with null before
        // the lookup.
        return userName == null ? null : members.get(userName);
    }

    public GroupUser getMemberByJID(String jid) {
        // A linear scan over all members. If two members share a JID, which one comes back depends
        // on the map's iteration order.
        for (GroupUser member : members.values()) {
            // A null jid matches no member, so the loop ends and returns null.
            if (jid != null && jid.equals(member.getUser().getJID())) {
                return member;
            }
        }
        return null;
    }

    public User getUserByName(String userName) {
        GroupUser member = getMemberByName(userName);
        // Null when no member has that name.
        return member == null ? null : member.getUser();
    }

    public User getUserByJid(String jid) {
        GroupUser member = getMemberByJID(jid);
        return member == null ? null : member.getUser();
    }

    public void addOneMemberIntoMap(GroupUser member) {
        // Keyed by the member's own name, so a member with the same name replaces the earlier one.
        // A null name throws.
        members.put(member.getName(), member);
    }

    public void removeOneMemberFromMap(String userName) {
        // An absent name is ignored, but a null name throws, because the map allows no null keys.
        members.remove(userName);
    }

    public ConcurrentMap<String, GroupUser> getMembers() {
        // Returns the live map, not a copy; callers may add or remove members through it.
        return members;
    }

    public ConcurrentMap<String, GroupUser> getmGroupManagerMap() {
        return mGroupManagerMap;
    }

    /**
     * True when the room's info in other equals this one's: properties, version, members and
     * managers. The user's own settings (joined, push, stick, attention list) are not compared.
     */
    public boolean compareGroupInfo(Group other) {
        // Members and managers are compared by key set only, so a member whose details changed
        // under the same name still counts as equal. banSpeakMembers uses list equality, so
        // ["a","b"] and ["b","a"] differ. Strings go through Objects.equals, so two nulls count as
        // equal.
        return other != null
                && Objects.equals(name, other.name)
                && Objects.equals(nickName, other.nickName)
                && Objects.equals(owner, other.owner)
                && Objects.equals(avatarUrl, other.avatarUrl)
                && Objects.equals(news, other.news)
                && Objects.equals(akeyId, other.akeyId)
                && security == other.security
                && allowSearchByAkeyId == other.allowSearchByAkeyId
                && onlyAudio == other.onlyAudio
                && onlyOwnerVoice == other.onlyOwnerVoice
                && screenShotPunish == other.screenShotPunish
                && pubilcGroup == other.pubilcGroup
                && forbiddenBlackBoard == other.forbiddenBlackBoard
                && allowJoinDirect == other.allowJoinDirect
                && allowRemoteDestroy == other.allowRemoteDestroy
                && memberHide == other.memberHide
                && forbiddenCheckMemInfo == other.forbiddenCheckMemInfo
                && forbiddenBurn == other.forbiddenBurn
                && Objects.equals(banSpeakMembers, other.banSpeakMembers)
                && mVersionCode == other.mVersionCode
                && members.keySet().equals(other.members.keySet())
                && mGroupManagerMap.keySet().equals(other.mGroupManagerMap.keySet());
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public boolean isAllowSearchByAkeyId() {
        return allowSearchByAkeyId;
    }

    public void setAllowSearchByAkeyId(boolean allowSearchByAkeyId) {
        this.allowSearchByAkeyId = allowSearchByAkeyId;
    }

    public boolean isOnlyAudio() {
        return onlyAudio;
    }

    public void setOnlyAudio(boolean onlyAudio) {
        this.onlyAudio = onlyAudio;
    }

    public boolean isOnlyOwnerVoice() {
        return onlyOwnerVoice;
    }

    public void setOnlyOwnerVoice(boolean onlyOwnerVoice) {
        this.onlyOwnerVoice = onlyOwnerVoice;
    }

    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }

    public boolean isPubilcGroup() {
        return pubilcGroup;
    }

    public void setPubilcGroup(boolean pubilcGroup) {
        this.pubilcGroup = pubilcGroup;
    }

    public boolean isForbiddenBlackBoard() {
        return forbiddenBlackBoard;
    }

    public void setForbiddenBlackBoard(boolean forbiddenBlackBoard) {
        this.forbiddenBlackBoard = forbiddenBlackBoard;
    }

    public boolean isAllowJoinDirect() {
        return allowJoinDirect;
    }

    public void setAllowJoinDirect(boolean allowJoinDirect) {
        this.allowJoinDirect = allowJoinDirect;
    }

    public boolean isAllowRemoteDestroy() {
        return allowRemoteDestroy;
    }

    public void setAllowRemoteDestroy(boolean allowRemoteDestroy) {
        this.allowRemoteDestroy = allowRemoteDestroy;
    }

    public boolean isMemberHide() {
        return memberHide;
    }

    public void setMemberHide(boolean memberHide) {
        this.memberHide = memberHide;
    }

    public boolean isForbiddenCheckMemInfo() {
        return forbiddenCheckMemInfo;
    }

    public void setForbiddenCheckMemInfo(boolean forbiddenCheckMemInfo) {
        this.forbiddenCheckMemInfo = forbiddenCheckMemInfo;
    }

    public boolean isForbiddenBurn() {
        return forbiddenBurn;
    }

    public void setForbiddenBurn(boolean forbiddenBurn) {
        this.forbiddenBurn = forbiddenBurn;
    }

    public List<String> getBanSpeakMembers() {
        // Returns the live list: changes made through it reach the group and affect
        // compareGroupInfo.
        return banSpeakMembers;
    }

    /**
     * Keeps a copy, so later changes to the given list do not reach the group.
     */
    public void setBanSpeakMembers(List<String> banSpeakMembers) {
        // A null list throws from the ArrayList constructor and leaves the old list in place.
        this.banSpeakMembers = new ArrayList<>(banSpeakMembers);
    }

    public long getmVersionCode() {
        return mVersionCode;
    }

    public void setmVersionCode(long versionCode) {
        // A different version alone is enough to make compareGroupInfo return false.
        this.mVersionCode = versionCode;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public long getStick() {
        return stick;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    public JSONArray getmAttentionList() {
        return mAttentionList;
    }

    public void setmAttentionList(JSONArray attentionList) {
        // Stored by reference and not copied, unlike setBanSpeakMembers.
        this.mAttentionList = attentionList;
    }
}
