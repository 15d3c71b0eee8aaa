package ak.im.ui.view;

import ak.im.ui.activity.IBaseActivity;

/**
 * The main screen's app update dialog: the same dialog as APKDownloadingDialog under the name the
 * main screen uses.
 */
public class AppUpdateDialog extends APKDownloadingDialog {
    public AppUpdateDialog(IBaseActivity iBaseActivity) {
        super(iBaseActivity);
    }
}
