/*
 * Drives ChooseEnterprisePresenterImpl through a view that records its calls. It checks the order
 * of those calls, what a lookup by enterprise id finds, and what choosing the result changes in
 * ServerConfig, EnterpriseManager and AppConfigManager. setUp starts the servers without logging
 * in. It builds a WorkflowApplyActivity only so its IBaseActivity can give the presenter strings
 * and a UI context. The last test calls AppConfigManager.startDiscover directly instead of going
 * through the presenter.
 */
package app.presenter.impl;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.view.intfer.IChooseEnterpriseView;
import app.im.module.EnterpriseInfo;
import app.im.module.ServerConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * Finding the enterprise (server) to log in to by its id (and the discovery through
 * AppConfigManager.startDiscover), against the server replacement's discovery service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseEnterprisePresenterImplTest {
    private ActivityController<WorkflowApplyActivity> screen;

    /**
     * Each view callback appends a tag, and fail and hint also carry their text, so a whole
     * sequence can be checked with one assertEquals.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by queryEnterpriseSuccess; the tests wait for it to become non-null.
     */
    private EnterpriseInfo found;
    private IBaseActivity iBase;
    private ChooseEnterprisePresenterImpl presenter;

    /** The chooser screen as the presenter drives it; records what it is told. */
    private final IChooseEnterpriseView view = new IChooseEnterpriseView() {
        @Override public IBaseActivity getIBase() { return iBase; }
        @Override public void initView() { calls.add("init"); }
        @Override public void showTrialServer() { calls.add("trial"); }
        @Override public void hideServerInfoView() { calls.add("hideInfo"); }
        @Override public void displaySelectView() { calls.add("select"); }
        @Override public void showQueryDialog() { calls.add("showDialog"); }
        @Override public void dismissQueryDialog() { calls.add("dismissDialog"); }
        @Override public void queryEnterpriseSuccess(EnterpriseInfo info) { found = info; calls.add("success"); }
        @Override public void queryEnterpriseFail(String reason) { calls.add("fail:" + reason); }
        @Override public void hint(String text) { calls.add("hint:" + text); }
    };

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.startServers();
        iBase = (screen = Robolectric.buildActivity(WorkflowApplyActivity.class).setup()).get().getIBaseActivity();
        presenter = new ChooseEnterprisePresenterImpl(view);
    }

    @After
    public void tearDown() {
        // screen is still null if startServers threw in setUp.
        if (screen != null) screen.destroy();
        LoggedInFixture.logout();
    }

    @Test
    public void enterpriseFoundByIdIsChosen() {
        // init must produce exactly init, hideInfo and select, in that order.
        presenter.init();
        assertEquals(List.of("init", "hideInfo", "select"), calls);
        calls.clear();
        // The lookup is asynchronous: the dialog is shown, then dismissed before success is
        // reported.
        presenter.queryEnterprise("100001");
        assertTrue(await(() -> found != null, 10000));
        assertEquals(List.of("showDialog", "dismissDialog", "success"), calls);
        assertEquals("Test Enterprise", found.enterpriseName);
        assertEquals("100001", found.serverAddress);
        // only looked up so far
        assertNull(ServerConfig.getDiscoverUrl());

        // Choosing makes the found enterprise current, stores its server address as the discover
        // URL, and fills the server config, here with domain im.test.
        presenter.chooseEnterprise();
        assertEquals(found, EnterpriseManager.getInstance().getCurrentEnterpriseInfo());
        assertEquals("100001", ServerConfig.getDiscoverUrl());
        assertEquals("im.test", AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Test
    public void unknownOrEmptyIdIsReported() {
        String hint = iBase.getString(R.string.please_check_your_network_configure);
        // An unknown id fails after the dialog is dismissed, and is reported with the
        // network-configuration hint string.
        presenter.queryEnterprise("999999");
        assertTrue(await(() -> calls.contains("fail:" + hint), 10000));
        assertEquals(List.of("showDialog", "dismissDialog", "fail:" + hint), calls);

        calls.clear();
        // An empty id fails at once without dismissDialog and also gives the same text as a hint,
        // so the calls are already recorded without await.
        presenter.queryEnterprise("");
        assertEquals(List.of("showDialog", "fail:" + hint, "hint:" + hint), calls);
        assertNull(found);
    }

    @Test
    public void discoveryByAddressMakesItTheServerAndEnterprise() {
        ServerConfig sc = AppConfigManager.getInstance().startDiscover("203.0.113.12", true, true).blockingFirst();
        assertTrue(sc.isEffective());
        assertEquals("203.0.113.12", ServerConfig.getDiscoverUrl());
        assertEquals("im.test", AppConfigManager.getInstance().getServer().getXmppDomain());
        assertEquals("127.0.0.1", AppConfigManager.getInstance().getServer().getXmppIP());
        assertEquals("Test Enterprise", EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseName);
        assertNull(AppConfigManager.getInstance().startDiscover("", true, true));
    }
}
