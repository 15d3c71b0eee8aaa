/*
 * Runs real Retrofit calls from ApiClient against a local HTTP server and checks how
 * BaseErrorCodeObserver reports each reply. The server answers with the configured status and JSON
 * body and records the access token header, while a proxy IBaseActivity records toasts and dialog
 * calls into screen. Each test sets status or reply, calls checkSignPermission through call(), and
 * compares the recorder's outcomes and the screen log.
 */
package ak.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.IBaseActivity;
import app.im.module.WorkflowPermissionResult;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Retrofit clients built by ApiClient and the standard reply handling of BaseObserver,
 * BaseErrorCodeObserver and BaseResponse.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {
    private HttpServer server;
    /**
     * Volatile because the server handler runs on the server's own thread while the tests write
     * status and reply and read token.
     */
    private volatile int status = 200;
    private volatile String reply = "{}";
    private volatile String token;
    /** What the screen was asked to do: toasts and dialog calls. */
    private final List<String> screen = new ArrayList<>();
    private IBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back in call() through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            token = ex.getRequestHeaders().getFirst("X-Access-Token");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // Methods not listed return null, so only getContext and the three screen calls have an
        // effect.
        activity = (IBaseActivity) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IBaseActivity.class},
                (p, m, args) -> {
                    switch (m.getName()) {
                        case "getContext": return RuntimeEnvironment.getApplication();
                        case "showToast": screen.add("toast:" + args[0]); return null;
                        case "showPGDialog": screen.add("dialog"); return null;
                        case "dismissPGDialog": screen.add("dismiss"); return null;
                        default: return null;
                    }
                });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private class Recorder extends BaseErrorCodeObserver<WorkflowPermissionResult> {
        final List<String> results = new ArrayList<>();

        Recorder() {
            // Built with true as the second argument; with it the tests expect a dialog before and
            // a dismiss after each call.
            super(activity, true);
        }

        @Override
        protected void onHandleSuccess(WorkflowPermissionResult t) {
            results.add("ok:" + t.getReturnCode());
        }

        @Override
        protected void onHandleError(WorkflowPermissionResult t) {
            results.add("error:" + t.getReturnCode());
        }
    }

    private Recorder call() {
        Recorder r = new Recorder();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // blockingSubscribe delivers the reply on this thread before returning, so results is
        // complete when call() hands back the recorder.
        new ApiClient(base, true, false).getAKAPI().checkSignPermission("wf1").blockingSubscribe(r);
        return r;
    }

    @Test
    public void clientSendsTheTokenAndBothSuccessCodesPass() {
        AppConfigManager.getInstance().setAccessToken("tok-1");
        // Two reply shapes, return_code and ret, are each expected to count as success.
        reply = "{\"return_code\":536871617}";
        assertEquals("[ok:536871617]", call().results.toString());
        assertEquals("tok-1", token);
        reply = "{\"ret\":0}";
        assertEquals("[ok:0]", call().results.toString());
        assertEquals("[dialog, dismiss, dialog, dismiss]", screen.toString());
    }

    @Test
    public void failureCodeShowsTheDescription() {
        reply = "{\"code\":7,\"msg\":\"no permission\"}";
        assertEquals("[error:7]", call().results.toString());
        assertTrue(screen.contains("toast:no permission"));
        // The description is toasted exactly once, and the dismiss at index 1 comes before any
        // toast.
        assertEquals(1, Collections.frequency(screen, "toast:no permission"));
        assertEquals("dismiss", screen.get(1));
    }

    @Test
    public void httpErrorAsksToCheckTheConnection() {
        status = 500;
        // An HTTP 500 reaches neither onHandleSuccess nor onHandleError; the user sees the
        // check_connection string after the dialog is dismissed.
        assertTrue(call().results.isEmpty());
        String hint = RuntimeEnvironment.getApplication().getString(R.string.check_connection);
        assertEquals("[dialog, dismiss, toast:" + hint + "]", screen.toString());
    }
}
