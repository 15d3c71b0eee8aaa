package ak.im.sdk.manager;

import ak.group.event.ChooseEnterpriseEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.im.module.EnterpriseInfo;
import app.im.module.OrganizationInfo;
import app.im.module.ServerConfig;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The enterprise chosen for login and its organisation tree (departments by id, each naming its
 * parent; "0" is the top).
 */
public class OrganizationManager {
    private static final String TAG = "OrganizationManager";

    private final Map<String, OrganizationInfo> organizations = new ConcurrentHashMap<>();
    /**
     * Server configs found for an enterprise address, so choosing it can apply its config.
     */
    private final Map<String, ServerConfig> discoveredConfigs = new ConcurrentHashMap<>();

    private OrganizationManager() {
    }

    private static class Holder {
        static final OrganizationManager INSTANCE = new OrganizationManager();
    }

    public static OrganizationManager getInstance() {
        return Holder.INSTANCE;
    }

    public EnterpriseInfo getCurrentEnterpriseInfo() {
        return EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
    }

    /**
     * The enterprise that the server config describes, reached at address domain. Null when there
     * is no config.
     */
    public EnterpriseInfo parseEnterpriseInfo(ServerConfig sc, String domain) {
        if (sc == null) {
            Logger.w(TAG, "server config is null");
            return null;
        }
        EnterpriseInfo info = new EnterpriseInfo();
        info.enterpriseName = sc.getEnterpriseName();
        info.serverAddress = domain;
        if (!TextUtils.isEmpty(domain)) {
            discoveredConfigs.put(domain, sc);
        }
        return info;
    }

    /**
     * Makes info the enterprise to log in to, with the server config found for it, and tells the
     * screens. Null forgets the current enterprise.
     */
    public void chooseEnterprise(EnterpriseInfo info) {
        EnterpriseManager.getInstance().setCurrentEnterpriseInfo(info);
        String address = info == null ? null : info.serverAddress;
        if (!TextUtils.isEmpty(address)) {
            ServerConfig.setDiscoverUrl(address);
            ServerConfig sc = discoveredConfigs.get(address);
            if (sc != null) {
                AppConfigManager.getInstance().setServerConfig(sc);
            }
        }
        EventBusHelper.sendEvent(new ChooseEnterpriseEvent(address));
    }

    /**
     * Null for an unknown department.
     */
    public OrganizationInfo getOrganizationById(String id) {
        if (id == null) {
            return null;
        }
        return organizations.get(id);
    }

    /**
     * Puts departments into the tree (replacing those with the same id) and lets the users
     * re-read their department names.
     */
    public void updateOrganizations(Collection<OrganizationInfo> infos) {
        for (OrganizationInfo info : infos) {
            if (info != null && info.id != null) {
                organizations.put(info.id, info);
            }
        }
        UserManager.getInstance().notifyOrganizationsDataSetUpdated();
    }
}
