package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The profile of a bot: the bot name (EXTRA_BOT) it was opened with.
 */
public class BotInfoActivity extends SwipeBackActivity {
    public static final String EXTRA_BOT = "bot_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "机器人资料", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
