package ak.im.sdk.manager;

import ak.api.ApiClient;
import ak.im.utils.ActivityUtils;
import ak.im.utils.Logger;
import app.im.module.ServerConfig;
import app.im.module.Workflow;
import app.im.module.WorkflowDefineResult;
import app.im.module.WorkflowItem;

import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The workflow definitions of the app server (app/new_query_workflowdefine), kept in RAM by id.
 */
public class WorkflowManager {
    private static final String TAG = "WorkflowManager";

    public static final WorkflowManager instance = new WorkflowManager();

    private final Map<String, WorkflowItem> baseWorkflows = new ConcurrentHashMap<>();
    private volatile List<Workflow> workflows = new ArrayList<>();
    /**
     * md5 of the definitions held; the server sends them again only when they changed.
     */
    private volatile String resultMd5 = "";

    private WorkflowManager() {
    }

    /**
     * The definition with id; when it is not known yet the definitions are fetched first, except
     * on the main thread. Null when there is none.
     */
    public WorkflowItem getBaseWorkflowById(String id) {
        if (TextUtils.isEmpty(id)) return null;
        WorkflowItem item = baseWorkflows.get(id);
        if (item == null && Looper.myLooper() != Looper.getMainLooper()) {
            loadWorkflowDefines();
            item = baseWorkflows.get(id);
        }
        return item;
    }

    /**
     * The groups of definitions offered when applying, fetched first when none are held yet (off
     * the main thread).
     */
    public List<Workflow> getWorkflows() {
        if (workflows.isEmpty() && Looper.myLooper() != Looper.getMainLooper()) {
            loadWorkflowDefines();
        }
        return workflows;
    }

    private synchronized void loadWorkflowDefines() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        if (server == null || TextUtils.isEmpty(server.getAppSrvHost())) {
            Logger.w(TAG, "no app server, workflows not loaded");
            return;
        }
        String baseUrl = server.getSvrUrltype() + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
        try {
            WorkflowDefineResult result = new ApiClient(baseUrl, true, ActivityUtils.isNeedVerifyCertificate(baseUrl))
                    .getAKAPI().getNewWorkflowData(resultMd5).blockingFirst();
            if (result.getReturnCode() != 0) {
                Logger.w(TAG, "query workflow define failed:" + result.getDescription());
                return;
            }
            if (result.getWorkflows() == null) return; // unchanged since resultMd5
            Map<String, WorkflowItem> loaded = new ConcurrentHashMap<>();
            workflows = result.getWorkflows();
            for (Workflow group : result.getWorkflows()) {
                if (group.getItems() == null) continue;
                for (WorkflowItem item : group.getItems()) {
                    if (item.getId() != null) loaded.put(item.getId(), item);
                }
            }
            baseWorkflows.putAll(loaded);
            baseWorkflows.keySet().retainAll(loaded.keySet());
            resultMd5 = result.getResultMd5() == null ? "" : result.getResultMd5();
            Logger.i(TAG, "workflow defines loaded:" + baseWorkflows.size());
        } catch (Exception e) {
            Logger.w(TAG, "query workflow define failed:" + e.getMessage());
        }
    }
}
