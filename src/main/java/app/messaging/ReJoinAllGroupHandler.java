/*
 * Re-joins every group chat room on a background task, and marks the locally held groups as joined
 * when the server call reports success.
 */
package app.messaging;

import app.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Logger;

import java.util.ArrayList;

public class ReJoinAllGroupHandler implements Task {

    /**
     * Returns 0 on success and -1 otherwise. The group list is read before the join, so groups
     * added meanwhile are not marked.
     */
    private int rejoinAllGroups() {
        ArrayList<Group> groups = GroupManager.getInstance().getAllGroup();
        String result = GroupManager.getInstance().joinAllMucroomToServer();
        if ("success".equals(result)) {
           for (Group group : groups) {
               group.setJoined(true);
           }
           return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void execute() {
        Logger.d("ReJoinAllGroupHandler", "Handler execute");
        TaskRunner runner = new TaskRunner(() -> rejoinAllGroups(), "rejoin-all-group");
        runner.execute();
    }
}
