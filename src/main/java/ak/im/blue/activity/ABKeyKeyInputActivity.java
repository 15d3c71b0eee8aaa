/*
 * Shows a ten-second screen that waits for the user to press the button on a connected ABKey and
 * reports the outcome as the activity result. onCreate resolves the key from its path and starts a
 * ping loop: PingHandler's message 997 spawns PingMcuThread, which sets the low-battery limit,
 * sleeps about five seconds and posts 997 again. onCreate also starts CountdownThread and
 * registers AbKeyActionReceiver. A key-down broadcast returns RESULT_OK, while disconnect-type
 * broadcasts, Back and the countdown running out return RESULT_CANCELED. The paused and done flags
 * and the lock's condition are shared with CountdownThread, which waits on them, and onResume and
 * releaseResources signal it.
 */
package ak.im.blue.activity;

import ak.common.AppConstants;
import ak.common.IdRes2;
import ak.common.LayoutRes;
import app.im.module.ABKey;
import app.im.module.BaseABKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.utils.Logger;
import ak.im.utils.ThreadSyncUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ABKeyKeyInputActivity extends ActivitySupport{
    /**
     * Each action name carries the process id as a suffix, so the receiver matches only broadcasts
     * built with the same suffix.
     */
    public static final String ACTION_KEY_DOWN = "action_key_down" + AppConstants.processId;
    public static final String ACTION_STATE_DISCONNECT = "action_state_disconnect" + AppConstants.processId;
    public static final String ACTION_ABKEY_RECONNECTION_EXCEPTION = "action_abkey_reconnectionexception" + AppConstants.processId;
    public static final String ACTION_STATE_NOSCANTO = "action_state_noscanto" + AppConstants.processId;

    TextView countdownText;


    PingMcuThread ppingThread;
    /**
     * CountdownThread uses this lock and its condition to wait between ticks and while the screen
     * is paused.
     */
    Lock lock = new ReentrantLock();
    boolean paused = false;
    Condition condition = lock.newCondition();
    boolean done = false;
    private ABKey abKey;
    private boolean isRegistered = false;
    private Handler mHandler = new PingHandler(this);
    private BroadcastReceiver ctlrkeyReceiver = new AbKeyActionReceiver(this);
    /**
     * Created together with the activity but started only in onCreate, after the view and the key
     * are set up. A Thread can be started only once, so this instance serves a single activity.
     */
    private Thread countdownThread = new CountdownThread(this, "ABKeyKeyInputActiviy the CountdownThread!");

    private void init(){
        countdownText = findViewById(IdRes2.key_countdown_name);
        // Matches CountdownThread's starting count of 10.
        countdownText.setText("10");
    }

    /**
     * Start an process to check user input key.
     *
     * @param fromAc        Activity that launch this process.
     * @param requestCode   Request code that will be given back to caller.
     * @param clientTraceId Optional value handed to the activity as the "passcode" extra.
     * @param abKey         The AbKey device; its path is handed to the activity.
     */
    public static void startABKeyKeyInputActiviy(Activity fromAc, int requestCode, String clientTraceId, ABKey abKey){
        // With no key the activity is never launched, so the caller gets no result for this
        // request code.
        if (abKey == null) {
            return;
        }
        Intent intent = new Intent(fromAc, ABKeyKeyInputActivity.class);
        // Only the path is passed; onCreate resolves it back to the device through AKeyManager.
        intent.putExtra("abkey_key", abKey.getPath());
        if (clientTraceId != null) {
            intent.putExtra("passcode", clientTraceId);
        }
        fromAc.startActivityForResult(intent, requestCode);
    }

    /**
     * Start an process to check user input key.
     *
     * @param fromAc      Activity that launch this process.
     * @param requestCode Request code that will be given back to caller.
     * @param abKey       The AbKey device; its path is handed to the activity.
     */
    public static void startABKeyKeyInputActiviy(Activity fromAc, int requestCode, ABKey abKey){
        startABKeyKeyInputActiviy(fromAc, requestCode, null, abKey);
    }

    @Override
    public void onBackPressed(){
        // The launch intent goes back as result data, so the caller receives the extras it passed,
        // including passcode.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutRes.abkey_keyfeedback);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String abkeyKey = extras.getString("abkey_key", "");
            abKey = (ABKey) AKeyManager.getInstance().getAKey(abkeyKey);
        }

        if ((this.abKey == null) || (!(abKey instanceof ABKey))) {
            // On this early exit no thread is started and no receiver is registered; the cleanup
            // in onDestroy still works because each of its steps checks its own state.
            finish();
            return;
        }

        init();
        // 997: ping the key's MCU
        mHandler.sendEmptyMessage(997);
        done = false;
        // onResume clears this flag and signals the condition, which releases CountdownThread's
        // wait.
        paused = true;//显示后才算

        countdownThread.start();//启动倒计时

        registerKeyReceiver();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        releaseResources();
        unregisterKeyReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Setting paused makes the next countdown tick block until onResume signals.
            paused = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume(){
        super.onResume();
        paused = false;
        // Wakes CountdownThread if it is blocked in its untimed wait after seeing paused.
        ThreadSyncUtils.notifyThread(lock, condition);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The next countdown tick sees this flag and blocks until onResume signals again.
        paused = true;
    }

    /**
     * Package-visible so the receiver and the countdown thread can return the launch intent as
     * result data.
     */
    final Intent getLaunchIntent(){
        return getIntent();
    }

    private void registerKeyReceiver(){
        // The flag keeps registration to once and lets unregisterKeyReceiver skip a receiver that
        // was never registered, which Android would reject with IllegalArgumentException.
        if (!isRegistered) {
            registerReceiver(ctlrkeyReceiver, new ABKeyKeyInputFilter());
            isRegistered = true;
        }
    }

    private void unregisterKeyReceiver(){
        if (isRegistered) {
            unregisterReceiver(ctlrkeyReceiver);
            isRegistered = false;
        }
    }

    private void releaseResources(){
        // Cleared before the interrupt below, so the woken ping thread finds no handler to post
        // to.
        mHandler = null;

        if (ppingThread != null) {
            ppingThread.destroy();
        }

        paused = false; //这样才能进入倒计时结束循环, 退出程序
        // done ends the countdown loop, and the signal wakes the thread so that it returns
        // RESULT_CANCELED and calls finish.
        done = true;
        ThreadSyncUtils.notifyThread(lock, condition);
    }

    /**
     * 监测abkey状态并设置电量报警值
     */
    class PingMcuThread extends Thread{
        public PingMcuThread(){
            super(PingMcuThread.class.getName());
        }

        /**
         * Shadows Thread.destroy with an interrupt, which cuts the sleep in run short.
         */
        public void destroy(){
            try {
                interrupt();
            } catch (Exception e) {
                Logger.e("ABKeyKeyInputActiviy", " " + e.getMessage());
            }
        }

        @Override
        public void run(){
            // Each thread makes one pass; the loop repeats only because PingHandler creates a new
            // thread for each 997 message.
            if ((abKey != null) && (abKey.isConnected())) {
                try{
                    abKey.setLowBatteryWarningLimit(10);
                } catch (BaseABKey.NotAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    // An interrupt ends the sleep early and execution continues to the handler
                    // check.
                    sleep(4900);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // releaseResources nulls mHandler, so this check is what ends the ping loop after
                // the activity is destroyed.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(997);
                }
            }

            Logger.i("ABKeyKeyInputActiviy", "PingMcuThread destroy");
        }
    }

    private static class ABKeyKeyInputFilter extends IntentFilter{
        public ABKeyKeyInputFilter(){
            super(ACTION_KEY_DOWN);
            addAction(ACTION_STATE_DISCONNECT);
            addAction(ACTION_ABKEY_RECONNECTION_EXCEPTION);
            addAction(ACTION_STATE_NOSCANTO);
            addAction(AppConstants.abkeyBluetoothCloseAction);
            // Set just below the maximum priority, so this receiver runs early for ordered
            // broadcasts and can abort ACTION_KEY_DOWN before lower-priority receivers see it.
            setPriority(Integer.MAX_VALUE - 1);
        }
    }
}
