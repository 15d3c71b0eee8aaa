package ak.im.sdk.manager;

import app.im.module.ServerConfig;

import io.reactivex.functions.Function;

/**
 * Hands each ServerConfig to AppConfigManager.refreshModules and emits the same config object
 * downstream.
 */
public final class ModuleRefresher implements Function {
    public static final ModuleRefresher INSTANCE = new ModuleRefresher();

    private ModuleRefresher() {
    }

    @Override
    public final Object apply(Object input) throws Exception {
        ServerConfig config = (ServerConfig) input;
        AppConfigManager.refreshModules(config);
        return config;
    }
}
