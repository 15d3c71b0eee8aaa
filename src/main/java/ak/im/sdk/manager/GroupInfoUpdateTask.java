/*
 * Applies one server-pushed change of group properties to an in-memory Group and decides whether
 * the change can be saved. execute drops the update unless its version code is newer than the
 * group's. It then copies each field present in the update into the group, collects the changed
 * field names in a JSONArray and posts events for some fields. Those names are stored only when
 * the remote version is exactly one above the local one; any other gap asks GroupManager for a
 * full group-list sync instead. The group is changed in place, so in-memory state moves on even
 * when nothing is saved.
 */
package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.event.GroupBanSpeakChangedEvent;
import ak.event.GroupForbiddenBurnChangedEvent;
import ak.event.GroupForbiddenCheckMemInfoEvent;
import ak.group.event.GroupInfoChangedEvent;
import ak.event.GroupMemberHideChangedEvent;
import ak.event.GroupOwnerTransferEvent;
import app.im.module.Group;
import app.im.module.User;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import app.messaging.Task;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.jxmpp.jid.Jid;

class GroupInfoUpdateTask implements Task {
    final MessageListenerManager listenerManager;
    final Akeychat.MucRoomUpdatePresenceMessage updatePresenceMessage;
    final Group group;
    /**
     * Source stanza; when ownership moves, the resource part of its sender JID names the previous
     * owner.
     */
    final Message message;

    GroupInfoUpdateTask(MessageListenerManager listenerManager, Akeychat.MucRoomUpdatePresenceMessage updatePresenceMessage,
                        Group group, Message message) {
        this.listenerManager = listenerManager;
        this.updatePresenceMessage = updatePresenceMessage;
        this.group = group;
        this.message = message;
    }

    @Override
    public void execute() {
        JSONArray array = new JSONArray();
        long remoteGroupVerCode = updatePresenceMessage.getVersioncode();
        long remoteGroupListVerCode = updatePresenceMessage.getListversioncode();
        Akeychat.MucRoomSetPropertiesRequest updateMessage = updatePresenceMessage.getUpdateFields();
        Logger.i("MessageListenerManger", "r-g-v-c:" + remoteGroupVerCode + ",list-v-c:" + remoteGroupListVerCode + ",l-g-v-c:" + group.getmVersionCode());
        // Stale or repeated updates stop here before any field is touched: with a local version of
        // 5, remote 4 or 5 returns, while remote 6 or more goes on.
        if (remoteGroupVerCode <= group.getmVersionCode()) {
            Logger.w("MessageListenerManger", "illegal version code ignore");
            return;
        }
        if (updateMessage.hasAkeyid()) {
            group.setAkeyId(updateMessage.getAkeyid());
            // Both names are recorded for an ID change, so "akeyidsearchswitch" can appear twice
            // when the search switch changes in the same update.
            array.put("akeyid");
            array.put("akeyidsearchswitch");
        }
        if (updatePresenceMessage.hasOwner()) {
            String newOwner = updatePresenceMessage.getOwner();
            // Only the part before "@" is kept as the owner name, so "u1@host" becomes "u1".
            if (newOwner.contains("@")) {
                newOwner = newOwner.split("@")[0];
            }
            Jid transferOwnerTip = message.getFrom();
            // The old owner is the resource part of the sender JID: "g1@conf/u2" splits into two
            // pieces and index 1 gives "u2". The sender must carry a resource, and the old owner
            // must be a known group user, since its name is read for the event.
            String[] jidAry = UserManager.getStrJid(transferOwnerTip).split("/");
            String oldOwner = jidAry[1];
            User oldOwnerUser = group.getUserByName(oldOwner);
            array.put("owner");
            // The owner is set before the tips message is generated, so the message is built from
            // a group that already has the new owner.
            group.setOwner(newOwner);
            group.getmGroupManagerMap().remove(newOwner);//新拥有者如果原来是管理需要移除
            GroupManager.getInstance().generateTransferGroupOnwerTipsMessage(oldOwner, group);
            EventBusHelper.sendEvent(new GroupOwnerTransferEvent(oldOwnerUser.getName(),
                    newOwner, group.getSimpleName(), "core-service-sys-else-br"));
        }
        if (updateMessage.hasSubject()) {
            group.setNickName(updateMessage.getSubject());
            array.put("subject");
        }
        if (updateMessage.hasAvatarUrl()) {
            group.setAvatarUrl(updateMessage.getAvatarUrl());
            array.put("avatarUrl");
        }
        if (updateMessage.hasSecurity()) {
            group.setSecurity(updateMessage.getSecurity());
            array.put("security");
        }
        if (updateMessage.hasNews()) {
            group.setNews(updateMessage.getNews());
            array.put("news");
        }
        if (updateMessage.hasAkeyidsearch()) {
            array.put("akeyidsearchswitch");
            group.setAllowSearchByAkeyId(updateMessage.getAkeyidsearch());
        }
        if (updateMessage.hasOnlyAudio()) {
            array.put("only_audio");
            group.setOnlyAudio(updateMessage.getOnlyAudio());
        }
        if (updateMessage.hasOnlyOwnerVoice()) {
            array.put("only_owner_voice");
            group.setOnlyOwnerVoice(updateMessage.getOnlyOwnerVoice());
        }
        if (updateMessage.hasScreenshotPunish()) {
            group.setScreenShotPunish(updateMessage.getScreenshotPunish());
            array.put("screenshot_punish");
            // Both the tips text and its sender use group.getOwner(), which already reflects an
            // owner change made earlier in this same update.
            String screenSHotTips = StringUtils.generateGroupTipsContentScreenShotPunlish(group.getName(), group.getOwner(), updateMessage.getScreenshotPunish());
            long time = TimeUtils.getRightTime();
            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", time, screenSHotTips, false);
        }
        if (updateMessage.hasIsPublic()) {
            array.put("public_group");
            group.setPubilcGroup(updateMessage.getIsPublic());
        }
        if (updateMessage.hasMemberSendTopMessage()) {
            array.put("black_board");
            // The flag is inverted: if members may send top messages, the black board is not
            // forbidden.
            group.setForbiddenBlackBoard(!updateMessage.getMemberSendTopMessage());
        }
        // The manager map is rebuilt, never merged. It is cleared whenever the empty flag is
        // present or a list is sent, and it is refilled from the list only when the empty flag is
        // false. Each manager name maps to the group member found under that name.
        if (updateMessage.hasEmptyMucroomManagers() || updateMessage.getMucroomManagersCount() > 0) {
            array.put("group_manager");
            group.getmGroupManagerMap().clear();
            if (!updateMessage.getEmptyMucroomManagers()) {
                List<String> grpManagerList = updateMessage.getMucroomManagersList();
                for (String manager : grpManagerList) {
                    group.getmGroupManagerMap().put(manager, group.getMemberByName(manager));
                }
            }
        }
        if (updateMessage.hasAutoRequestAgree()) {
            array.put("join_direct");
            group.setAllowJoinDirect(updateMessage.getAutoRequestAgree());
        }
        if (updateMessage.hasRemoteDestroyAllowed()) {
            array.put("remoteDestroyAllowed");
            group.setAllowRemoteDestroy(updateMessage.getRemoteDestroyAllowed());
        }
        if (updateMessage.hasMemberHide()) {
            array.put("memberHide");
            group.setMemberHide(updateMessage.getMemberHide());
            EventBusHelper.sendEvent(new GroupMemberHideChangedEvent(group));
        }
        if (updateMessage.hasBanViewMemberInfo()) {
            array.put("forbidden_check_mem_info");
            group.setForbiddenCheckMemInfo(updateMessage.getBanViewMemberInfo());
            EventBusHelper.sendEvent(new GroupForbiddenCheckMemInfoEvent(group));
        }
        if (updateMessage.hasForbiddenBurn()) {
            array.put("forbidden_burn");
            group.setForbiddenBurn(updateMessage.getForbiddenBurn());
            EventBusHelper.sendEvent(new GroupForbiddenBurnChangedEvent(group));
        }
        // An explicit true empty flag clears the banned list. Otherwise a non-empty list replaces
        // it, and when neither is sent the list and its event stay untouched.
        if (updateMessage.hasEmptyBanSpeakMembers() && updateMessage.getEmptyBanSpeakMembers()) {
            array.put("ban_speak_mems");
            group.setBanSpeakMembers(new ArrayList<>());
            EventBusHelper.sendEvent(new GroupBanSpeakChangedEvent(group));
        } else {
            if (updateMessage.getBanSpeakMembersCount() > 0) {
                array.put("ban_speak_mems");
                List<String> banSpeakMembers = updateMessage.getBanSpeakMembersList();
                group.setBanSpeakMembers(banSpeakMembers);
                EventBusHelper.sendEvent(new GroupBanSpeakChangedEvent(group));
            }
        }
        Logger.i("MessageListenerManger", "local group ver code:" + group.getmVersionCode() + "," +
                "remote ver code:" + remoteGroupVerCode + ",list-v-c:" + remoteGroupListVerCode);
        // Only a one-step advance is saved. Local 5 and remote 6 bumps the version to 6, stores
        // the fields named in the array and records the new list version. Local 5 and remote 8
        // leaves the version at 5, skips the store and requests a sync up to the remote list
        // version.
        if (group.getmVersionCode() == remoteGroupVerCode - 1) {
            group.setmVersionCode(remoteGroupVerCode);
            GroupManager.getInstance().updateGroupBasicInfoToDB(group, array);
            GroupManager.getInstance().updateGroupsListSyncInfo(remoteGroupListVerCode);
        } else {
            GroupManager.getInstance().syncGroupsListInfo(remoteGroupListVerCode);
            Logger.w("MessageListenerManger", "illegal ver-code-update-info,ignore");
        }
        // These refresh signals go out in both branches, because the in-memory group has changed
        // either way.
        EventBusHelper.sendEvent(new GroupInfoChangedEvent(group));
        AppContext.sendRefreshGroupInfoBrocast(group.getName());//刷新群信息界面
    }
}
