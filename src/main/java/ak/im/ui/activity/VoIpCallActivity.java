package ak.im.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import ak.common.StringRes;
import ak.im.sdk.manager.CallManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.IntentExtrasView;
import ak.im.utils.CallTask;
import app.im.module.User;

/**
 * A call with the peer EXTRA_WITH (none for a video meeting), of kind EXTRA_CALL_TYPE: it shows
 * whom and how, and holds CallManager's current call while open. Media go through the VoIP
 * engine, which is a stand-in here; hanging up closes the screen.
 */
public class VoIpCallActivity extends SwipeBackActivity {
    public static final String EXTRA_WITH = "aim_user";
    public static final String EXTRA_CALL_TYPE = "call_type";
    /** Call kinds besides CallTask's voice and unstable calls. */
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_VIDEO_MEETING = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String with = getIntent().getStringExtra(EXTRA_WITH);
        int type = getIntent().getIntExtra(EXTRA_CALL_TYPE, CallTask.TYPE_VOICE);
        IntentExtrasView body = new IntentExtrasView(this, typeName(type), getIntent());
        User peer = null;
        if (with != null) {
            peer = UserManager.getInstance().getFriend(with, null);
            if (peer == null) {
                peer = UserManager.getInstance().getOneStrangerByJid(with, null);
            }
        }
        TextView peerView = new TextView(this);
        peerView.setText(peer == null ? "多人视频" : peer.getDisplayName());
        body.addContent(peerView);
        Button hangUp = new Button(this);
        hangUp.setText(StringRes.cancel);
        hangUp.setOnClickListener(v -> finish());
        body.addContent(hangUp);
        setContentView(body);
        getIBaseActivity().hideRightOtherIV();
        if (peer != null) {
            CallManager.getInstance().setmCurrentCallUser(peer);
        }
    }

    @Override
    protected void onDestroy() {
        CallManager.getInstance().setmCurrentCallUser(null);
        super.onDestroy();
    }

    private static String typeName(int type) {
        switch (type) {
            case CallTask.TYPE_UNSTABLE:
                return "加密通话";
            case TYPE_VIDEO:
                return "视频通话";
            case TYPE_VIDEO_MEETING:
                return "视频会议";
            default:
                return "语音通话";
        }
    }
}
