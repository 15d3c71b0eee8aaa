/*
 * Starts with a loading text and a disabled choose button, then looks up the intent's item id with
 * getBaseWorkflowById on an IO thread. Each of the Maybe's three outcomes sets the text. A found
 * item shows its name and enables the button; an error or an empty result each shows its own
 * message and leaves the button disabled, so nothing can be returned without a found item.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import ak.im.sdk.manager.WorkflowManager;
import ak.im.ui.view.IntentExtrasView;
import app.im.module.WorkflowItem;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Choosing a workflow for WorkflowApplyActivity: the workflow EXTRA_ITEM_ID of group
 * EXTRA_GROUP_ID, looked up in WorkflowManager (which fetches the definitions when it does not
 * know it yet). Choosing it returns RESULT_OK with both ids and EXTRA_ITEM_NAME.
 */
public class WorkflowSelectActivity extends SwipeBackActivity {
    public static final String EXTRA_GROUP_ID = "workflow_group_id";
    public static final String EXTRA_ITEM_ID = "workflow_item_id";
    public static final String EXTRA_ITEM_NAME = "workflow_item_name";
    /**
     * The request code that WorkflowApplyActivity.onActivityResult matches against.
     */
    public static final int REQUEST_SELECT = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentExtrasView body = new IntentExtrasView(this, "选择流程", getIntent());
        TextView name = new TextView(this);
        name.setText("加载中…");
        body.addContent(name);
        Button choose = new Button(this);
        choose.setText("选择");
        choose.setEnabled(false);
        body.addContent(choose);
        setContentView(body);
        getIBaseActivity().hideRightOtherIV();

        String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        // fromCallable turns a null return into an empty Maybe, which reaches the completion
        // handler below instead of the success handler.
        Maybe.fromCallable(() -> WorkflowManager.instance.getBaseWorkflowById(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<WorkflowItem>bindAutoDispose())
                .subscribe(item -> {
                    name.setText("流程：" + item.getName());
                    choose.setEnabled(true);
                    choose.setOnClickListener(v -> {
                        Intent data = new Intent();
                        // The group id is copied from the intent unchecked, so it is null when the
                        // opener passed none.
                        data.putExtra(EXTRA_GROUP_ID, getIntent().getStringExtra(EXTRA_GROUP_ID));
                        data.putExtra(EXTRA_ITEM_ID, item.getId());
                        data.putExtra(EXTRA_ITEM_NAME, item.getName());
                        setResult(RESULT_OK, data);
                        finish();
                    });
                }, e -> name.setText("流程加载失败"), () -> name.setText("没有这个流程"));
    }
}
