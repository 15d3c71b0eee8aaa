package ak.im.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import ak.im.ui.view.IntentExtrasView;

/**
 * Applying for a workflow: the extras it was opened with. A form item being filled is marked by
 * itemId and the view (container) that shows it.
 */
public class WorkflowApplyActivity extends SwipeBackActivity {
    private String itemId;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "发起申请", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }

    /**
     * Forgets the item chosen before: its view is no longer marked.
     */
    public void reset() {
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
        container.setSelected(true);
    }
}
