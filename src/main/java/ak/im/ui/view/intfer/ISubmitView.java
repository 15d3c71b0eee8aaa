package ak.im.ui.view.intfer;

import ak.im.ui.activity.IBaseActivity;

/**
 * The screen that fills in and submits a new approval, as its presenter drives it.
 */
public interface ISubmitView {
    IBaseActivity getIBaseActivity();

    /**
     * Opens the details of the approval just created.
     */
    void toDetailsActivity(String workflowId);

    /**
     * Closes the screen after a successful submit, without asking.
     */
    void reallyWantToFinish();
}
