package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The profile of a channel: the channel name (EXTRA_CHANNEL) it was opened with.
 */
public class ChannelInfoActivity extends SwipeBackActivity {
    public static final String EXTRA_CHANNEL = "channel_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "频道资料", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
