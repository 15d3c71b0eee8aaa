package ak.im.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import ak.common.AppContext;
import ak.im.sdk.manager.AppConfigManager;
import app.im.module.ChatMessage;

/**
 * Where the app keeps its files, and fetching files from the file store.
 *
 * The content of an image, video or audio message is a JSON object naming its files in the file
 * store: "key" for the file itself and "thumb_key" for the thumbnail of an image or video.
 */
public final class AttachmentDownloader {
    private static final String TAG = "AttachmentDownloader";
    /** Time-out of one attachment download. */
    private static final int DOWNLOAD_TIMEOUT_MS = 60000;
    /** Below this much free space the app does not run. */
    private static final long MIN_FREE_SPACE_BYTES = 20L * 1024 * 1024;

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

    /**
     * Fetches the thumbnail of an image or video message to <attachment folder>/<uniqueId>.thumb.
     *
     * @throws IOException when the message names no thumbnail or the download fails
     */
    public static void downloadImageOrVideoThumbnail(ChatMessage message) throws IOException {
        String key = getAttachmentKey(message, "thumb_key");
        download(key, getAttachmentDir() + "/" + message.getUniqueId() + ".thumb");
    }

    /**
     * Fetches the sound of an audio message to <attachment folder>/<uniqueId>.audio.
     *
     * @throws IOException when the message names no file or the download fails
     */
    public static void downloadAudioAttachment(ChatMessage message) throws IOException {
        String key = getAttachmentKey(message, "key");
        download(key, getAttachmentDir() + "/" + message.getUniqueId() + ".audio");
    }

    /**
     * The file store address of a key.
     *
     * @param urlPrefix the store's download address; null for the home server's
     */
    public static String getDownloadUrlByKey(String key, String urlPrefix) {
        String prefix = urlPrefix != null ? urlPrefix : AppConfigManager.getInstance().getServer().getQiniuDownloadUrlPrefix();
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        return prefix + key;
    }

    /** The full-size avatar a user is cropping, before upload. */
    public static String getAvatarTempImageName(String username) {
        return getAvatarDir() + "/" + username + "_avatar.png";
    }

    /** The 100x100 avatar thumbnail being made, before upload. */
    public static String getAvatarTempImageNameForThumb() {
        return getAvatarDir() + "/avatar_thumb.png";
    }

    /** Where the camera writes a photo taken for a user's avatar. */
    public static String getShotAvatarTempImageName(String username) {
        return getAvatarDir() + "/" + username + "_shot.jpg";
    }

    /** The local file of a signature stamp. */
    public static String getStampPath(Context context, String key) {
        File dir = new File(context.getFilesDir(), "stamp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key).getAbsolutePath();
    }

    public static Bitmap readBitmapFromLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * True when path names an existing, non-empty file.
     */
    public static boolean checkPathValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Whether the storage under the app's root folder has room enough to run.
     */
    public static boolean checkSdcardCapability() {
        long free = new File(getAppRootPath()).getUsableSpace();
        if (free < MIN_FREE_SPACE_BYTES) {
            Logger.w(TAG, "not enough space left: " + free);
            return false;
        }
        return true;
    }

    /**
     * The file path behind a URI from a picker: file URIs, documents of the shared storage, the
     * media store and downloads, and content URIs with a data column. Null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "can not query path of " + uri + ": " + e.getMessage());
        }
        return null;
    }

    private static String getAttachmentKey(ChatMessage message, String name) throws IOException {
        JSONObject content;
        try {
            content = JSON.parseObject(message.getContent());
        } catch (RuntimeException e) {
            throw new IOException("attachment content is not json: " + message.getUniqueId(), e);
        }
        String key = content == null ? null : content.getString(name);
        if (TextUtils.isEmpty(key)) {
            throw new IOException("no " + name + " in message " + message.getUniqueId());
        }
        return key;
    }

    private static void download(String key, String localPath) throws IOException {
        String url = getDownloadUrlByKey(key, null);
        byte[] data = HttpUtils.getBytesFromHttpsUrl(url, DOWNLOAD_TIMEOUT_MS,
                AppConfigManager.getInstance().getAccessToken(), null);
        FileUtil.saveFile(data, localPath);
        Logger.i(TAG, "downloaded " + key + " to " + localPath);
    }

    private static String getAttachmentDir() {
        return getAppRootPath() + "/attachment";
    }

    private static String getAvatarDir() {
        File dir = new File(getAppRootPath(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
