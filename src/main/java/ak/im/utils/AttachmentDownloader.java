package ak.im.utils;

import android.content.Context;

import java.io.File;

import ak.common.AppContext;

public final class AttachmentDownloader {
    private AttachmentDownloader() {
    }

    /** The app's folder on shared storage, or in its private files where there is none. */
    public static String getAppRootPath() {
        Context context = AppContext.get();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The app's private data folder. */
    public static String getAppDataPath() {
        return AppContext.get().getFilesDir().getAbsolutePath();
    }
}
