/*
 * Applies a remote-server status reply to AppConfigManager: for a RemoteServerStatusIQ carrying a
 * response, the recorded statuses are cleared and each listed server is then recorded as
 * "available" or "unavailable" by its id. Other stanza types are ignored, and a null response
 * leaves the existing statuses untouched.
 */
package ak.im.sdk.manager;

import ak.im.utils.AppLogger;
import ak.rx.BaseObserver;
import im.smack.RemoteServerStatusIQ;

import com.asim.protobuf.Akeychat.OtherServersStatusResponse;
import com.asim.protobuf.Akeychat.ServerStatus;

import java.util.List;

import org.jivesoftware.smack.packet.Stanza;

class ServerStatusObserver extends BaseObserver<Stanza> {
    final AppConfigManager appConfigManager;

    ServerStatusObserver(AppConfigManager appConfigMgr) {
        appConfigManager = appConfigMgr;
    }

    @Override
    public void onNext(Stanza event) {
        if (event instanceof RemoteServerStatusIQ) {
            RemoteServerStatusIQ rssiq = (RemoteServerStatusIQ) event;
            OtherServersStatusResponse response = rssiq.getMResponse();
            if (response == null) {
                AppLogger.w("AppConfigManager", "proto res is null do smt error check smt");
                return;
            }
            // The reset runs before the list is read, so an empty list leaves no server recorded,
            // and a server missing from the reply loses its earlier status.
            appConfigManager.resetServerStatus();
            List<ServerStatus> list = response.getServerStatusListList();
            if (list.size() > 0) {
                //更新服务器可用情况
                for (ServerStatus status : list) {
                    boolean sts = status.getStatus();
                    // Example: status true records "available" for that server id; false keeps
                    // this default "unavailable".
                    String result = "unavailable";
                    if (sts) {
                        result = "available";
                    }
                    appConfigManager.updateServerStatus(status.getServerId(), result);
                }
            } else {
                AppLogger.w("AppConfigManager", "size is 0 check smt");
            }
        }
    }
}
