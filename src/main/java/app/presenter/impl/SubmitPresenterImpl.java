package app.presenter.impl;

import ak.api.ApiClient;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.intfer.ISubmitView;
import ak.im.utils.ActivityUtils;
import app.im.module.ServerConfig;

import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates a new approval (app/workflowcreate) from the form of its screen. The local paths of
 * the attached files are kept until the server gives the approval its id, then saved under it.
 */
public class SubmitPresenterImpl {
    public final ISubmitView mView;
    /**
     * Local path of each attached file, by its uri.
     */
    public final Map<String, String> attachPaths = new LinkedHashMap<>();

    public SubmitPresenterImpl(ISubmitView view) {
        this.mView = view;
    }

    /**
     * Resolves a chosen file to its local path and keeps it as an attachment; emits the path, ""
     * when it can't be resolved (nothing is kept then).
     */
    public Observable<String> addAttachment(Uri uri) {
        return Observable.just(uri)
                .map(new UriToPathMapper(this, uri))
                .doOnNext(path -> {
                    if (!path.isEmpty()) attachPaths.put(uri.toString(), path);
                });
    }

    /**
     * Sends the filled-in form; the result is shown by SubmitResultConsumer, a failure by
     * SubmitErrorConsumer.
     */
    public void submit(Map<String, String> data) {
        mView.getIBaseActivity().showPGDialog(R.string.please_wait);
        ServerConfig server = AppConfigManager.getInstance().getServer();
        String baseUrl = server.getSvrUrltype() + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
        new ApiClient(baseUrl, true, ActivityUtils.isNeedVerifyCertificate(baseUrl)).getAKAPI()
                .createWorkflowData(data)
                .subscribeOn(Schedulers.io())
                .map(new AttachPathsMapper(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubmitResultConsumer(this), new SubmitErrorConsumer(this));
    }
}
