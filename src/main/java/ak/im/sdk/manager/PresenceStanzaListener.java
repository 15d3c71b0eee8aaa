/*
 * Handles incoming presence stanzas for two jobs: noticing the user's own account on another
 * resource, and keeping group membership in step with multi-user-chat presences. A presence sent
 * from the user's own bare JID to itself, with a different resource, posts
 * RefreshDesktopSessionsEvent. An unavailable presence whose MUC item gives a kick, quit or
 * removefriends reason queues a task that removes the member, or a LeaveGroupTask when the local
 * user is the one leaving. Any other presence whose item has the moderator role queues a task that
 * adds the member. Both tasks run through MessageManager.addHandlerIntoRecver and bump and save
 * the local group version only when the remote version is exactly one ahead; otherwise they
 * request a group-list sync.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.common.AppContext;
import ak.common.StringRes;
import ak.event.GroupMemberRemovedEvent;
import ak.group.event.GroupRefreshEvent;
import ak.group.event.RefreshDesktopSessionsEvent;
import app.im.module.Group;
import app.im.module.GroupUser;
import app.im.module.User;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import im.smack.VersionedMucItem;
import ak.task.LeaveGroupTask;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.jid.Jid;

class PresenceStanzaListener implements StanzaListener {
    /**
     * Used only to reach the application object for the current time when a member joins.
     */
    final MessageListenerManager listenerManager;


    PresenceStanzaListener(MessageListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void processStanza(Stanza stanza) {
        Presence presence = (Presence) stanza;
        // Sender taken from the stanza as a string; it is later split on "/" and "@" to get the
        // group's bare JID and simple name.
        String from = MessageManager.getJid(stanza, false);
        Jid fromJid = presence.getFrom();
        Jid toJid = presence.getTo();
        if (fromJid != null && toJid != null) {
            // Fires only when sender and receiver share a bare JID, that JID's local part is the
            // logged-in username, and their resources differ, meaning the same account is present
            // on another resource.
            if (MessageManager.getJid(fromJid, true).equals(MessageManager.getJid(toJid, true))) {
                if (AppConfigManager.getInstance().getUsername().equals(fromJid.getLocalpartOrNull().toString())) {
                    if (!fromJid.getResourceOrEmpty().equals(toJid.getResourceOrEmpty())) {
                        EventBusHelper.sendEvent(new RefreshDesktopSessionsEvent());
                    }
                }
            }
        }
        Logger.i("MessageListenerManger", "presence message listener in,presence:" + presence.toString() +
                ",presence ID:" + presence.getStanzaId() + "," +
                "tips:" + presence.getStatus());
        if (presence.getType().equals(Presence.Type.unavailable)) {
            try {
                // The MUC user extension's item is cast to VersionedMucItem, which carries the
                // group and group-list version codes read later.
                MUCUser muc = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
                if (muc != null) {
                    VersionedMucItem item = (VersionedMucItem) muc.getItem();
                    String reason = item.getReason();
                    String toJidNoRes = item.getJid().toString();
                    // Example: from "g1@conf/u2" gives groupJidNoRes "g1@conf" and groupname "g1";
                    // the removed user's JID loses any resource the same way.
                    String groupJidNoRes = from.split("/")[0];
                    String groupname = groupJidNoRes.split("@")[0];
                    String toJidStr = toJidNoRes.split("/")[0];
                    // Other reasons are only logged. The removal work is queued rather than run
                    // here, so an exception inside it, such as a version string that does not
                    // parse, is not caught by this try. The try covers only building and queueing
                    // the task.
                    if ("kick".equals(reason) || "quit".equals(reason) || "removefriends".equals(reason)) {
                        MessageManager.addHandlerIntoRecver(() -> {
                            long remoteGroupVerCode = Long.parseLong(item.getVersionCode());
                            long reomoteGroupListVerCode = Long.parseLong(item.getMucRoomListVersionCode());
                            Group group1 = GroupManager.getInstance().getGroupBySimpleName(groupname);
                            Logger.i("MessageListenerManger", "ak-kick-or-quit-remote ver-code:" + remoteGroupVerCode + ",list-ver-code:" + reomoteGroupListVerCode + "," +
                                    "local-ver-code:" + group1.getmVersionCode() + ",g-onwer:" + group1.getOwner());
                            String operatorName = null;
                            // The operator is the part of the actor before "/": "u3@host/r1" gives
                            // "u3@host". An actor with no "/" leaves it null.
                            if (item.getActor().toString().contains("/")) {
                                operatorName = item.getActor().toString().split("/")[0];
                            }
                            // When the local user is the one kicked or quitting, the whole group
                            // is left through LeaveGroupTask and no member-level update follows. A
                            // removefriends reason aimed at the local user does not take this path
                            // and is handled like any other member removal.
                            if ("kick".equals(reason) && UserManager.getInstance().checkIsMe(toJidStr) ||
                                    "quit".equals(reason) && UserManager.getInstance().checkIsMe(toJidStr)) {
                                Logger.w("MessageListenerManger", "owner kick me or I quit this group ");
                                MessageManager.addHandlerIntoRecver(new LeaveGroupTask(group1, group1.getNickName(), reason, reomoteGroupListVerCode, operatorName));
                                return;
                            }
                            GroupUser groupUser = group1.getMemberByJID(toJidStr);
                            long time = TimeUtils.getRightTime();
                            String content = null;
                            // Kick and removefriends share one tips text, while quit has its own.
                            if ("kick".equals(reason) || "removefriends".equals(reason)) {
                                content = StringUtils.generateGroupTipsContent(
                                        StringRes.x_removed_group, groupJidNoRes, toJidStr, operatorName);
                            } else if ("quit".equals(reason)) {
                                content = StringUtils.generateGroupTipsContent(StringRes.x_quit_group, groupJidNoRes, toJidStr, operatorName);
                            }
                            User user = group1.getUserByJid(toJidStr);
                            // A departing user who is not a friend is stored or updated as a
                            // stranger before the member entry is dropped below.
                            if (user != null && !UserManager.getInstance().isMyFriend(toJidStr, null)) {
                                UserManager.getInstance().addOneStrangerOrUpdateInDB(user);
                            }
                            EventBusHelper.sendEvent(new GroupRefreshEvent());
                            MessageManager.getInstance().
                                    generateOneTipsMessage(StringUtils.getJidByName(group1.getOwner()), groupJidNoRes, "group",
                                            "recv_message", time, content, false);
                            // The removed JID is taken out of the member map when it is still
                            // there.
                            if (groupUser != null) group1.removeOneMemberFromMap(groupUser.getName());
                            // A removed member is also dropped from the manager map, so a
                            // departing manager does not keep manager status.
                            ConcurrentMap<String, GroupUser> managerMap = group1.getmGroupManagerMap();
                            if (groupUser != null && managerMap.get(groupUser.getName()) != null) {
                                managerMap.remove(groupUser.getName());
                            }
                            // Example: local 7 and remote 8 bumps the version to 8, saves the
                            // member list and records the list version. Any other gap skips the
                            // member save here and only requests a group-list sync.
                            if (remoteGroupVerCode - 1 == group1.getmVersionCode()) {
                                group1.setmVersionCode(remoteGroupVerCode);
                                GroupManager.getInstance().updateGroupMembersInfoInDB(group1);
                                GroupManager.getInstance().updateGroupsListSyncInfo(reomoteGroupListVerCode);
                            } else {
                                GroupManager.getInstance().syncGroupsListInfo(reomoteGroupListVerCode);
                            }
                            Logger.i("MessageListenerManger", "user: " + toJidStr + " quit or be kicked from group:" + from + ",operator:" + operatorName);
                            // Clears pending @-mention notifications in this group for the removed
                            // user, keyed by the local part of their JID.
                            MessageNotifyManager.getInstance().clearGroupAtMessageNotify(groupJidNoRes,toJidStr.split("@")[0]);
                            EventBus.getDefault().post(new GroupMemberRemovedEvent(toJidStr.split("@")[0],groupJidNoRes.split("@")[0]));
                            AppContext.sendRefreshGroupInfoBrocast(null);
                            AppContext.sendRefreshGroupListBrocast();
                            AppContext.sendRefreshMsgBroadcast();
                        });
                    }
                    // This warning is logged for every unavailable MUC presence, including ones
                    // whose removal task was just queued.
                    Logger.w("MessageListenerManger", "recv single unknown in presence");
                } else {
                    Logger.w("MessageListenerManger", "recv single unknown in presence,item is null.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            try {
                MUCUser muc = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
                // Available presences without the MUC user extension are not group events and end
                // here.
                if (muc == null) {
                    Logger.w("MessageListenerManger", "some presence ignore");
                    return;
                }
                VersionedMucItem item = (VersionedMucItem) muc.getItem();
                String juser = item.getJid().toString();
                String role = item.getRole().toString();
                String groupJidNoRes = from.split("/")[0];
                String groupname = groupJidNoRes.split("@")[0];
                String userJidNoRes = juser.split("/")[0];
                // Only items with the moderator role are treated as a member joining; other roles
                // do nothing.
                if ("moderator".equals(role)) {
                    MessageManager.addHandlerIntoRecver(() -> {
                        Group group1 = GroupManager.getInstance().getGroupBySimpleName(groupname);
                        String groupVerC = item.getVersionCode();
                        // Without a group version the presence cannot be ordered against local
                        // state, so it is dropped. The list version is parsed without that check.
                        if (TextUtils.isEmpty(groupVerC)) {
                            Logger.w("MessageListenerManger", "group version code is null,can't recognize ignore this presence");
                            return;
                        }
                        long remoteGroupVerCode = Long.parseLong(groupVerC);
                        long reomoteGroupListVerCode = Long.parseLong(item.getMucRoomListVersionCode());
                        Logger.i("MessageListenerManger", "local group ver-code:" + group1.getmVersionCode() + ",remote-ver-code:" + remoteGroupVerCode + ",list-ver:" + reomoteGroupListVerCode);
                        User user = UserManager.getInstance().getUserInfoByName(userJidNoRes.split("@")[0], true, false, null);

                        // The inviter comes from the actor's bare JID and is null when there is no
                        // actor.
                        User inviter = item.getActor() == null ? null : UserManager.getInstance().getUserInfoByJid(item.getActor().toString().split("/")[0], null);//邀请人
                        // The new member must resolve to a user; otherwise the group stays
                        // unchanged.
                        if (user == null) {
                            Logger.w("MessageListenerManger", "get user is null update group memnber failed after owner invite one memebr");
                            return;
                        }
                        GroupUser groupUser = new GroupUser(user);
                        groupUser.refreshPY();
                        long time = ((AKApplication)listenerManager.service.getApplication()).getRightTime();
                        user.getName();
                        // The member is added to the in-memory map before the version check, so it
                        // is present whichever branch follows.
                        group1.addOneMemberIntoMap(groupUser);
                        String opName;
                        if (inviter != null) {//邀请来源信息不一定有(可能被拉进来)
                            opName = inviter.getName();
                        } else {
                            opName = group1.getOwner();
                        }
                        String content = StringUtils.generateGroupTipsContent(StringRes.x_agree_x_join_group, groupJidNoRes, userJidNoRes, opName);
                        MessageManager.getInstance()
                                .generateOneTipsMessage(StringUtils.getJidByName(opName), groupJidNoRes, "group",
                                        "recv_message", time, content, false);
                        // Unlike the removal path, the member list is saved in both branches. Only
                        // an exact one-step advance (local 7, remote 8) bumps the version and
                        // records the list version; any other gap requests a full group-list sync.
                        if (remoteGroupVerCode - 1 == group1.getmVersionCode()) {
                            group1.setmVersionCode(remoteGroupVerCode);
                            GroupManager.getInstance().updateGroupMembersInfoInDB(group1);
                            GroupManager.getInstance().updateGroupsListSyncInfo(reomoteGroupListVerCode);
                        } else {
                            GroupManager.getInstance().updateGroupMembersInfoInDB(group1);
                            GroupManager.getInstance().syncGroupsListInfo(reomoteGroupListVerCode);
                        }
                        Logger.i("MessageListenerManger", "user: " + userJidNoRes + " recv invition from gorup:" + from);
                        AppContext.sendRefreshGroupInfoBrocast(null);
                        AppContext.sendRefreshGroupListBrocast();
                        EventBusHelper.sendEvent(new GroupRefreshEvent());
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("MessageListenerManger", "presence type is available ,err happen");
            }
        }
        Logger.i("MessageListenerManger", "presence message listener out");
    }
}
