/*
 * Keeps the local copy of account data in step with the server over XMPP, for nine numbered info
 * types whose version codes live in the sync_info table: 1 public info, 2 private info, 3 the
 * assistant contact, 4 friends, 5 groups, 6 to 9 license, channel, global config and server list.
 * syncAll and syncData fetch what changed since the stored versions and apply a type only when the
 * remote version is higher than the local one. checkAllInfo and checkSomeInfo send an all-info
 * check, compare the server's MD5 digests with digests rebuilt from local state, and request
 * version 0 (a full resend) for each mismatched type. prepareForSyncCheck puts SyncCheckObserver
 * on a repeating timer once, until destroy clears the guard. Handlers return 0 on success and -1
 * on failure, and callers OR the results together.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import app.comm.Base64Util;
import app.comm.CommStrings;
import app.comm.HashUtil;
import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.group.event.FriendSyncFinishEvent;
import ak.event.LoginStateEvent;
import ak.group.event.MyInfoChangedEvent;
import app.im.module.Group;
import app.im.module.SyncVersionEntry;
import app.im.module.TempSaveManager;
import app.im.module.User;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import ak.rx.BaseObserver;
import im.smack.AllInfoCheckIQ;
import im.smack.IQFromTo;
import im.smack.SeaweedCapacityIQ;
import im.smack.SyncInfoIQ;
import im.smack.SmackErrorUtils;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * An enum with a single constant, so the JVM creates exactly one instance; every caller shares its
 * fields, and nothing in this class synchronizes access to them.
 */
public enum SyncManager {
    Singleton;

    /**
     * Subscriber of the repeating check timer. It is disposed by destroy and before a new one is
     * subscribed, so at most one timer from this class feeds a live observer.
     */
    private BaseObserver syncDisposable;

    /**
     * Cached database helper; read it only through getDbHelper, which replaces it when
     * DatabaseHelper hands out a different instance.
     */
    private DatabaseHelper dbHelper;
    String TAG = "SyncManager";

    // set once prepareForSyncCheck scheduled the check (false before: the first login schedules it)
    private boolean checked = false;

    public static SyncManager getSingleton() {
        return Singleton;
    }

    /**
     * Adds to second each item of first that second does not hold yet; ListMerger then emits second.
     */
    static void mergeList(List first, List second) {
        // contains is a linear scan, so a merge costs about first.size() times second.size()
        // comparisons. A value repeated in first is added once, because after the first add second
        // already holds it. Duplicates already in second are left alone.
        for (Object item : first) {
            if (!second.contains(item)) {
                second.add(item);
            }
        }
    }

    /**
     * Rebuilds the assistant contact (friend "customerservice") as the same protobuf type the
     * server syncs and returns the MD5 used by checkSomeInfo. Every byte counts: which optional
     * fields are set, their values and the version code all change the digest.
     */
    public String calculateAkeyAssistantInfoMd5() {
        User u = UserManager.getInstance().getFriend("customerservice", null);
        Akeychat.AkeyXiaomiSyncResponse.Builder builder = Akeychat.AkeyXiaomiSyncResponse.newBuilder();
        builder.setUsername(u.getName());
        ArrayList<String> types = new ArrayList<>();
        types.add("akey_assistant");
        SparseArray<Long> verData = getSyncInfoVersionCode(types);
        // Key 3 is akey_assistant in getSyncInfoVersionCode, which puts 0 there when no row
        // exists, so this unboxing has a value when the lookup succeeds.
        builder.setVersioncode(verData.get(3));
        builder.setNickname(u.getNickName());
        builder.setSex(User.transformSex(u.getGender()));
        // Empty local strings leave the protobuf field unset rather than setting "", because in
        // proto2 a field set to "" is serialized and an unset one is not, which would give a
        // different digest.
        if (!TextUtils.isEmpty(u.getRemark())) {
            builder.setRemark(u.getRemark());
        }

        if (!TextUtils.isEmpty(u.getRegion())) {
            builder.setRegion(u.getRegion());
        }

        if (!TextUtils.isEmpty(u.getHeadImgThumb())) {
            builder.setPhotoThumbUrl(u.getHeadImgThumb());
        }

        if (!TextUtils.isEmpty(u.getHeadImgOrignal())) {
            builder.setPhotoOriginalUrl(u.getHeadImgOrignal());
        }

        // The digest is the MD5 of the Base64 text of the serialized message, not of the raw
        // bytes; both sides of the comparison must use the same chain.
        Akeychat.AkeyXiaomiSyncResponse response = builder.build();
        byte[] data = response.toByteArray();
        String akeyAssistantSyncInfoStr = Base64Util.encodeBytes(data);
        String asMd5 = HashUtil.MD5Encode(akeyAssistantSyncInfoStr);
        return asMd5;
    }

    /**
     * Digest of the local friend list: the friends_list version (key 4) plus every friend's public
     * sync record, built and hashed the same way as the assistant digest.
     */
    public String calculateFriendInfoMd5() {
        Akeychat.FriendsSyncResponse.Builder builder = Akeychat.FriendsSyncResponse.newBuilder();
        ArrayList<String> types = new ArrayList<>();
        types.add("friends_list");
        SparseArray<Long> verData = getSyncInfoVersionCode(types);
        builder.setVersioncode(verData.get(4));
        List<Akeychat.UserPublicSyncResponse> friends = UserManager.getInstance().getFriendInfoList();
        if (friends != null && friends.size() > 0) {
            // Sorting by username makes the serialized order, and so the digest, independent of
            // the order in which UserManager returns friends. The returned list itself is sorted
            // in place.
            Collections.sort(friends, (u1, u2) -> u1.getUsername().compareTo(u2.getUsername()));
            for (Akeychat.UserPublicSyncResponse f : friends) {
                builder.addAddFriends(f);
            }
        }
        Akeychat.FriendsSyncResponse friendsListSyncResponse = builder.build();
        byte[] data = friendsListSyncResponse.toByteArray();
        String friendsListSyncInfoStr = Base64Util.encodeBytes(data);
        String friendsListMd5 = HashUtil.MD5Encode(friendsListSyncInfoStr);
        return friendsListMd5;
    }

    /**
     * Digest of the local group list: the groups_list version (key 5) plus each group's room info,
     * sorted by room name so the byte order is fixed.
     */
    public String calculateGroupInfoMd5() {
        Akeychat.MucRoomSyncResponse.Builder groupsListSyncResponseBuilder = Akeychat.MucRoomSyncResponse.newBuilder();
        ArrayList<String> types = new ArrayList<>();
        types.add("groups_list");
        SparseArray<Long> verData = getSyncInfoVersionCode(types);
        groupsListSyncResponseBuilder.setVersioncode(verData.get(5));
        List<Akeychat.MucRoomInfo> groups = GroupManager.getInstance().getGroupInfoList();
        if (groups != null && groups.size() > 0) {
            Collections.sort(groups, (g1, g2) -> g1.getMucroommname().compareTo(g2.getMucroommname()));
            for (Akeychat.MucRoomInfo g : groups) {
                groupsListSyncResponseBuilder.addAddMucRooms(g);
            }
        }
        Akeychat.MucRoomSyncResponse groupsListSyncResponse = groupsListSyncResponseBuilder.build();
        byte[] data = groupsListSyncResponse.toByteArray();
        String gl = Base64Util.encodeBytes(data);
        String glMd5 = HashUtil.MD5Encode(gl);
        return glMd5;
    }

    /**
     * Digest of the current user's private settings: the privacy switches from AppConfigManager,
     * the lock mode and pattern, the security phone, and the per-contact push switches, aliases
     * and group focus lists, which are nested in a UserPrivateWithProperties message.
     */
    public String calculatePrivateInfoMd5() {

        Akeychat.UserPrivateSyncResponse.Builder privateInfoSyncBuilder = Akeychat.UserPrivateSyncResponse.newBuilder();
        privateInfoSyncBuilder.setUsername(AppConfigManager.getInstance().getUsername());
        ArrayList<String> types = new ArrayList<>();
        types.add("my_private_info");
        SparseArray<Long> verData = getSyncInfoVersionCode(types);
        privateInfoSyncBuilder.setVersioncode(verData.get(2));
        privateInfoSyncBuilder.setSendDestroyReceipts(AppConfigManager.getInstance().getPrivacyDestroySwitch());
        privateInfoSyncBuilder.setSendRecvReadReceipts(AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
        privateInfoSyncBuilder.setShowReceiptsLabel(AppConfigManager.getInstance().getPrivacyShowSwitch());
        privateInfoSyncBuilder.setSecurityModeAutoClose(AppConfigManager.getInstance().isSecurityAutoClose());
        privateInfoSyncBuilder.setAppLock(AKeyManager.appLockModeTransform(AppConfigManager.getInstance().getLockMode()));
        String secPattern = AppConfigManager.getInstance().getPatternUnlockCode();
        if (!TextUtils.isEmpty(secPattern)) {
            privateInfoSyncBuilder.setAppLockPattern(secPattern);
        }
        privateInfoSyncBuilder.setAutoScanABKey(AppConfigManager.getInstance().isScanABKey());
        privateInfoSyncBuilder.setPhonesearch(AppConfigManager.getInstance().getSearchPhoneNum());
        privateInfoSyncBuilder.setAkeyidsearch(AppConfigManager.getInstance().getSearchAsimId());
        String securityPhone = UserManager.getInstance().getUserMe().getSecurityPhone();
        if (!TextUtils.isEmpty(securityPhone)) {
            privateInfoSyncBuilder.setSecurityphone(securityPhone);
        }
        privateInfoSyncBuilder.setPushsoundswitch(AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch());

        Akeychat.UserPrivateWithProperties.Builder builder = Akeychat.UserPrivateWithProperties.newBuilder();
        List<Akeychat.UserPrivateWithBoolean> pushStatus = UserManager.getInstance().getPushSwitchList();
        // Group push switches are appended to the contact switches, so both kinds are sorted
        // together by withId and appear in a single pushstatus list.
        pushStatus.addAll(GroupManager.getInstance().getPushSwitchList());
        if (pushStatus.size() > 0) {
            // Each nested list is sorted by withId before it is added, so the repeated fields
            // serialize in a stable order.
            Collections.sort(pushStatus, (pushStatus1, pushStatus4) ->
                    pushStatus1.getWithId().compareTo(pushStatus4.getWithId()));

            for (Akeychat.UserPrivateWithBoolean item : pushStatus) {
                builder.addPushstatus(item);
            }
        }

        List<Akeychat.UserPrivateWithString> alias = UserManager.getInstance().getAliasList();
        if (alias != null && alias.size() > 0) {
            Collections.sort(alias, (alias1, alias2) -> alias1.getWithId().compareTo(alias2.getWithId()));
            for (Akeychat.UserPrivateWithString item : alias) {
                builder.addAlias(item);
            }
        }

        List<Akeychat.UserPrivateWithString> focusList = GroupManager.getInstance().getFocusList();
        if (focusList != null && focusList.size() > 0) {
            Collections.sort(focusList, (alias1, alias2) -> alias1.getWithId().compareTo(alias2.getWithId()));
            for (Akeychat.UserPrivateWithString item : focusList) {
                builder.addFocusList(item);
            }
        }

        privateInfoSyncBuilder.setWithProperties(builder.build());
        privateInfoSyncBuilder.setSecModeSwitchHidden(AppConfigManager.getInstance().isSecModeSwitchHide());
        privateInfoSyncBuilder.setPasscodeAuthTouchID(AppConfigManager.getInstance().getTouchId());
        privateInfoSyncBuilder.setPublicSwitch(AppConfigManager.getInstance().getPublicSwitch());

        // The ID number is included only when present, to match the other optional fields that
        // stay unset when they are empty.
        String idno = AppConfigManager.getInstance().getIDNO();
        if (!TextUtils.isEmpty(idno)) {
            privateInfoSyncBuilder.setIdCard(idno);
        }

        Akeychat.UserPrivateSyncResponse userPrivateSyncResponse = privateInfoSyncBuilder.build();
        byte[] data = userPrivateSyncResponse.toByteArray();
        String pi = Base64Util.encodeBytes(data);
        String piMd5 = HashUtil.MD5Encode(pi);
        return piMd5;
    }

    /**
     * Asks the server to check all five digest-backed types (keys 1 to 5) at once. The return
     * value is that of checkSomeInfo.
     */
    public int checkAllInfo() {
        SparseBooleanArray array = new SparseBooleanArray(5);
        array.put(1, true);
        array.put(2, true);
        array.put(3, true);
        array.put(4, true);
        array.put(5, true);

        return checkSomeInfo(array);
    }

    /**
     * Returns -1 when the check or the follow-up sync fails, 0 when every digest matches, and
     * otherwise the result of handleSyncInfoResponse. The types array chooses which digests the
     * server is asked to report, but all five local digests are computed and compared regardless.
     */
    public int checkSomeInfo(SparseBooleanArray types) {

        AllInfoCheckIQ iq = getAllInfoCheckResponse(types);
        if (iq == null) {
            Logger.w(TAG, "check failed we need check it again");
            return -1;
        }
        Akeychat.AllInfoCheckResponse response = iq.getmAllCheckResponse();
        if (response == null) {
            Logger.w(TAG, "check response is null check failed need check it again");
            return -1;
        }

        String publicMd5 = response.getPublicInfoMessageMd5();
        String privateMd5 = response.getPrivateInfoMessageMd5();
        String xiaomiMd5 = response.getAkeyXiaomiInfoMessageMd5();
        String friendsMd5 = response.getFriendsMessageMd5();
        String groupsMd5 = response.getMucroomsMessageMd5();

        // local md5 of each info type, compared with the server's
        String pub = calculatePublicInfoMd5();
        String pri = calculatePrivateInfoMd5();
        String xiaomi = calculateAkeyAssistantInfoMd5();
        String friends = calculateFriendInfoMd5();
        String groups = calculateGroupInfoMd5();

        // Maps a type key to the version sent in the sync request. 0 asks for the full data of
        // that type rather than the changes since a version.
        SparseArray<Long> syncArray = new SparseArray<>(5);

        // A null digest on either side counts as a mismatch, so a response that lacks a type's
        // digest triggers a resync of that type.
        if (publicMd5 != null && pub != null && publicMd5.equals(pub)) {
            Logger.i(TAG, "result is same,local-pub-md5:" + pub + ",server-md5:" + publicMd5);
        } else {
            Logger.w(TAG, "public info excp need sync it,server-pub-md5:" + publicMd5 + ",local-pub-md5:" + pub);
            syncArray.put(1, 0L);
        }


        if (privateMd5 != null && pri != null && privateMd5.equals(pri)) {
            Logger.i(TAG, "result is same,local-pri-md5:" + pri + ",server-md5:" + privateMd5);
        } else {
            Logger.w(TAG, "private info excp need sync it,server-pri-md5:" + privateMd5 + ",local-pri-md5:" + pri);
            syncArray.put(2, 0L);
        }

        if (xiaomiMd5 != null && xiaomi != null && xiaomiMd5.equals(xiaomi)) {
            Logger.i(TAG, "result is same,local-xiaomi-md5:" + xiaomi + ",server-md5:" + xiaomiMd5);
        } else {
            Logger.w(TAG, "xiaomi info excp need sync it,server-x-md5:" + xiaomiMd5 + ",local-x-md5:" + xiaomi);
            syncArray.put(3, 0L);

        }

        if (friendsMd5 != null && friends != null && friendsMd5.equals(friends)) {
            Logger.i(TAG, "result is same,local-friends-md5:" + friends + ",server-md5:" + friendsMd5);
        } else {
            Logger.w(TAG, "friend info excp need sync it,server-f-md5:" + friendsMd5 + ",local-f-md5:" + friends);
            syncArray.put(4, 0L);
        }

        if (groupsMd5 != null && groups != null && groupsMd5.equals(groups)) {
            Logger.i(TAG, "result is same,local-group-md5:" + groups + ",server-md5:" + groupsMd5);
        } else {
            Logger.w(TAG, "group info excp need sync it,server-g-md5:" + groupsMd5 + ",local-g-md5:" + groups);
            syncArray.put(5, 0L);
        }


        // A single sync request covers every mismatched type, for example keys 2 and 4 only when
        // just the private info and the friend list differ.
        if (syncArray.size() > 0) {

            SyncInfoIQ csr = getSyncInfoResponse(syncArray);
            if (csr == null) {
                Logger.w(TAG, "sync-info-check-result is null");
                return -1;
            }
            return handleSyncInfoResponse(csr);
        } else {
            Logger.i(TAG, "everything is ok do not need sync anything");
            return 0;
        }
    }

    /**
     * Stops the check timer and clears checked, so the next prepareForSyncCheck schedules a fresh
     * timer instead of returning early.
     */
    public void destroy() {
        BaseObserver baseObserver = syncDisposable;
        if (baseObserver != null && !baseObserver.isDisposed()) {
            syncDisposable.dispose();
        }
        checked = false;
    }

    /**
     * Applies synced aliases as remark nicknames. An entry is used only when withId names a
     * current friend; aliases for anyone else are skipped, so friends must be synced before this
     * runs.
     */
    public void doAliasList(Akeychat.UserPrivateSyncResponse response) {
        Logger.i(TAG, "My Private info AliasCount :" + response.getWithProperties().getAliasCount());
        int aliasCount = response.getWithProperties().getAliasCount();
        if (aliasCount > 0) {
            List<Akeychat.UserPrivateWithString> apwbList = response.getWithProperties().getAliasList();
            for (int i = 0; i < apwbList.size(); i++) {
                Akeychat.UserPrivateWithString apwd = apwbList.get(i);
                Logger.i(TAG, "Alias getWithId :" + apwd.getWithId() + "getValue :" + apwd.getValue());
                boolean isFriend = UserManager.getInstance().isMyFriend(apwd.getWithId(), null);

                if (isFriend) {
                    User user = UserManager.getInstance().getFriend(apwd.getWithId(), null);
                    if (user != null) {
                        user.setRemarkNickName(apwd.getValue());
                        UserManager.getInstance().updateContactAlias(user);
                    }
                }
            }
        }
    }

    /**
     * Stores each group's focus list, sent as a JSON array string keyed by the group's simple
     * name. Groups not found locally are skipped, and the found ones are saved in one batch.
     */
    public void doFocusList(Akeychat.UserPrivateSyncResponse response) {
        int size = response.getWithProperties().getFocusListCount();
        if (size > 0) {
            List<Akeychat.UserPrivateWithString> focusListList1 = response.getWithProperties().getFocusListList();
            ArrayList<Group> groups = new ArrayList<>();
            for (int i = 0; i < focusListList1.size(); i++) {
                // an empty value leaves the group's focus list null
                JSONArray array = null;
                Akeychat.UserPrivateWithString item = focusListList1.get(i);
                String withId = item.getWithId();
                String value = item.getValue();
                Logger.i(TAG, withId + "'s focus list:" + value);
                if (!StringUtils.isEmptyString(value)) {
                    // Parsed with fastjson. An empty value clears the list, which lets the server
                    // empty a group's focus list.
                    array = JSON.parseArray(value);
                }
                Group g = GroupManager.getInstance().getGroupBySimpleName(withId);
                if (g != null) {
                    g.setmAttentionList(array);
                    groups.add(g);
                }
            }

            GroupManager.getInstance().saveGroups(groups);
        }
    }

    /**
     * Applies synced push switches to friends and to groups. Each entry is tried as both: as a
     * friend by full withId and as a group by the part before "@".
     */
    public void doPushStatus(Akeychat.UserPrivateSyncResponse response) {
        Logger.i(TAG, "My Private info ContacterPushstatusCount :" + response.getWithProperties().getPushstatusCount());
        int contacterPushstatusCount = response.getWithProperties().getPushstatusCount();
        if (contacterPushstatusCount > 0) {
            List<Akeychat.UserPrivateWithBoolean> cpsbList = response.getWithProperties().getPushstatusList();
            ArrayList<Group> groups = new ArrayList<>();
            for (int i = 0; i < cpsbList.size(); i++) {
                Akeychat.UserPrivateWithBoolean cpsb = cpsbList.get(i);
                Logger.i(TAG, "Pushstatus getWithId :" + cpsb.getWithId() + "getValue :" + cpsb.getValue());
                boolean isNeedToSet = UserManager.getInstance().isMyFriend(cpsb.getWithId(), null);
                Logger.i(TAG, "userName :" + cpsb.getWithId() + " isNeedToSet :" + isNeedToSet);
                if (isNeedToSet) {
                    User user = UserManager.getInstance().getFriend(cpsb.getWithId(), null);
                    if (user != null) {
                        Logger.i(TAG, "set pushStatus :" + !cpsb.getValue());
                        // The stored push status is the negation of the server value, for example
                        // a server value of true saves false.
                        user.setPushStatus(!cpsb.getValue());
                        UserManager.getInstance().updateContactPushStatus(user);
                    }
                }

                // For a withId of "room@host" the group lookup uses "room"; a withId without "@"
                // is used whole.
                Group g = GroupManager.getInstance().getGroupBySimpleName(cpsb.getWithId().split("@")[0]);
                if (g != null) {
                    Logger.i(TAG, "set pushStatus :" + !cpsb.getValue() + ",with:");
                    g.setPushStatus(!cpsb.getValue());
                    groups.add(g);
                }
            }

            // Groups are saved once after the loop, even when the list is empty.
            GroupManager.getInstance().saveGroups(groups);
        }
    }

    /**
     * Copies the private settings in the response into PrivacyManager. Only fields present in the
     * message change local state, so an absent field keeps its local value; the security phone is
     * the exception and is cleared when absent.
     */
    public void generateUserMePrivateInfoSyncResponse(Akeychat.UserPrivateSyncResponse response) {
        Logger.i(TAG, "My Private info response :" + response.getVersioncode() + " " + response.getUsername());
        if (response.hasSendRecvReadReceipts()) {
            Logger.i(TAG, "My Private info SendRecvReadReceipts :" + response.getSendRecvReadReceipts());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getSendRecvReadReceipts(), "sendRecvReadReceipts");
        }
        if (response.hasSendDestroyReceipts()) {
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getSendDestroyReceipts(), "sendDestroyReceipts");
        }
        if (response.hasShowReceiptsLabel()) {
            Logger.i(TAG, "My Private info ShowReceiptsLabel :" + response.getShowReceiptsLabel());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getShowReceiptsLabel(), "showReceiptsLabel");
        }
        if (response.hasSecurityModeAutoClose()) {
            Logger.i(TAG, "My Private info SecurityModeAutoClose :" + response.getSecurityModeAutoClose());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getSecurityModeAutoClose(), "securityModeAutoClose");
        }
        boolean hasPassCode = false;
        if (response.hasAppLockPattern()) {
            hasPassCode = true;
            Logger.i(TAG, "My Private info has AppLockPattern");
            PrivacyManager.Companion.getInstance().setPatternUnlockCode(response.getAppLockPattern());
        } else {
            Logger.i(TAG, "My Private info no AppLockPattern ");
        }
        // The lock mode is applied only when the same response also carries a pattern, so a lock
        // mode never arrives without a code to unlock it.
        if (response.hasAppLock() && hasPassCode) {
            Logger.i(TAG, "AppLock is " + response.getAppLock());
            int appLock = AKeyManager.appLockModeTransform(response.getAppLock());
            PrivacyManager.Companion.getInstance().setLockMode(appLock);
        }

        if (response.hasSecModeSwitchHidden()) {
            Logger.i(TAG, "My Private info SecModeSwitchHidden :" + response.getSecModeSwitchHidden());
            PrivacyManager.Companion.getInstance().setSecModeSwitchHidden(response.getSecModeSwitchHidden());
        }

        if (response.hasAutoScanABKey()) {
            Logger.i(TAG, "My Private info AutoScanABKey :" + response.getAutoScanABKey());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getAutoScanABKey(), "autoScanABKey");
        }
        if (response.hasPhonesearch()) {
            Logger.i(TAG, "My Private info Phonesearch :" + response.getPhonesearch());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getPhonesearch(), "phonesearch");
        }
        if (response.hasAkeyidsearch()) {
            Logger.i(TAG, "My Private info Akeyidsearch :" + response.getAkeyidsearch());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getAkeyidsearch(), "akeyidsearch");
        }
        if (response.hasSecurityphone()) {
            Logger.i(TAG, "My Private info Securityphone :" + response.getSecurityphone());
            PrivacyManager.Companion.getInstance().setSecurityPhone(response.getSecurityphone());
        } else {
            // An absent security phone is stored as the empty string, which clears any earlier
            // local value.
            PrivacyManager.Companion.getInstance().setSecurityPhone(CommStrings.getEmptyString());
        }
        if (response.hasPushsoundswitch()) {
            Logger.i(TAG, "My Private info Pushsoundswitch :" + response.getPushsoundswitch());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getPushsoundswitch(), "pushsoundswitch");
        }
        if (response.hasPasscodeAuthTouchID()) {
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getPasscodeAuthTouchID(), "touch_id");
        }
        if (response.hasPublicSwitch()) {
            Logger.i(TAG, "My Private info PublicSwitch :" + response.getPublicSwitch());
            PrivacyManager.Companion.getInstance().setPrivacySwitch(response.getPublicSwitch(), "public_switch");
        }

        // Counters and labels go through setOtherPrivacy under their own keys; the keys are
        // written exactly as the code spells them.
        if (response.hasNoshotCount()) {
            PrivacyManager.Companion.getInstance().setOtherPrivacy(response.getNoshotCount(), "no_shot_count");
        }

        if (response.hasRemoteDestroyCount()) {
            PrivacyManager.Companion.getInstance().setOtherPrivacy(response.getRemoteDestroyCount(), "remoute_destroy_count");
        }

        if (response.hasUnstableSessionCount()) {
            PrivacyManager.Companion.getInstance().setOtherPrivacy(response.getUnstableSessionCount(), "unstable_count");
        }

        if (response.hasSipCount()) {
            PrivacyManager.Companion.getInstance().setOtherPrivacy(response.getSipCount(), "sip_count");
        }

        if (response.hasIdCard()) {
            PrivacyManager.Companion.getInstance().setOtherPrivacy(response.getIdCard(), "id_no");
        }

        if (response.hasSignatureInfos()) {
            PrivacyManager.Companion.getInstance().updateSignatureInfo(true,response.getSignatureInfos());
        }

        if (response.hasConfidentialityLevel()) {
            PrivacyManager.Companion.getInstance().setOtherPrivacy(response.getConfidentialityLevel().name(), "pri_info_user_dlp");
        }

        if(response.hasJctInfo()){
            PrivacyManager.Companion.getInstance().handleJctCA(response.getJctInfo());
        }

        if(response.hasOrgno()){
            PrivacyManager.Companion.getInstance().setJctOrgNo(response.getOrgno());
        }


    }

    /**
     * Sends the all-info check and waits the default Smack reply timeout for the matching reply.
     * Returns null on a missing or unauthenticated connection, a send failure, a timeout, a reply
     * of another IQ type, or an error reply.
     */
    public AllInfoCheckIQ getAllInfoCheckResponse(SparseBooleanArray types) {
        IQFromTo iqFromTo = UserManager.getIQFromTo();
        AllInfoCheckIQ request = new AllInfoCheckIQ(types, iqFromTo);
        final XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        AllInfoCheckIQ response = null;
        Stanza reply = null;
        if (connection != null && connection.isAuthenticated()) {

            // The collector is registered before the stanza is sent, so a reply that arrives
            // before nextResult is called is still caught by stanza id.
            StanzaFilter filter = new StanzaIdFilter(request.getStanzaId());
            StanzaCollector collector = connection.createStanzaCollector(filter);
            try {
                connection.sendStanza(request);
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.w(TAG, "encounter excp(fail) when sync all ");
                collector.cancel();
                return null;
            }

            try {
                // nextResult returns null on timeout, and the cast of null succeeds, so a timeout
                // ends in the null-response branch below rather than in the catch.
                reply = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                response = (AllInfoCheckIQ) reply;
                collector.cancel();
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.w(TAG, "encounter excp(fail) when sync all result");
                collector.cancel();
                // A ClassCastException means the reply had the right id but another IQ type; its
                // error text is logged and the call still returns null.
                if (e1 instanceof ClassCastException) {
                    IQ checkRes = (IQ) reply;
                    if (checkRes == null) {
                        return null;
                    }
                    String str = checkRes.getError().getConditionText();
                    Logger.w(TAG, "query my pro text:" + str);

                }
                return null;
            }
            if (response == null) {
                Logger.w(TAG, "response is null when  sync all result");
                return null;
            }
            // A reply of the right type may still carry an XMPP error; that is treated as a
            // failure too.
            if(response.getError() != null){
                Logger.w(TAG, "encounter excp (err code) when sync all:"+response.getError().toString());
                return null;
            }
        } else {
            // In this branch response stays null, so the method returns null without sending
            // anything.
            Logger.w(TAG, "connection is null or not authenticated sync all failed");
        }
        return response;
    }

    /**
     * Reads the time stored under key check_sync in simple_data by updateCheckTimeIntoDatabase; 0
     * when no row exists yet.
     */
    public long getLastDataCheckTime() {
        Long time = getDbHelper().queryForObject(
                (cursor, arg1) -> cursor.getLong(cursor.getColumnIndex("value")),
                "SELECT * FROM simple_data WHERE key=?", new String[]{"check_sync"});

        if (time == null) {
            Logger.w(TAG, "time is null");
            return 0;
        }
        return time;
    }

    /**
     * Sends a sync request for the given type-to-version map and returns the typed reply, or null
     * on any failure. Unlike the all-info check it requires only a non-null connection before
     * sending.
     */
    public SyncInfoIQ getSyncInfoResponse(SparseArray<Long> types) {
        SyncInfoIQ response = null;
        SyncInfoIQ sync = new SyncInfoIQ(types);
        final XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        if (connection == null) {
            Logger.w(TAG, "connection is null sync all failed");
            return null;
        }

        StanzaFilter filter = new StanzaIdFilter(sync.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(sync);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.w(TAG, "encounter excp(fail) when sync all ");
            collector.cancel();
            return null;
        }

        Stanza packet = null;
        try {
            // The wait here is fixed at 30 seconds instead of the configured default reply
            // timeout.
            packet = collector.nextResult(30 * 1000);
            response = (SyncInfoIQ) packet;
            collector.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.w(TAG, "encounter excp(fail) when sync all result");
            collector.cancel();
            // After a timeout packet is null and there is nothing to inspect; otherwise a
            // ClassCastException means a reply of another IQ type, whose error text is parsed from
            // its XML and logged.
            if (packet == null) {
                Logger.w(TAG, "packet is null");
                return null;
            }
            if (e1 instanceof ClassCastException) {
                IQ o = (IQ) packet;
                String str1 = null;
                try {
                    str1 = SmackErrorUtils.parseErrorText(o.getChildElementXML().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.w(TAG, "query my pro text:" + str1);
            }
            return null;
        }
        if (response == null) {
            Logger.w(TAG, "response is null when  sync all result");
            return null;
        }
        if(response.getError() != null){
            Logger.w(TAG, "encounter excp (err code) when sync all:"+response.getError().toString());
            return null;
        }

        return response;
    }

    /**
     * Builds the type-key to local-version map for the given type names. Returns null for a null
     * or empty list. Each requested type ends up with a value, 0 when no row exists, and some keys
     * are reset to 0 after an upgrade from an older database, even keys that were not requested.
     */
    public SparseArray<Long> getSyncInfoVersionCode(ArrayList<String> types) {
        SparseArray<Long> versions = new SparseArray<>();
        StringBuilder builder = new StringBuilder();
        if (types == null || types.size() == 0) {
            Logger.w(TAG, "type is empty ");
            return null;
        }

        int size = types.size();
        // For ["friends_list", "groups_list"] this builds SELECT * FROM sync_info WHERE
        // sync_type='friends_list' or sync_type='groups_list'.
        builder.append("SELECT * FROM sync_info WHERE ");
        for (int i = 0; i < size; i++) {
            builder.append("sync_type");
            builder.append("=");
            builder.append("'");
            builder.append(types.get(i));
            builder.append("'");
            if (i < size - 1) {
                builder.append(" or ");
            }
        }

        Logger.i(TAG, "sync all-sql:" + builder.toString());
        // Each row becomes a SyncVersionEntry of (sync_type, sync_ver_code); unknown types are
        // read but ignored by the mapping below.
        List<SyncVersionEntry> data = getDbHelper().queryForList((cursor, arg1) -> {
            SyncVersionEntry syncInfo = new SyncVersionEntry<>();
            if (cursor == null) {
                return syncInfo;
            }
            String type = cursor.getString(cursor.getColumnIndex("sync_type"));
            long versionCode = cursor.getLong(cursor.getColumnIndex("sync_ver_code"));
            syncInfo.setKey(type);
            syncInfo.setValue(versionCode);
            Logger.i(TAG, "we get sync info,type:" + type + ",ver_code:" + versionCode);
            return syncInfo;
        }, builder.toString(), null);
        // Type names map to fixed keys 1 to 9, the same numbering used by the sync request, the
        // MD5 check and syncData.
        if (data != null && data.size() > 0) {
            for (SyncVersionEntry ve : data) {
                if (ve == null) continue;
                String type = (String) ve.getKey();
                if ("my_public_info".equals(type)) {
                    versions.put(1, (Long) ve.getValue());
                } else if ("my_private_info".equals(type)) {
                    versions.put(2, (Long) ve.getValue());
                } else if ("akey_assistant".equals(type)) {
                    versions.put(3, (Long) ve.getValue());
                } else if ("friends_list".equals(type)) {
                    versions.put(4, (Long) ve.getValue());
                } else if ("groups_list".equals(type)) {
                    versions.put(5, (Long) ve.getValue());
                } else if ("license_info".equals(type)) {
                    versions.put(6, (Long) ve.getValue());
                } else if ("channel_info".equals(type)) {
                    versions.put(7, (Long) ve.getValue());
                } else if ("global_conf".equals(type)) {
                    versions.put(8, (Long) ve.getValue());
                } else if ("server_list".equals(type)) {
                    versions.put(9, (Long) ve.getValue());
                }
            }
        }

        //如果没有找到对应的记录就初始化为0,因为有些情况下没有回执的记录，但是需要同步数据啊
        for (int i = 0; i < size; i++) {
            String type = types.get(i);
            if ("my_public_info".equals(type)) {
                if (versions.get(1) == null)
                    versions.put(1, 0L);
            } else if ("my_private_info".equals(type)) {
                if (versions.get(2) == null)
                    versions.put(2, 0L);
            } else if ("akey_assistant".equals(type)) {
                if (versions.get(3) == null)
                    versions.put(3, 0L);
            } else if ("friends_list".equals(type)) {
                if (versions.get(4) == null)
                    versions.put(4, 0L);
            } else if ("groups_list".equals(type)) {
                if (versions.get(5) == null)
                    versions.put(5, 0L);
            } else if ("license_info".equals(type)) {
                if (versions.get(6) == null)
                    versions.put(6, 0L);
            } else if ("channel_info".equals(type)) {
                if (versions.get(7) == null)
                    versions.put(7, 0L);
            } else if ("global_conf".equals(type)) {
                if (versions.get(8) == null)
                    versions.put(8, 0L);
            } else if ("server_list".equals(type)) {
                if (versions.get(9) == null)
                    versions.put(9, 0L);
            }
        }

        // an older local database forces some types to sync from scratch
        int dbVerCode = getDbHelper().getOlderVersion();

        Logger.i(TAG, "check old db ver:" + dbVerCode);

        boolean needFull = false;
        // A positive older-database version means an upgrade happened. For example, version 60
        // resets only keys 8 and 2 (60 is at least 58 but below 71 and 68), while version 50
        // resets keys 1, 4, 8 and 2. Version 0 resets nothing.
        if (dbVerCode > 0 && dbVerCode < 58) {
            needFull = true;
        }

        if (needFull) {
            versions.put(1, 0L);
            versions.put(4, 0L);
        }

        if (dbVerCode > 0 && dbVerCode < 71) {
            versions.put(8, 0L);
        }

        if (dbVerCode > 0 && dbVerCode < 68) {
            versions.put(2, 0L);
        }


        return versions;
    }

    /**
     * Schedules the periodic data check once. Later calls log and return until destroy resets
     * checked, and any earlier timer subscriber is disposed before a new one replaces it.
     */
    public void prepareForSyncCheck() {
        if (checked) {
            Logger.w(TAG, "had checked");
            return;
        }
        checked = true;
        BaseObserver observer = syncDisposable;
        if (observer != null && !observer.isDisposed()) {
            syncDisposable.dispose();
        }
        Logger.i(TAG, "prepare for sync check");
        // The observer gets this manager and a period of 24 hours in milliseconds (86,400,000).
        syncDisposable = new SyncCheckObserver(this, 24 * 60 * 60 * 1000);
        // The first check runs 30 seconds after scheduling, on the io scheduler; then the timer
        // looks every hour whether the last check is a period old.
        Observable.interval(30, 60 * 60, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(syncDisposable);
    }

    /**
     * With a null session, the current user's AK session id is used before querying capacity.
     */
    public Map.Entry<Long, Long> queryAkeyCloudCapacity(String session) {
        if (session == null) {
            User me = UserManager.getInstance().getUserMe();
            session = AKSessionManager.getInstance().getAKSession(me.getJID()).getSessionId();
        }
        return querySeaweedCapacity(session);
    }

    /**
     * Asks the server for storage capacity and returns (current, max), or null when there is no
     * connection, the wait times out, the reply has another type, or anything throws.
     */
    public Map.Entry<Long, Long> querySeaweedCapacity(String session) {
        XMPPConnection connection = XmppSessionManager.getInstance().getConnection();
        if (connection == null) {
            Logger.w(TAG, "connection is null");
            return null;
        }
        SeaweedCapacityIQ request = new SeaweedCapacityIQ(session);
        StanzaFilter filter = new StanzaIdFilter(request.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);


        try {

            connection.sendStanza(request);
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // instanceof is false for null, so a timeout falls through to the warning and the null
            // return.
            if (result instanceof SeaweedCapacityIQ) {
                SeaweedCapacityIQ response = (SeaweedCapacityIQ) result;
                Akeychat.GetSeaweedfsCapacityResponse realResponse = response.getmResponse();
                return new AbstractMap.SimpleEntry<>(realResponse.getCurrentcapacity(), realResponse.getMaxcapacity());
            }
            Logger.w(TAG, "query seaweed capacity reply time out,packet error");
        } catch (Exception e) {
            Logger.w(TAG, "query seaweed capacity failed");
            e.printStackTrace();

        } finally {
            // The collector is cancelled in finally, on the success path too, so it never stays
            // registered after the call.
            collector.cancel();
        }

        return null;
    }

    /**
     * Builds the assistant user from the sync record, saves it in the database and the contacts,
     * then records its version. Returns -1 on a null response or a failed build, without touching
     * the stored version.
     */
    public int syncAkeyXiaoMiInfo(Akeychat.AkeyXiaomiSyncResponse response) {
        if (response == null) {
            Logger.w(TAG, "akey xiaomi sync info is null");
            return -1;
        }

        User xmUser = UserManager.getInstance().generateAKAssistantInfoSyncResponse(response);
        if (xmUser == null) {
            Logger.w(TAG, "generate xiao mi is null");
            return -1;
        }

        Logger.i(TAG, "akey xiao mi:" + xmUser.toString());
        UserManager.getInstance().saveOrUpdateCustomerServiceInDBWithoutWorker(xmUser);
        UserManager.getInstance().addOneUserIntoContacters(xmUser);

        updateSyncInfo("akey_assistant", response.getVersioncode());
        return 0;
    }

    /**
     * Requests every type except license_info; syncData needs keys 1 to 5 and 7 to 9, which this
     * list supplies.
     */
    public int syncAll() {
        Logger.i(TAG, "start sync all info");
        ArrayList<String> types = new ArrayList<>();
        types.add("my_public_info");
        types.add("my_private_info");
        types.add("akey_assistant");
        types.add("friends_list");
        types.add("groups_list");
        types.add("channel_info");
        types.add("global_conf");

        types.add("server_list");

        return syncData(types);
    }

    /**
     * Fetches channels only when the remote version is more than one ahead. For remote 10 and
     * local 8, 9 > 8 syncs; for local 9, 9 > 9 does not, so a gap of exactly one is left alone.
     * Always returns 0 unless the version lookup or the request fails.
     */
    public int syncChannelListInfo(long verCode) {
        ArrayList<String> types = new ArrayList<>();
        types.add("channel_info");
        SparseArray<Long> vers = getSyncInfoVersionCode(types);
        if (vers == null) return -1;
        // keyAt(0) is the lowest key in the map, which is 7 when only channel_info is present.
        long localVerCode = vers.get(vers.keyAt(0));
        Logger.w(TAG, "remote ver code:" + verCode + ",local ver code:" + localVerCode);
        if (verCode - 1 > localVerCode) {
            SyncInfoIQ iq = getSyncInfoResponse(vers);
            if (iq == null) {
                Logger.w(TAG, "channel sync iq is null");
                return -1;
            }
            int res = ChannelManager.getSingleton().handleSyncChannelInfoResponse(iq.getmAllSyncResponse().getChannelsSyncResponse());
            Logger.i(TAG, "check channel sync result:" + res);
        }


        return 0;
    }

    /**
     * Fetches all changes newer than the local versions in one request and applies them type by
     * type. The type list must name every type whose key is read below (1 to 5 and 7 to 9),
     * because those values are unboxed. Each handler runs only when local < remote, and its result
     * is ORed into ret.
     */
    public int syncData(ArrayList<String> type) {

        Logger.i(TAG, "start sync my info:" + type.toString());
        int ret = 0;
        SparseArray<Long> vers = getSyncInfoVersionCode(type);
        SyncInfoIQ response = getSyncInfoResponse(vers);
        if (response == null) {
            return -1;
        }

        Akeychat.UserPublicSyncResponse ps = response.getmAllSyncResponse().getUserPublicSyncResponse();
        long localVercode = vers.get(1);
        long remoteVercode = ps.getVersioncode();
        if (localVercode < remoteVercode) { //local < remote update
            ret |= syncMyPublicInfo(ps);
        }

        // Version/platform info and the key load run after the public step whether or not it
        // changed anything.
        UserManager.getInstance().updateVersionAndPlatformInfo();

        AKeyManager.getInstance().syncEndLoadAkey();
        Logger.i(TAG, "public info  local-ver:" + localVercode + ",remote-ver:" + remoteVercode);

        Akeychat.UserPrivateSyncResponse putResponse = response.getmAllSyncResponse().getUserPrivateSyncResponse();
        localVercode = vers.get(2);
        remoteVercode = putResponse.getVersioncode();
        if (localVercode < remoteVercode) {
            ret |= syncMyPrivateInfo(putResponse);
        }

        User user = UserManager.getInstance().getUserMe();
        boolean isAppHadLogin = AKApplication.isAppHadLogin();
        boolean isSecurityAutoClose = AppConfigManager.getInstance().isSecurityAutoClose();
        boolean isSec = AKeyManager.isSecurity();

        boolean plainModeSupport = AppConfigManager.getInstance().isSupportPlainMode();
        // Plain mode counts as supported if local config allows it or the global params in this
        // response say so.
        if (response.getmAllSyncResponse().hasGlobalParamsSyncResponse()) {
            Akeychat.GlobalParamsSyncResponse gs = response.getmAllSyncResponse().getGlobalParamsSyncResponse();
            if (gs.hasSupportPlainMode()) {
                plainModeSupport |= gs.getSupportPlainMode();
            }
        }

        // && binds tighter than ||, so secure mode is switched on either when the user exists with
        // passcode off, not already secure and no auto-close, or whenever plain mode is not
        // supported, whatever the other values.
        if (user != null && !user.getPasscodeSwitch() && !isSec && !isSecurityAutoClose || !plainModeSupport) {
            AKeyManager.getInstance().setSecMode(AppContext.get(), "running_switch_on");
            Logger.i(TAG, "user is not null,is complete:" + isAppHadLogin);
        } else {
            Logger.w(TAG, "user is null?,is-complete:" + isAppHadLogin + ",isn auto close:" + isSecurityAutoClose + ",is-sec:" + isSec);
        }

        // The login-state event goes out after private settings are applied, so listeners see the
        // updated state.
        EventBusHelper.sendEvent(new LoginStateEvent(AKApplication.isAppHadLogin()));

        Logger.i(TAG, "private info  local-ver:" + localVercode + ",remote-ver:" + remoteVercode);

        Akeychat.AkeyXiaomiSyncResponse xrPesponse = response.getmAllSyncResponse().getAkeyXiaomiSyncResponse();
        localVercode = vers.get(3);
        remoteVercode = xrPesponse.getVersioncode();
        if (localVercode < remoteVercode) {
            ret |= syncAkeyXiaoMiInfo(xrPesponse);
        }
        Logger.i(TAG, "custom-service info  local-ver:" + localVercode + ",remote-ver:" + remoteVercode);

        // Servers are synced before friends and groups.
        Akeychat.ServersSyncResponse serversSyncResponse = response.getmAllSyncResponse().getServersSyncResponse();
        localVercode = vers.get(9);
        remoteVercode = serversSyncResponse.getVersioncode();
        if (localVercode < remoteVercode) {
            ret |= syncServerSyncResult(serversSyncResponse);
        }

        Akeychat.FriendsSyncResponse frResponse = response.getmAllSyncResponse().getFriendsSyncResponse();
        localVercode = vers.get(4);
        remoteVercode = frResponse.getVersioncode();
        if (localVercode < remoteVercode) {
            ret |= syncFriendsListInfo(frResponse);
        }
        Logger.i(TAG, "friends info  local-ver:" + localVercode + ",remote-ver:" + remoteVercode);
        Akeychat.MucRoomSyncResponse mcResponse = response.getmAllSyncResponse().getMucRoomSyncResponse();
        localVercode = vers.get(5);
        remoteVercode = mcResponse.getVersioncode();
        if (localVercode < remoteVercode) {
            // When groups are already current, only the sort letters are refreshed.
            ret |= GroupManager.getInstance().syncGroupsListInfo(mcResponse);
        } else {
            GroupManager.getInstance().refreshSortLettersAmongGroups();
        }
        // Aliases, focus lists and push switches refer to friends and groups by id, so they are
        // applied only after both lists are synced; entries for contacts not yet present would be
        // skipped.
        handlePrivateInfoExtras(putResponse);
        Logger.i(TAG, "groups info  local-ver:" + localVercode + ",remote-ver:" + remoteVercode);

        Akeychat.ChannelsSyncResponse chaResponse = response.getmAllSyncResponse().getChannelsSyncResponse();
        localVercode = vers.get(7);
        remoteVercode = chaResponse.getVersioncode();
        if (localVercode < remoteVercode) {
            ret |= ChannelManager.getSingleton().handleSyncChannelInfoResponse(chaResponse);
        }

        Logger.i(TAG, "channel info  local-ver:" + localVercode + ",remote-ver:" + remoteVercode);

        // Global params are optional in the reply; when absent the step is skipped and only a
        // warning is logged.
        if (response.getmAllSyncResponse().hasGlobalParamsSyncResponse()) {
            Akeychat.GlobalParamsSyncResponse gResponse = response.getmAllSyncResponse().getGlobalParamsSyncResponse();
            localVercode = vers.get(8);
            remoteVercode = gResponse.getVersioncode();

            if (localVercode < remoteVercode) {
                ret |= AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(gResponse);
            }
            Logger.i(TAG, "global configure local-ver:" + localVercode + ",remote-ver:" + remoteVercode);
        } else {
            Logger.w(TAG, "response has no global configure");
        }

        // Bots are synced with their own request on every call; if it fails the method returns -1
        // and drops ret.
        Akeychat.AllBotsInfoSyncResponse brPesponse = BotManager.getSingleton().syncBot();

        if (brPesponse == null) {
            Logger.w(TAG, "sync  bots failed");
            return -1;
        }

        ret |= BotManager.getSingleton().handleSyncBotInfoResponse(brPesponse);

        Logger.i(TAG, "end sync all info:" + ret);
        return ret;
    }

    /**
     * Applies a friend-list delta: adds, then deletes, then updates, then stores the new version
     * and posts FriendSyncFinishEvent. Returns -1 on a null response or list, in which case the
     * version is not stored.
     */
    public int syncFriendsListInfo(Akeychat.FriendsSyncResponse response) {
        if (response == null) return -1;
        List<Akeychat.UserPublicSyncResponse> addFriends = response.getAddFriendsList();
        if (addFriends == null) {
            Logger.w(TAG, "newFriends is null sync failed");
            return -1;
        }
        for (int i = 0; i < addFriends.size(); i++) {
            Akeychat.UserPublicSyncResponse item = addFriends.get(i);
            // The assistant account is handled by syncAkeyXiaoMiInfo and never added here as an
            // ordinary friend.
            if (item.getUsername().equals("u10000000000")) {
                Logger.w(TAG, "akey assistant in user list,ignore it");
                continue;
            }
            User u = UserManager.getInstance().generateAFriend(item);

            if (u == null) continue;
            Logger.i(TAG, "add one friend:" + u.getName() + ",his ver:" + u.getVersionCode());
            UserManager.getInstance().addOneUserIntoContacters(u);
            UserManager.getInstance().saveOrUpdateUserInDBWithoutWorker(u);


        }
        // Deleted friends are removed from RAM one by one and from the database in one batch.
        if (response.getDeleteFriendsNewCount() > 0) {
            List<Akeychat.DeleteFriendInfo> deleteFriends = response.getDeleteFriendsNewList();
            if (deleteFriends == null) {
                Logger.w(TAG, "deleteFriends is null sync failed");
                return -1;
            }
            Logger.i(TAG, "will delete friends count:" + deleteFriends.size());
            List<String> jids = new ArrayList<>();
            Map<String, User> removedUsers = new HashMap<>();
            for (int i = 0; i < deleteFriends.size(); i++) {
                Akeychat.DeleteFriendInfo info = deleteFriends.get(i);
                String jid = UserManager.getStrJid(info.getUsername(), info.getServerId());
                if (jid == null) {
                    Logger.w(TAG, "jis is null delete it failed:" + info.getUsername() + "," + info.getServerId());
                    continue;
                }
                jids.add(jid);
                // The User object is captured before removeUserFromRAM, since after removal
                // getFriend may no longer find it.
                removedUsers.put(jid, UserManager.getInstance().getFriend(info.getUsername(), info.getServerId()));
                UserManager.getInstance().removeUserFromRAM(jid);
            }


            // Users are looked up before they leave RAM. If a user was not found, that person
            // is not kept as a stranger.
            List<User> us = new ArrayList<>();
            UserManager.getInstance().batchDeleteLocalUsers(jids);

            for (int i = 0; i < deleteFriends.size(); i++) {
                Akeychat.DeleteFriendInfo info = deleteFriends.get(i);
                User user = removedUsers.get(UserManager.getStrJid(info.getUsername(), info.getServerId()));
                if (GroupManager.getInstance().isSomeBodyInGroups(info.getUsername())) {
                    if (user == null) {
                        Logger.w(TAG, "save to db failed");
                        continue;
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(user);
                    us.add(user);
                }
            }
            // removed friends still in a shared group are kept as strangers
            UserManager.getInstance().batchSaveStrangerWithoutWorker(new ArrayList<>(us));
        }
        // Updated friends are only rewritten in the database; unlike added ones they are not
        // passed to addOneUserIntoContacters.
        if (response.getUpdateFriendsCount() > 0) {
            List<Akeychat.UserPublicSyncResponse> updateFriends = response.getUpdateFriendsList();
            if (updateFriends == null) {
                Logger.w(TAG, "deleteFriends is null sync failed");
                return -1;
            }
            for (int i = 0; i < updateFriends.size(); i++) {
                Akeychat.UserPublicSyncResponse item = updateFriends.get(i);
                User u = UserManager.getInstance().generateAFriend(item);
                if (u == null) continue;
                Logger.i(TAG, "update a friend," + item.getUsername());
                UserManager.getInstance().saveOrUpdateUserInDBWithoutWorker(u);
            }

        }

        Logger.i(TAG, "current friends list version code:" + response.getVersioncode());
        // The version is stored even if some entries were skipped because generateAFriend returned
        // null.
        updateFriendsListSyncInfo(response.getVersioncode());
        EventBus.getDefault().post(new FriendSyncFinishEvent());
        return 0;
    }

    /**
     * Applies private settings and stores their version. Aliases, focus lists and push switches
     * are not applied here; callers run handlePrivateInfoExtras for those.
     */
    public int syncMyPrivateInfo(Akeychat.UserPrivateSyncResponse response) {
        if (response == null) {
            Logger.w(TAG, "sync-pri-info response is null");
            return -1;
        }
        generateUserMePrivateInfoSyncResponse(response);
        updateSyncInfo("my_private_info", response.getVersioncode());
        return 0;
    }

    /**
     * Replaces the current user with one built from the response and records the version from that
     * built user, not straight from the response.
     */
    public int syncMyPublicInfo(Akeychat.UserPublicSyncResponse response) {
        if (response == null) return -1;
        User me = UserManager.getInstance().generateUserMePublicInfoBySyncResponse(response);
        if (me == null) return -1;
        UserManager.getInstance().setUserMe(me);
        EventBus.getDefault().post(new MyInfoChangedEvent());
        updateSyncInfo("my_public_info", me.getVersionCode());
        return 0;
    }

    /**
     * Applies a server-list delta in add, update, delete order, each step updating RAM and the
     * database, then stores the new version through AppConfigManager. Always returns 0.
     */
    public int syncServerSyncResult(Akeychat.ServersSyncResponse syncResponse) {
        if (syncResponse.getAddServersCount() > 0) {
            List<Akeychat.ServerSyncResponse> servers = syncResponse.getAddServersList();
            ArrayList<ContentValues> newServer = new ArrayList<>();
            for (Akeychat.ServerSyncResponse item : servers) {
                newServer.add(AppConfigManager.getInstance().generateServerInfoContentValues(item));
                AppConfigManager.getInstance().addServerIntoRAM(item);
            }

            AppConfigManager.getInstance().saveServerContentValues(newServer);
        }
        if (syncResponse.getUpdateServersCount() > 0) {
            List<Akeychat.ServerSyncResponse> servers = syncResponse.getUpdateServersList();
            ArrayList<String[]> ids = new ArrayList<>();
            ArrayList<ContentValues> updateServer = new ArrayList<>();

            for (Akeychat.ServerSyncResponse item1 : servers) {
                AppConfigManager.getInstance().addServerIntoRAM(item1);
                // Each update gets its own one-element where-args array holding the server id,
                // matched by index with the content values list.
                ids.add(new String[]{item1.getId()});
                updateServer.add(AppConfigManager.getInstance().generateServerInfoContentValues(item1));
            }
            AppConfigManager.getInstance().updateServerContentValues(updateServer, ids);
        }
        if (syncResponse.getDeleteServersCount() > 0) {
            List<Akeychat.ServerSyncResponse> servers = syncResponse.getDeleteServersList();
            ArrayList<String> deleteIds = new ArrayList<>();
            for (Akeychat.ServerSyncResponse item : servers) {
                deleteIds.add(item.getId());
                AppConfigManager.getInstance().removeServerFromRAM(item.getId());
            }
            AppConfigManager.getInstance().deleteServerByIds(deleteIds);
        }

        AppConfigManager.getInstance().updateServerVersionCode(syncResponse.getVersioncode());
        return 0;
    }

    /**
     * Upserts the key check_sync in simple_data: updates when the row exists, otherwise inserts.
     * Returns the helper's update or insert result.
     */
    public long updateCheckTimeIntoDatabase(long checkTime) {
        ContentValues cv = new ContentValues();
        cv.put("key", "check_sync");
        cv.put("value", checkTime);
        if (getDbHelper().isExistsByField("simple_data", "key", "check_sync")) {
            return getDbHelper().update("simple_data", cv,
                    "key=?", new String[]{"check_sync"});
        } else {
            return getDbHelper().insert("simple_data", cv);
        }

    }

    public void updateFriendsListSyncInfo(long versionCode) {
        updateSyncInfo("friends_list", versionCode);
    }

    /**
     * Upserts a type's version. The update only matches a row whose stored version is lower, so a
     * version never moves backward: with 12 stored, writing 10 changes nothing, while writing 15
     * stores 15.
     */
    public void updateSyncInfo(String type, long versionCode) {
        ContentValues cv = new ContentValues();
        cv.put("sync_ver_code", versionCode);
        if (getDbHelper().isExistsByField("sync_info", "sync_type", type)) {
            getDbHelper().update("sync_info", cv,
                    "sync_type=? and sync_ver_code<" + versionCode, new String[]{type});
        } else {
            cv.put("sync_type", type);
            getDbHelper().insert("sync_info", cv);
        }
    }

    /**
     * Runs each extra handler only when the properties message exists and its list is non-empty.
     */
    private void handlePrivateInfoExtras(Akeychat.UserPrivateSyncResponse response) {

        boolean hasProperties = response.hasWithProperties();

        if (hasProperties && response.getWithProperties().getAliasCount() > 0) {
            doAliasList(response);
        }

        if (hasProperties && response.getWithProperties().getFocusListCount() > 0) {
            doFocusList(response);
        }

        if (hasProperties && response.getWithProperties().getPushstatusCount() > 0) {
            //推送切换
            doPushStatus(response);
        }
    }

    /**
     * Same version-gap rule as syncChannelListInfo: fetches private info only when the remote
     * version is more than one ahead of the local one, and returns 0 even when the fetched data
     * fails to apply.
     */
    public int syncMyPrivateInfo(long verCode) {

        ArrayList<String> types = new ArrayList<>();
        types.add("my_private_info");
        SparseArray<Long> vers = getSyncInfoVersionCode(types);
        if (vers == null) return -1;
        long localVerCode = vers.get(vers.keyAt(0));
        Logger.w(TAG, "remote ver code:" + verCode + ",local ver code:" + localVerCode);
        if (verCode - 1 > localVerCode) {
            SyncInfoIQ iq = getSyncInfoResponse(vers);
            if (iq == null) return -1;

            int res = syncMyPrivateInfo(iq.getmAllSyncResponse().getUserPrivateSyncResponse());
            Logger.i(TAG, "check sync my pri info ret:" + res);
        }


        return 0;
    }

    /**
     * Fetched lazily, and fetched again whenever the field is still null or the current user's
     * database is another one.
     */
    private DatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            Logger.w(TAG, "dbhelper is null get again");
            dbHelper = DatabaseHelper.getDataBaseHelper();
        } else if (DatabaseHelper.getDataBaseHelper() != null && DatabaseHelper.getDataBaseHelper() != dbHelper) {
            // another user logged in: his database replaced the one kept here
            dbHelper = DatabaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Applies each type present in a sync reply produced by checkSomeInfo, replacing local data
     * rather than applying deltas: friends and groups are reconciled against complete lists.
     */
    private int handleSyncInfoResponse(SyncInfoIQ response) {
        // ret starts at 0 and only the public branch assigns it; the rest OR into it, so any
        // handler returning -1 makes the result -1.
        int ret = 0;
        if (response == null) {
            Logger.w(TAG, "error data check sync-info-failed");
            return -1;
        }
        Akeychat.AllSyncResponse all = response.getmAllSyncResponse();
        if (all == null) {
            Logger.w(TAG, "all sync response is null");
            return -1;
        }

        if (all.hasUserPublicSyncResponse()) {
            ret = applyPublicInfo(all.getUserPublicSyncResponse());
            Logger.i(TAG, "after handle pub info,ret:" + ret);
        } else {
            Logger.i(TAG, "pub info is correct pass check");
        }
        if (all.hasUserPrivateSyncResponse()) {
            ret |= handlePrivateInfoResponse(all.getUserPrivateSyncResponse());
            Logger.i(TAG, "after handle pri info,ret:" + ret);
        } else {
            Logger.i(TAG, "pri info is correct pass check");
        }
        if (all.hasAkeyXiaomiSyncResponse()) {
            ret |= handleAkeyXiaomiInfo(all.getAkeyXiaomiSyncResponse());
            Logger.i(TAG, "after handle xiaomi info,ret:" + ret);
        } else {
            Logger.i(TAG, "xiao mi info is correct pass check");
        }
        if (all.hasFriendsSyncResponse()) {
            ret |= checkFriendsInfo(all.getFriendsSyncResponse());
            Logger.i(TAG, "after handle friend info,ret:" + ret);
        } else {
            Logger.i(TAG, "friend info is correct pass check");
        }
        if (all.hasMucRoomSyncResponse()) {
            ret |= checkGroupsInfo(all.getMucRoomSyncResponse());
            Logger.i(TAG, "after handle group info,ret:" + ret);
        } else {
            Logger.i(TAG, "group info is correct pass check");
        }

        // Extras run after friends and groups, for the same reason as in syncData.
        if (all.hasUserPrivateSyncResponse()) {
            handlePrivateInfoExtras(all.getUserPrivateSyncResponse());
        }

        return ret;
    }

    /**
     * Null guard around syncMyPrivateInfo.
     */
    private int handlePrivateInfoResponse(Akeychat.UserPrivateSyncResponse privateResponse) {
        if (privateResponse == null) {
            Logger.w(TAG, "private info response is null sync-pri failed");
            return -1;
        } else {
            return syncMyPrivateInfo(privateResponse);
        }
    }

    /**
     * Overwrites fields of the current user in place, saves it back, and records its version. Some
     * absent fields are reset (sex to Male, text fields to ""), while others such as platform, app
     * version, akey id and department keep their old values.
     */
    private int applyPublicInfo(Akeychat.UserPublicSyncResponse publicInfoResponse) {
        if (publicInfoResponse == null) {
            Logger.w(TAG, "public info response is null sync-pub failed");
            return -1;
        }
        User u = UserManager.getInstance().getUserMe();

        if (publicInfoResponse.hasUsername()) {
            u.setName(publicInfoResponse.getUsername());
            u.setJID(StringUtils.getJidByName(u.getName()));

        }
        if (publicInfoResponse.hasVersioncode()) u.setVersionCode(publicInfoResponse.getVersioncode());
        if (publicInfoResponse.hasNickname()) u.setNickName(publicInfoResponse.getNickname());
        if (publicInfoResponse.hasSex()) {
            u.setGender(publicInfoResponse.getSex().toString());
        } else {
            u.setGender(Akeychat.Sex.Male.toString());
        }
        if (publicInfoResponse.hasRemark()) u.setRemark(publicInfoResponse.getRemark());
        else u.setRemark("");
        if (publicInfoResponse.hasRegion()) {
            u.setRegion(publicInfoResponse.getRegion());
        } else {
            u.setRegion("");
        }
        if (publicInfoResponse.hasPhotoThumbUrl())
            u.setHeadImgThumb(publicInfoResponse.getPhotoThumbUrl());
        else u.setHeadImgThumb("");
        if (publicInfoResponse.hasPhotoOriginalUrl())
            u.setHeadImgOrignal(publicInfoResponse.getPhotoOriginalUrl());
        else
            u.setHeadImgOrignal("");
        if (publicInfoResponse.hasBindingId())
            u.setBindingID(publicInfoResponse.getBindingId());
        else
            u.setBindingID("");
        if (publicInfoResponse.hasPublicKey())
            u.setPublicKey(publicInfoResponse.getPublicKey());
        else
            u.setPublicKey("");
        if (publicInfoResponse.hasAppPlt())
            u.setmPlatform(publicInfoResponse.getAppPlt().toString());

        if (publicInfoResponse.hasAppVer())
            u.setAppVer(publicInfoResponse.getAppVer());
        if (publicInfoResponse.hasShowPhoneSwitch())
            u.setShowPhoneNumber("" + publicInfoResponse.getShowPhoneSwitch());
        if (publicInfoResponse.hasAkeyid()) {
            u.setAkeyId(publicInfoResponse.getAkeyid());
        } else {
            Logger.w(TAG, "no akey id:" + u.getName());
        }
        if (publicInfoResponse.hasPasscode()) u.setPasscodeSwitch(publicInfoResponse.getPasscode());

        if (publicInfoResponse.hasScreenshotPunish()) u.setScreenShotPunish(publicInfoResponse.getScreenshotPunish());

        if(publicInfoResponse.hasDepartmentId()){
            u.setmDepartment(publicInfoResponse.getDepartmentId());
            // Department details are filled in right after the id is set, so they match the new
            // id.
            UserManager.getInstance().inflateUserDepartmentInfoAfterSetDepartmentId(u,false);
        }

        if(publicInfoResponse.hasGroup()){
            u.setmGroup(publicInfoResponse.getGroup());
        }

        if(publicInfoResponse.hasWeixinNickname()){
            u.setWeChatNick(publicInfoResponse.getWeixinNickname());
        }


        if(publicInfoResponse.hasEmailAddress()){
            u.setEmailAddress(publicInfoResponse.getEmailAddress());
        }

        if (publicInfoResponse.hasThurayaId()) {
            u.setThurayaId(publicInfoResponse.getThurayaId());
        }

        if (publicInfoResponse.hasBeidouId()) {
            u.setBdsId(publicInfoResponse.getBeidouId());
        }

        if (publicInfoResponse.hasWhatsappId()) {
            u.setWhatsAppId(publicInfoResponse.getWhatsappId());
        }

        UserManager.getInstance().setUserMe(u);

        // The version comes from the user object, which keeps the old code when the response has
        // none.
        updateSyncInfo("my_public_info", u.getVersionCode());
        UserManager.getInstance().updateVersionAndPlatformInfo();

        return 0;

    }

    /**
     * Fetches friends only when the remote version is more than one ahead, as in
     * syncChannelListInfo. The inner sync result is ignored, so this returns 0 once the request
     * succeeds.
     */
    public int syncFriendsListInfo(long verCode) {
        ArrayList<String> types = new ArrayList<>();
        types.add("friends_list");
        SparseArray<Long> vers = getSyncInfoVersionCode(types);
        if (vers == null) return -1;
        long localVerCode = vers.get(vers.keyAt(0));
        Logger.w(TAG, "remote ver code:" + verCode + ",local ver code:" + localVerCode);
        if (verCode - 1 > localVerCode) {
            SyncInfoIQ iq = getSyncInfoResponse(vers);
            if (iq == null) return -1;
            Akeychat.FriendsSyncResponse fRes = iq.getmAllSyncResponse().getFriendsSyncResponse();
            syncFriendsListInfo(fRes);
        }


        return 0;
    }

    /**
     * Null guard around syncAkeyXiaoMiInfo.
     */
    private int handleAkeyXiaomiInfo(Akeychat.AkeyXiaomiSyncResponse xiaomiresponse) {

        if (xiaomiresponse == null) {
            Logger.w(TAG, "xiaomi info response is null sync-pri failed");
            return -1;
        } else {
            return syncAkeyXiaoMiInfo(xiaomiresponse);
        }
    }

    /**
     * Reconciles local friends with a complete server list: adds those missing, rewrites those
     * that differ while keeping their stick flag, and deletes local friends the server no longer
     * lists, then stores the version.
     */
    private int checkFriendsInfo(Akeychat.FriendsSyncResponse friendsInfoResponse) {
        if (friendsInfoResponse == null) {
            Logger.w(TAG, "friend info response is null sync-pri failed");
            return -1;
        }
        List<Akeychat.UserPublicSyncResponse> friends = friendsInfoResponse.getAddFriendsList();
        if (friends == null) {
            Logger.w(TAG, "this is illegal ,do not continue check friend data.");
            return -1;
        }
        int size = friends.size();
        Map<String, String> friendNames = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            Akeychat.UserPublicSyncResponse rs = friends.get(i);
            if (rs == null) {
                Logger.w(TAG, "data is null,index of:" + i);
                continue;
            }
            String name = rs.getUsername();
            // Used as a set of server usernames; the value duplicates the key.
            friendNames.put(name, name);

            User user = UserManager.getInstance().getFriend(name, null);
            if (user == null) {
                User me = UserManager.getInstance().generateAFriend(rs);
                if (me == null) continue;
                UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(me);
                Logger.w(TAG, "local user miss:" + me.getName());
            } else {
                User me = UserManager.getInstance().inflateFriend(rs);
                // A changed friend replaces the old one, and the stick flag is copied over because
                // the server record does not carry it.
                if (!user.compareFriendInfo(me)) {
                    Logger.w(TAG, "local user info:" + user + ",server user info:" + me);
                    UserManager.getInstance().updateOldUserByNewUser(user, me);

                    me.setStick(user.getStick());

                    UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(me);
                } else {
                    Logger.i(TAG, "we think local and server user are same:" + user.getName());
                }
            }
        }
        List<User> localFriends = UserManager.getInstance().getFriendList();

        List<String> deleteFriend = null;
        if (localFriends == null || localFriends.size() == 0) {
            Map<String, CharSequence> temps = TempSaveManager.getInstance().getTempSaveMapList();
            if (temps != null) {
                temps.clear();
            }
            Iterator it = friendNames.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if ("customerservice".equals(key)) {
                    continue;
                }
                if (deleteFriend == null) {
                    deleteFriend = new ArrayList<>();
                }
                deleteFriend.add(key);
            }
        } else {
            // A local friend absent from the server list is queued for deletion, and its entry
            // keyed by JID is removed from the TempSaveManager map.
            for (User item : localFriends) {
                String userName = item.getName();
                if (!friendNames.containsKey(userName)) {
                    if (deleteFriend == null) {
                        deleteFriend = new ArrayList<>();
                    }
                    TempSaveManager.getInstance().getTempSaveMapList().remove(item.getJID());
                    deleteFriend.add(userName);
                }
            }
        }


        if (deleteFriend != null && deleteFriend.size() > 0) {
            UserManager.getInstance().batchDeleteLocalUsers(deleteFriend);
        }
        updateSyncInfo("friends_list", friendsInfoResponse.getVersioncode());
        return 0;
    }

    /**
     * Reconciles local groups with a complete server list, the same way checkFriendsInfo does for
     * friends, after first letting GroupManager handle strangers in the response.
     */
    private int checkGroupsInfo(Akeychat.MucRoomSyncResponse mucInfoResponse) {
        if (mucInfoResponse == null) {
            Logger.w(TAG, "group info response is null sync-pri failed");
            return -1;
        }
        GroupManager.getInstance().handleStranger(mucInfoResponse);


        List<Akeychat.MucRoomInfo> rooms = mucInfoResponse.getAddMucRoomsList();
        if (rooms == null) {
            Logger.w(TAG, "this is illegal ,do not continue check group data.");
            return -1;
        }
        int size = rooms.size();
        Map<String, String> localGroups = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            Akeychat.MucRoomInfo group = rooms.get(i);
            if (group == null) {
                Logger.w(TAG, "data is null,index of:" + i);
                continue;
            }
            String name = group.getMucroommname();
            localGroups.put(name, name);
            Group g = GroupManager.getInstance().getGroupBySimpleName(name);
            if (g == null) {
                //insert into db first
                Group lostGroup = GroupManager.getInstance().generateAGroup(group);
                GroupManager.getInstance().saveGroupIntoDB(lostGroup);
                Logger.i(TAG, "local group miss:" + lostGroup.getSimpleName());
            } else {
                Group remote = GroupManager.getInstance().generateAGroup(group, true);
                if (remote == null) continue;
                if (!g.compareGroupInfo(remote)) {
                    //update ram and db
                    remote.setStick(g.getStick());
                    GroupManager.getInstance().addGroupIntoRamAndDB(remote);


                } else {
                    Logger.i(TAG, "we think local group info and server info are same:" + g.getSimpleName());
                }
            }
        }
        Map<String, Group> localGroup = GroupManager.getInstance().getGroups();

        List<String> deleteGroup = new ArrayList<>();
        // An empty server list deletes every local group.
        if (localGroups.size() == 0) {
            Logger.w(TAG, "we think you are nothing group so delete all your local group data");
            if (localGroup != null) {
                for (Map.Entry<String, Group> item : localGroup.entrySet()) {
                    deleteGroup.add(item.getValue().getName());
                }
            }
        } else {
            if (localGroup != null && localGroup.size() > 0) {
                Iterator it = localGroup.keySet().iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    Group g = localGroup.get(obj);
                    String name = g.getName();
                    // Groups are matched by simple name but deleted by full name.
                    if (!localGroups.containsKey(g.getSimpleName())) {
                        deleteGroup.add(name);
                    }

                }
            }
        }
        if (deleteGroup.size() > 0) {
            GroupManager.getInstance().deleteGroups(deleteGroup);
        }
        updateSyncInfo("groups_list", mucInfoResponse.getVersioncode());
        return 0;
    }

    /**
     * Digest of the current user's public info, built from only the fields listed here; fields
     * applied by applyPublicInfo but not included here, such as department or email, do not affect
     * the check.
     */
    private String calculatePublicInfoMd5() {
        Akeychat.UserPublicSyncResponse.Builder builder = Akeychat.UserPublicSyncResponse.newBuilder();
        User u = UserManager.getInstance().getUserMe();
        builder.setUsername(u.getName());
        ArrayList<String> types = new ArrayList<>();
        types.add("my_public_info");
        SparseArray<Long> verData = getSyncInfoVersionCode(types);
        builder.setVersioncode(verData.get(1));
        builder.setNickname(u.getNickName());
        builder.setSex(User.transformSex(u.getGender()));
        if (!TextUtils.isEmpty(u.getRemark())) {
            builder.setRemark(u.getRemark());
        }

        if (!TextUtils.isEmpty(u.getRegion())) {
            builder.setRegion(u.getRegion());
        }

        if (!TextUtils.isEmpty(u.getHeadImgThumb())) {
            builder.setPhotoThumbUrl(u.getHeadImgThumb());
        }

        if (!TextUtils.isEmpty(u.getHeadImgOrignal())) {
            builder.setPhotoOriginalUrl(u.getHeadImgOrignal());
        }

        if (!TextUtils.isEmpty(u.getBindingID())) {
            builder.setBindingId(u.getBindingID());
        }

        if (!TextUtils.isEmpty(u.getmPlatform())) {
            builder.setAppPlt(User.transformPlatform(u.getmPlatform()));
        }

        if (!TextUtils.isEmpty(u.getAppVer())) {
            builder.setAppVer(u.getAppVer());
        }

        // Booleans are set unconditionally, so even false values are serialized and take part in
        // the digest.
        builder.setShowPhoneSwitch(u.isShowPhoneNumber());

        if (!TextUtils.isEmpty(u.getAkeyId())) {
            builder.setAkeyid(u.getAkeyId());
        }


        builder.setPasscode(u.getPasscodeSwitch());
        builder.setScreenshotPunish(u.isScreenShotPunish());

        Akeychat.UserPublicSyncResponse response = builder.build();
        byte[] data = response.toByteArray();
        String akeyAllSyncInfoStr = Base64Util.encodeBytes(data);
        String pub = HashUtil.MD5Encode(akeyAllSyncInfoStr);
        return pub;
    }
}
