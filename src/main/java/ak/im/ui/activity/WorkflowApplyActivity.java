/*
 * Builds a grouped list of workflow items from WorkflowManager, loaded on an IO thread and drawn
 * on the main thread, and tracks one chosen item in itemId. A pick made through
 * WorkflowSelectActivity comes back in onActivityResult: a confirmed pick stores its id and name,
 * and a cancel clears the choice. Files picked with the system content chooser go to the
 * presenter, and the paths it returns are listed. Submit sends only the chosen id as "type" plus
 * the trimmed title; the presenter answers through toDetailsActivity and reallyWantToFinish.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ak.common.AppConstants;
import ak.im.R;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.ui.view.intfer.ISubmitView;
import app.im.module.Workflow;
import app.im.module.WorkflowItem;
import app.presenter.impl.SubmitPresenterImpl;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Applying for a workflow: the definitions' groups and items (a tap picks one through
 * WorkflowSelectActivity), a title and attached files, submitted by SubmitPresenterImpl. The
 * item being picked is marked by itemId and the view (container) that shows it.
 */
public class WorkflowApplyActivity extends SwipeBackActivity implements ISubmitView {
    /**
     * Request code for the file chooser; it must differ from
     * WorkflowSelectActivity.REQUEST_SELECT, which onActivityResult checks first.
     */
    private static final int REQUEST_ATTACH = 61;
    /**
     * Null means nothing is chosen; submit then shows a hint instead of calling the presenter.
     */
    private String itemId;
    /**
     * The view marked as selected for the current choice; setContainer marks it and reset unmarks
     * it before forgetting it.
     */
    private ViewGroup container;
    private SubmitPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_apply);
        getIBaseActivity().hideRightOtherIV();
        presenter = new SubmitPresenterImpl(this);
        findViewById(R.id.btn_workflow_attach).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_ATTACH));
        findViewById(R.id.btn_workflow_submit).setOnClickListener(v -> {
            if (itemId == null) {
                getIBaseActivity().showToast(R.string.workflow_choose_hint);
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("type", itemId);
            // The title is trimmed and not checked, so a title of only spaces is sent as an empty
            // string.
            data.put("title", ((EditText) findViewById(R.id.et_workflow_title)).getText().toString().trim());
            presenter.submit(data);
        });
        // A failed load only shows a toast and leaves the item list empty, so no row can be
        // tapped.
        Observable.fromCallable(WorkflowManager.instance::getWorkflows)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<List<Workflow>>bindAutoDispose())
                .subscribe(this::showWorkflows, e -> getIBaseActivity().showToast(R.string.net_err_op_failed));
    }

    private void showWorkflows(List<Workflow> groups) {
        LinearLayout list = findViewById(R.id.ll_workflow_items);
        for (Workflow group : groups) {
            TextView name = new TextView(this);
            name.setText(group.getName());
            list.addView(name);
            // A group without items still shows its name, with no rows under it.
            if (group.getItems() == null) continue;
            for (WorkflowItem item : group.getItems()) {
                LinearLayout row = new LinearLayout(this);
                // Padding is in pixels, not dp: 32 on the left indents items under their group
                // name, with 24 above and below.
                row.setPadding(32, 24, 0, 24);
                TextView itemName = new TextView(this);
                itemName.setText(item.getName());
                row.addView(itemName);
                // Each row's listener is given both the item and its group.
                row.setOnClickListener(new WorkflowApplyClickListener(this, item, group));
                list.addView(row);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of WorkflowSelectActivity. A cancel or missing data drops any earlier choice
        // through reset, so submit is refused until a new pick is made.
        if (requestCode == WorkflowSelectActivity.REQUEST_SELECT) {
            if (resultCode != RESULT_OK || data == null) {
                reset();
                return;
            }
            // Only the id and the display name are taken; the group id that WorkflowSelectActivity
            // also returns is not used here.
            itemId = data.getStringExtra(WorkflowSelectActivity.EXTRA_ITEM_ID);
            ((TextView) findViewById(R.id.tv_workflow_chosen)).setText(data.getStringExtra(WorkflowSelectActivity.EXTRA_ITEM_NAME));
        } else if (requestCode == REQUEST_ATTACH && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Each path the presenter emits is appended on its own line; an empty path adds
            // nothing.
            TextView files = findViewById(R.id.tv_workflow_attachments);
            presenter.addAttachment(data.getData()).as(this.<String>bindAutoDispose()).subscribe(path -> {
                if (!path.isEmpty()) files.append(path + "\n");
            });
        }
    }

    /**
     * Sets the result but does not finish; closing is done by reallyWantToFinish.
     */
    @Override
    public void toDetailsActivity(String workflowId) {
        // no details screen in this app: the new approval's id goes back to the opener
        setResult(RESULT_OK, new Intent().putExtra(AppConstants.passWorkflowId, workflowId));
    }

    @Override
    public void reallyWantToFinish() {
        finish();
    }

    /**
     * Forgets the item chosen before: its view is no longer marked.
     */
    public void reset() {
        // container is null when no view was marked, for example after a cancel before any tap.
        if (container != null) {
            container.setSelected(false);
        }
        itemId = null;
        container = null;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
        // Marks the new view but does not unmark a view stored before; only reset does that.
        container.setSelected(true);
    }
}
