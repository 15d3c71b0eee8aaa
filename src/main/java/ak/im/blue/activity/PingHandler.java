/*
 * Main-thread handler for the ping loop: each 997 message starts a fresh PingMcuThread and stores
 * it in the activity, so releaseResources interrupts the latest one.
 */
package ak.im.blue.activity;

import ak.im.utils.Logger;

import android.os.Handler;
import android.os.Message;

class PingHandler extends Handler{
    final ABKeyKeyInputActivity activity;

    PingHandler(ABKeyKeyInputActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        // 997: start a new MCU ping thread
        if (msg.what == 997) {
            Logger.e("ABKeyKeyInputActiviy", "WHAT_PINGMCU");
            activity.ppingThread = activity.new PingMcuThread();
            activity.ppingThread.start();
        }
    }
}
