package ak.im.sdk.manager;

import app.im.module.ServerConfig;
import ak.remote.RemoteApi;

import io.reactivex.functions.Function;

/**
 * Hands each RemoteApi.Result to UserManager.persistResult along with the captured ServerConfig,
 * then emits the same result object downstream.
 */
public final class ResultPersister implements Function {
    private final ServerConfig module;

    public ResultPersister(ServerConfig module) {
        this.module = module;
    }

    @Override
    public final Object apply(Object input) throws Exception {
        ServerConfig config = this.module;
        RemoteApi.Result result = (RemoteApi.Result) input;
        UserManager.persistResult(config, result);
        return result;
    }
}
