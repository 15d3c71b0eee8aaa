/*
 * Exercises approvals through the AkApiService HTTP API and the presenters that use it, along with
 * the approval notices that reach their creator. setUp builds a WorkflowApplyActivity whose
 * IBaseActivity serves BaseErrorCodeObserver and the presenters for toasts and strings. Each test
 * logs in as the user it needs before building the API, because api() reads the app server address
 * from AppConfigManager. operate and LoggedInFixture.await turn asynchronous Rx calls into values
 * the test can assert, each within 10 seconds. tearDown destroys the activity and logs out.
 */
package app.presenter.impl;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.api.AkApiService;
import ak.api.ApiClient;
import ak.api.BaseErrorCodeObserver;
import ak.api.BaseResponse;
import ak.common.util.GsonUtil;
import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ApprovalNotificationManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.view.intfer.IApprovalNoticeAdapter;
import ak.im.ui.view.intfer.ISubmitView;
import app.im.module.ChatMessage;
import app.im.module.IMMessage;
import app.im.module.ServerConfig;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Approvals over the app server's HTTP API and their notices, against the server
 * replacement. The seeded approval wf-seed-1 of alice ("leave") waits for bob, then carol.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * Kept so tearDown can destroy the activity built in setUp.
     */
    private ActivityController<WorkflowApplyActivity> screen;
    private IBaseActivity iBase;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(WorkflowApplyActivity.class).setup();
        iBase = screen.get().getIBaseActivity();
    }

    @After
    public void tearDown() {
        screen.destroy();
        LoggedInFixture.logout();
    }

    /** The API as the app's callers build it: the app server of the config, with the token. */
    private static AkApiService api() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        // Scheme, host and port are joined with no separator after the scheme, so getSvrUrltype
        // has to carry its own "://"; the trailing slash lets the API's relative paths resolve
        // under the root.
        String baseUrl = server.getSvrUrltype() + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
        return new ApiClient(baseUrl, true, false).getAKAPI();
    }

    /** Subscribes observer-style and runs the main looper until the call ended. */
    private <T extends BaseResponse> boolean operate(Observable<T> call) {
        // result[0] is set only by onHandleSuccess, and result[1] is set by doFinally once the
        // call ends in any way; arrays are used because the lambda and the anonymous class can
        // only capture effectively final variables.
        boolean[] result = {false, false};
        // The request runs on an io thread and its callbacks on the main thread;
        // BaseErrorCodeObserver decides whether a response counts as success, so result[0] tells a
        // refused call from an accepted one.
        call.subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> result[1] = true)
                .subscribe(new BaseErrorCodeObserver<T>(iBase, false) {
                    @Override
                    protected void onHandleSuccess(T t) {
                        result[0] = true;
                    }
                });
        // Fails the test if the call hasn't finished within 10 seconds; otherwise the returned
        // value says whether it succeeded.
        assertTrue(await(() -> result[1], 10000));
        return result[0];
    }

    @Test
    public void approverChecksPermissionSignsAndAccepts() throws Exception {
        LoggedInFixture.login("bob", "bob-pass");
        AkApiService api = api();
        // bob is the first approver of wf-seed-1, so the permission check returns code 0.
        assertEquals(0, api.checkSignPermission("wf-seed-1").blockingFirst().getReturnCode());
        // The lookup runs on an io thread and is awaited with blockingFirst; the workflow type id
        // "leave" must resolve to the name "Leave request".
        assertEquals("Leave request", Observable.fromCallable(() -> WorkflowManager.instance.getBaseWorkflowById("leave").getName())
                .subscribeOn(Schedulers.io()).blockingFirst());

        Map<String, String> data = new HashMap<>();
        data.put("workflowid", "wf-seed-1");
        data.put("operate", "accept");
        // bob's acceptance goes up together with his signature as a text/plain body; after it the
        // approval waits for carol.
        assertTrue(operate(api.submitStepByStepSignatureData(data,
                RequestBody.create(MediaType.parse("text/plain"), "signature-of-bob"))));
        // not bob's turn any more: refused with the server's reason
        assertFalse(operate(api.opeatorProgress(data)));
        // The refusal reaches the user as a toast carrying the server's reason, through the
        // observer.
        assertEquals("not waiting for this user", ShadowToast.getTextOfLatestToast());
    }

    /** The submit screen as SubmitPresenterImpl drives it. */
    private class SubmitView implements ISubmitView {
        /**
         * Collects the workflow ids the presenter sends to the details screen; finished turns true
         * when the presenter ends the screen.
         */
        final List<String> opened = new ArrayList<>();
        boolean finished;

        @Override
        public IBaseActivity getIBaseActivity() {
            return iBase;
        }

        @Override
        public void toDetailsActivity(String workflowId) {
            opened.add(workflowId);
        }

        @Override
        public void reallyWantToFinish() {
            finished = true;
        }
    }

    @Test
    public void creatorSubmitsWithdrawsAndFollowsTheNotices() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        SubmitView view = new SubmitView();
        SubmitPresenterImpl presenter = new SubmitPresenterImpl(view);
        Map<String, String> form = new HashMap<>();
        // An unknown type is refused: the presenter shows the server's reason as a toast and
        // leaves the screen open.
        form.put("type", "nothing");
        presenter.submit(form);
        assertTrue(await(() -> "no such workflow type".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(view.finished);

        form.put("type", "expense");
        form.put("title", "Train tickets");
        presenter.submit(form);
        // After a successful submit, the presenter opens the details of the new workflow and
        // finishes, so the new id is read from opened.
        assertTrue(await(() -> view.finished, 10000));
        assertEquals(screen.get().getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        String id = view.opened.get(0);
        // The creator withdraws the approval just made, with no extra data; return code 0 means it
        // was accepted.
        assertEquals(0, api().creatorProgress(id, "withdraw", new HashMap<>()).blockingFirst().getReturnCode());

        // bob accepts and carol rejects the seeded approval: alice is told each step
        long sent = System.currentTimeMillis();
        // bob and carol act through their own HTTP logins while alice stays logged in, so the
        // notices come to her.
        LoggedInFixture.http("bob", "bob-pass", "app/workflowoperatorprocess?workflowid=wf-seed-1&operate=accept");
        LoggedInFixture.http("carol", "carol-pass", "app/workflowoperatorprocess?workflowid=wf-seed-1&operate=reject");
        ApprovalNotificationManager notices = ApprovalNotificationManager.Companion.getInstance();
        List<ChatMessage> list = new ArrayList<>();
        assertTrue(await(() -> {
            list.clear();
            list.addAll(notices.queryApprovalNotificationListWithRx(0, 20).blockingFirst());
            // The list comes newest first, as the hint order below shows (carol's rejection before
            // bob's acceptance). A second entry no older than sent therefore means both top
            // entries came from these two steps.
            return list.size() >= 2 && Long.parseLong(list.get(1).getTimestamp()) >= sent;
        }, 10000));
        // Drops everything after those two notices.
        list.subList(2, list.size()).clear();
        // Each notice's JSON content is parsed into ApprovalNoticeInfo and turned into its hint
        // text, on an io thread.
        List<String> hints = Observable.fromIterable(list)
                .map(m -> notices.parseApprovalNotificationBean2Hint(
                        GsonUtil.akGson().fromJson(m.getContent(), IMMessage.ApprovalNoticeInfo.class)))
                .toList().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(screen.get().getString(R.string.session_approval_rejected, "Leave request"), hints.get(0));
        assertEquals(screen.get().getString(R.string.approval_notification_hint_so_agreed, "Bob"), hints.get(1));

        // the notice list page: both shown, their status asked from the server, none removed
        List<ChatMessage> shown = new ArrayList<>();
        // Counts notifyDataChanged calls; loadNotices is awaited until two refreshes have
        // happened, one per notice.
        int[] refreshed = {0};
        ApprovalNotificationPresenterImpl page = new ApprovalNotificationPresenterImpl(new IApprovalNoticeAdapter() {
            @Override
            public void addMessages(List<ChatMessage> messages) {
                shown.addAll(messages);
            }

            @Override
            public void deleteMessage(ChatMessage message) {
                shown.remove(message);
            }

            @Override
            public void notifyDataChanged() {
                refreshed[0]++;
            }
        });
        page.loadNotices(0, 20);
        assertTrue(await(() -> refreshed[0] == 2, 10000));
        List<String> shownIds = new ArrayList<>();
        shown.forEach(m -> shownIds.add(m.getUniqueId()));
        // containsAll lets shown hold other notices too; it only requires that neither of the two
        // was removed through deleteMessage.
        assertTrue(shownIds.containsAll(List.of(list.get(0).getUniqueId(), list.get(1).getUniqueId())));
    }
}
