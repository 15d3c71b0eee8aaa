package ak.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

/**
 * Sharing files with other apps from a chat: content URIs and the system image crop.
 */
public final class ChatUtils {
    /** The request code whose result carries the cropped image. */
    public static final int CROP_REQUEST_CODE = 5;

    private ChatUtils() {
    }

    /**
     * A URI other apps may read: through the app's FileProvider (authority package +
     * ".fileprovider") from Android 7 on, a file URI before.
     */
    public static Uri getUriByFileProvider(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the system crop on source with a square frame; the PNG is written to output and the
     * result comes back with CROP_REQUEST_CODE to the page of activity the user is on (as the
     * avatar picker does), else to activity.
     */
    public static void crop(Uri source, Uri output, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        if (activity instanceof FragmentActivity) {
            for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (!(page instanceof DialogFragment) && page.isResumed() && page.getUserVisibleHint()) {
                    page.startActivityForResult(intent, CROP_REQUEST_CODE);
                    return;
                }
            }
        }
        activity.startActivityForResult(intent, CROP_REQUEST_CODE);
    }
}
