/*
 * Registers with EventBusHelper in onCreate and unregisters in onDestroy, where any update dialog
 * is also dismissed. With purpose "check_app_ver" it starts UpgradeManager's check and shows the
 * outcome as text; runOnUiThread moves the check's callback to the UI thread before the view is
 * touched. A NewAppVersionEvent of type MANUAL_CHECK opens or reuses an APKDownloadingDialog for
 * the found version. Download progress events are forwarded to that dialog once it exists.
 */
package ak.im.ui.activity.settings;

import android.os.Bundle;
import android.widget.TextView;

import ak.application.AKApplication;
import ak.event.NewAppVersionEvent;
import ak.group.event.DownloadProgressEvent;
import ak.im.BuildConfig;
import ak.im.sdk.manager.UpgradeManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.view.APKDownloadingDialog;
import ak.im.ui.view.IntentExtrasView;
import ak.im.utils.EventBusHelper;

/**
 * About the app: its name and version. Opened with purpose "check_app_ver" it checks for a newer
 * version at once and offers it (this screen answers the manual check).
 */
public class AboutAPPActivity extends SwipeBackActivity {
    private TextView checkResult;
    private APKDownloadingDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentExtrasView body = new IntentExtrasView(this, AKApplication.getAppName() + " " + BuildConfig.VERSION_NAME, getIntent());
        checkResult = new TextView(this);
        body.addContent(checkResult);
        setContentView(body);
        getIBaseActivity().hideRightOtherIV();
        EventBusHelper.register(this);
        if ("check_app_ver".equals(getIntent().getStringExtra("purpose"))) {
            checkResult.setText("正在检查新版本…");
            UpgradeManager.getSingleton().startCheckUpgradeTask(true, result -> runOnUiThread(() -> {
                // Any result other than RESULT_LATEST or RESULT_FAILED is taken as a newer version
                // found.
                if (result == UpgradeManager.RESULT_LATEST) {
                    checkResult.setText("已是最新版本");
                } else if (result == UpgradeManager.RESULT_FAILED) {
                    checkResult.setText("检查新版本失败");
                } else {
                    checkResult.setText("发现新版本");
                }
            }));
        }
    }

    public void onEventMainThread(NewAppVersionEvent event) {
        if (!NewAppVersionEvent.MANUAL_CHECK.equals(event.eventType)) {
            return;
        }
        // The dialog is created once and reused, so a second event sets its bean and calls init
        // again instead of stacking dialogs.
        if (updateDialog == null) {
            updateDialog = new APKDownloadingDialog(getIBaseActivity());
        }
        updateDialog.setmCheckBean(event.checkBean);
        updateDialog.init(false);
    }

    public void onEventMainThread(DownloadProgressEvent event) {
        // Progress that arrives before any dialog exists is dropped.
        if (updateDialog != null) {
            updateDialog.handleDownloadProgressEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        if (updateDialog != null) {
            updateDialog.dismissAll();
        }
        super.onDestroy();
    }
}
