/*
 * Acts on the boolean outcome of a security-config change: success saves the current config;
 * failure either reloads the previous config and posts a SecurityConfigReloadEvent, or saves
 * anyway, depending on reloadOnFailure set at construction.
 */
package ak.im.sdk.manager;

import ak.group.event.SecurityConfigReloadEvent;
import app.messaging.BooleanCallback;

import de.greenrobot.event.EventBus;

class SecurityConfigCallback implements BooleanCallback {
    final AppConfigManager appConfigManager;
    final boolean reloadOnFailure;

    SecurityConfigCallback(AppConfigManager appCfg, boolean reload) {
        appConfigManager = appCfg;
        reloadOnFailure = reload;
    }

    @Override
    public void onResult(boolean value) {
        if (value) {
            appConfigManager.saveSecurityConfig();
        } else {
            // With reloadOnFailure false, a failed result is handled the same as success.
            if (reloadOnFailure) {
                //加载原来的配置
                AppConfigManager.getInstance().loadSecurityConfig();
                //发出事件
                SecurityConfigReloadEvent securityConfigReloadEvent = new
                        SecurityConfigReloadEvent();
                // Posted after the reload, so subscribers see the restored config.
                EventBus.getDefault().post(securityConfigReloadEvent);
            } else {
                appConfigManager.saveSecurityConfig();
            }
        }
    }
}
