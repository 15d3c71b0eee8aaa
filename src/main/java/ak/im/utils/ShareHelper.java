package ak.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ak.common.AppContext;
import ak.im.R;

/**
 * Shares the app, or the user's account ID, as text through the system's share targets.
 */
public class ShareHelper {
    private final Activity activity;
    private final Context context;

    public ShareHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * An empty asimId shares an invitation to the app; otherwise the text names the account ID.
     *
     * @param withChooser true to let the user pick the target app every time
     */
    public void startShare(boolean withChooser, String asimId) {
        String appName = AppContext.getAppName();
        String text = TextUtils.isEmpty(asimId)
                ? context.getString(R.string.share_app_text, appName)
                : context.getString(R.string.share_asim_id_text, appName, asimId);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent intent = withChooser ? Intent.createChooser(send, context.getString(R.string.share)) : send;
        activity.startActivity(intent);
    }
}
