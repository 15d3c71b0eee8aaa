/*
 * Opens the cipher destroy waiting screen for a received destroy request, passing the hide time
 * and the message id as intent extras.
 */
package app.messaging;

import ak.common.AppContext;
import ak.im.ui.activity.CipherDestroyWaittingActivity;
import ak.im.utils.Logger;

import android.content.Context;
import android.content.Intent;

public class RecvCipherTextDestroyHandler implements Task {


    private String messageId;
    private String hideTime;
    private Context context;
    private final String tag;

    public RecvCipherTextDestroyHandler(String messageId, String hideTime, Context context) {
        this.messageId = messageId;
        this.hideTime = hideTime;
        this.context = context;
        tag = RecvCipherTextDestroyHandler.class.getName();
    }

    @Override
    public void execute() {
        Logger.i(tag, "RecvCipherTextDestroyHandler::" + hideTime);
        try {
            Intent intent1 = new Intent();
            intent1.setClass(context, CipherDestroyWaittingActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("hideAll_CipherMessages_time", hideTime);
            intent1.putExtra("message_id", messageId);
            // The intent is built with the given context but started through AppContext; any
            // failure is only logged.
            AppContext.get().startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(tag, "recv cipher error");
        }
    }
}
