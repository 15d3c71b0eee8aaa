package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

import ak.common.AppContext;

/**
 * Bitmap decoding and scaling.
 */
public final class ImageUtils {
    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * Decodes Base64 image data; a "data:image/...;base64," prefix is allowed. Null when the text
     * is empty or not an image.
     */
    public static Bitmap base64ToImage(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        String data = base64;
        if (data.startsWith("data:") && data.contains(",")) {
            data = data.substring(data.indexOf(',') + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "illegal base64 image: " + e.getMessage());
            return null;
        }
    }

    /**
     * The image file scaled and centre-cropped to width x height; it is decoded at a reduced size
     * first so a large photo does not fill the memory. Null when the file can't be decoded.
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int ratio = Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1));
        options.inSampleSize = Math.max(ratio, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap getBitMapFromUri(Uri uri) {
        try (InputStream in = AppContext.get().getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Logger.w(TAG, "can not read bitmap from " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The bitmap scaled to exactly width x height.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
