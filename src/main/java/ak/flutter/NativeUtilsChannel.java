/*
 * Handles calls from the Flutter "NativeUtils" channel by dispatching on the method name to native
 * actions: opening files or URLs, logging out, re-logging in, or asking for a passcode. For
 * "updateJctCA" the Flutter reply is held in the static pendingSubject. Later code calls
 * subscribeObserver with a string, which sends that string back as the success result. If that
 * call comes before any "updateJctCA", nothing is sent.
 */
package ak.flutter;

import ak.application.AKApplication;
import ak.common.ColorResources;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.settings.PasscodeActivity;
import ak.im.utils.ActivityUtils;
import app.messaging.LogoutTask;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.lang.ref.WeakReference;
import java.util.List;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * @description:Java代码实现Dart功能的边层
 */
public class NativeUtilsChannel {
    /**
     * Shared static state: each "updateJctCA" call overwrites it, and subscribeObserver does not
     * clear it after use.
     */
    public static Observer<String> pendingSubject;
    public static void registerLogger(BinaryMessenger messenger){
        MethodChannel logChannel = new MethodChannel(messenger,"NativeUtils");
        logChannel.setMethodCallHandler((call,result)->{
            switch (call.method){
                case "openFile":
                    // A variable declared in one case stays in scope for the later cases of the
                    // same switch block, so "updateJctCA" assigns it again rather than declaring
                    // it.
                    Activity topActivity = AKApplication.getTopActivity();
                    if(topActivity!=null){
                        ActivityUtils.openFile(topActivity,call.argument("filePath"));
                    }else{
                        Log.i("NativeUtils","top activity is null open file failed:");
                    }
                    break;
                case "openUrlWithNativeWebView":
                    String url = call.argument("url");
                    ActivityUtils.startWebActivity(url, AKApplication.getTopActivity());
                    break;
                case "logoutFromFlutter":
                    VoIpManager.setIsWantLogout(true);
                    // Marks the logout intent first, then hides the first live activity that is
                    // not on top by making its decor view invisible with a transparent background,
                    // and then starts LogoutTask from the top activity. Cleared references and the
                    // top activity itself are skipped.
                    List<WeakReference<Activity>> activityList = AKApplication.getActivityList();
                    // hides the first activity that is not the top one
                    if(activityList!=null)
                    for(WeakReference<Activity> weakReference:activityList){
                        Activity activity = weakReference.get();
                        if(activity!=null && activity!=AKApplication.getTopActivity()){
                            activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                            activity.getWindow().getDecorView().setBackgroundResource(ColorResources.transparent_absolute);
                            break;
                        }
                    }
                    new LogoutTask(AKApplication.getTopActivity(),1).start();
                    Log.i("NativeUtils","exit with calling  AKeyChatFlutterLog");
                    break;
                case "updateUserInfo":
                    AppConfigManager.getInstance().reLoginJct();
                    break;
                case "updateJctCA":
                    topActivity = AKApplication.getTopActivity();
                    if(topActivity!=null){
                        // Starts PasscodeActivity with verify_type_key 256 and request code 46,
                        // but only when a top activity exists.
                        Intent gesturePwdVerIntent=new Intent(topActivity, PasscodeActivity.class);
                        gesturePwdVerIntent.putExtra("verify_type_key", 256);
                        topActivity.startActivityForResult(gesturePwdVerIntent,46);
                    }
                    // Stored even when no activity was started, so the Flutter reply waits until
                    // subscribeObserver is called.
                    pendingSubject = new SuccessResultObserver(result);
                    break;
                // Unknown method names fall through with no action.
                default:
                    break;
            }
        });
    }

    /**
     * @description Delivers the result to the pending observer
     */
    public static void subscribeObserver(String result){
        if(pendingSubject==null)
            return;
        // Observable.just emits the one string and then completes, which makes the stored observer
        // call success on the Flutter reply. RxJava rejects a null item here, so result must not
        // be null.
        Observable.just(result).subscribe(pendingSubject);
    }
}
