/*
 * Runs on the calling thread in a fixed order. The group is deleted by name first, then the
 * server's group-list version is stored. Next, GroupRefreshEvent and the refresh broadcast go out,
 * and a kick finally ends with a toast. The version is stored after the delete, so it applies to
 * the list without this group. operatorName only appears in the log.
 */
package ak.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ak.common.AppContext;
import ak.common.StringRes;
import ak.group.event.GroupRefreshEvent;
import ak.group.event.ToastEventFactory;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import app.im.module.Group;
import app.messaging.Task;

/**
 * Leaves a group locally after the server removed this user from it, because the owner removed
 * them ("kick") or they quit ("quit"): the group goes, the group list takes the server's version,
 * and screens are told.
 */
public class LeaveGroupTask implements Task {
    private static final String TAG = "LeaveGroupTask";
    private final Group group;
    private final String groupNickName;
    private final String reason;
    private final long groupListVersionCode;
    private final String operatorName;

    public LeaveGroupTask(Group group, String groupNickName, String reason, long groupListVersionCode, String operatorName) {
        this.group = group;
        this.groupNickName = groupNickName;
        this.reason = reason;
        this.groupListVersionCode = groupListVersionCode;
        this.operatorName = operatorName;
    }

    @Override
    public void execute() {
        Logger.i(TAG, "leave group " + group.getName() + ", reason:" + reason + ", operator:" + operatorName
                + ", list-ver:" + groupListVersionCode);
        // deleteGroups takes a list, so the single group name is wrapped in one.
        List<String> names = new ArrayList<>();
        names.add(group.getName());
        GroupManager.getInstance().deleteGroups(names);
        GroupManager.getInstance().updateGroupsListSyncInfo(groupListVersionCode);
        EventBusHelper.sendEvent(new GroupRefreshEvent());
        AppContext.sendRefreshGroupListBrocast();
        // Only the reason "kick" shows a toast; "quit" or any other reason ends silently. The
        // toast names the group by groupNickName, or by its simple name when the nickname is null
        // or empty.
        if ("kick".equals(reason)) {
            String name = TextUtils.isEmpty(groupNickName) ? group.getSimpleName() : groupNickName;
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(
                    StringUtils.getStrByResId(StringRes.notification_mucroom_quit_receiver, name)));
        }
    }
}
