/*
 * Counts the input screen down from 10 to 1, about once a second, and blocks while the screen is
 * paused. It then finishes the screen with RESULT_CANCELED, whether the count ran out or done was
 * set.
 */
package ak.im.blue.activity;

import ak.im.utils.ThreadSyncUtils;

import android.app.Activity;

/**
 * 将活动屏幕倒计时
 *
 */
class CountdownThread extends Thread{
    int count = 10;
    final ABKeyKeyInputActivity activity;

    CountdownThread(ABKeyKeyInputActivity activity, String str){
        super(str);
        this.activity = activity;
    }

    @Override
    public void run(){
        while (count >= 1 && !activity.done) {//十秒钟后默认只是关闭此页面，不做其他操作
            // A 1000 ms timed wait; a signal from onResume or releaseResources ends it early, so a
            // tick can arrive sooner than a second.
            ThreadSyncUtils.waitThread(activity.lock, activity.condition, 1000);

            if (activity.paused) {
                ThreadSyncUtils.waitThread(activity.lock, activity.condition);
            }

            // Copied because count changes before the UI runnable runs. For example, the first
            // pass shows 10 and count becomes 9; after the pass that shows 1, count is 0 and the
            // loop exits.
            final int shown = count;
            activity.runOnUiThread(() -> activity.countdownText.setText(shown + ""));

            count--;
        }

        activity.setResult(Activity.RESULT_CANCELED, activity.getLaunchIntent());
        activity.finish();
    }
}
