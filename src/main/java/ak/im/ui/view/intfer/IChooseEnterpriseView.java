/*
 * Declares the screen calls for an enterprise lookup: a query dialog shown and dismissed around
 * it, then either queryEnterpriseSuccess with the EnterpriseInfo or queryEnterpriseFail with a
 * reason text.
 */
package ak.im.ui.view.intfer;

import ak.im.ui.activity.IBaseActivity;
import app.im.module.EnterpriseInfo;

/**
 * The enterprise (server) chooser as its presenter drives it.
 */
public interface IChooseEnterpriseView {
    IBaseActivity getIBase();

    void initView();

    void showTrialServer();

    void hideServerInfoView();

    void displaySelectView();

    void showQueryDialog();

    void dismissQueryDialog();

    void queryEnterpriseSuccess(EnterpriseInfo info);

    void queryEnterpriseFail(String reason);

    void hint(String text);
}
