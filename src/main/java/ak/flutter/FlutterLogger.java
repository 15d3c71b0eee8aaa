/*
 * Links a Flutter method channel named "AKeyChatFlutterLog" to the app Logger. The call's method
 * name picks the log level, and its "tag" and "msg" arguments are passed on. Messages longer than
 * 4096 characters are split into pieces, and each piece is logged separately.
 */
package ak.flutter;

import ak.im.utils.Logger;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class FlutterLogger {

    /**
     * Only "v", "i", "w" and "e" pick a specific level; any other method name, including "d", logs
     * at debug level.
     */
    private static void logWithLevel(String level,String msg,String tag){
        switch (level){
            case "v":
                Logger.v(tag,msg);
                break;
            case "i":
                Logger.i(tag,msg);
                break;
            case "w":
                Logger.w(tag,msg);
                break;
            case "e":
                Logger.e(tag,msg);
                break;
            default:
                Logger.d(tag,msg);
                break;
        }
    }
    public static void registerLogger(BinaryMessenger messenger){
        MethodChannel logChannel = new MethodChannel(messenger,"AKeyChatFlutterLog");
        logChannel.setMethodCallHandler((call,result)->{
            String tag = call.argument("tag");
            String msg = call.argument("msg");
            // long messages are logged in chunks of 4096 characters
            if (msg!=null&&msg.length()> 4096){
                int offset = 0;
                while (offset <msg.length()){
                    String tmp = msg.substring(offset,Math.min(offset+4096,msg.length()));
                    logWithLevel(call.method,tmp,tag);
                    // The loop always starts at 0 and moves in whole steps, so this equals offset
                    // plus 4096. A 10000-character message is logged as pieces at 0, 4096 and
                    // 8192, of 4096, 4096 and 1808 characters.
                    offset=4096*(1+offset/4096);
                }
            }else
                logWithLevel(call.method,msg,tag);

        });
    }
}
