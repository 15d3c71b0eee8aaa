package ak.im.ui.view.intfer;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import ak.im.ui.activity.IBaseActivity;

/**
 * The server list as its presenter drives it.
 */
public interface IServerListView {
    IBaseActivity returnIBase();

    void inflateServerInfo(ArrayList<Akeychat.ServerSyncResponse> servers);
}
