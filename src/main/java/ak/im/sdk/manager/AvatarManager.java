package ak.im.sdk.manager;

import ak.common.DrawableRes;
import ak.glide.AKGlideModule;
import ak.im.utils.AttachmentDownloader;
import app.im.module.User;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows user and group avatars. An avatar is taken from the bitmaps handed in with addIntoMap
 * (keyed by its address), else from the user's own bitmap, else loaded from the file store; a
 * placeholder stands in while loading and when there is none.
 */
public class AvatarManager {
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

    private AvatarManager() {
    }

    private static class InstanceHolder {
        static final AvatarManager INSTANCE = new AvatarManager();
    }

    public static AvatarManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keeps bitmap as the image at url, e.g. an avatar just uploaded, so it shows without a
     * download.
     */
    public void addIntoMap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) return;
        bitmaps.put(url, bitmap);
    }

    public void displayUserAvatar(User user, ImageView view) {
        displayUserAvatar(user, view, user == null ? null : user.getServerId());
    }

    /**
     * The avatar of the user called name (a name or a JID) on serverId's server.
     */
    public void displayUserAvatar(String name, ImageView view, String serverId) {
        User user = TextUtils.isEmpty(name) ? null
                : UserManager.getInstance().getUserInfoByName(name, false, false, serverId);
        displayUserAvatar(user, view, serverId);
    }

    private void displayUserAvatar(User user, ImageView view, String serverId) {
        if (view == null) return;
        if (user == null) {
            displayResourceImage(view, DrawableRes.ic_user_avatar);
            return;
        }
        String url = user.getHeadImgThumb();
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : bitmaps.get(url);
        if (bitmap == null) bitmap = user.getHeadImg();
        if (bitmap != null) {
            Glide.with(view).clear(view);
            view.setImageBitmap(bitmap);
        } else if (TextUtils.isEmpty(url)) {
            displayResourceImage(view, DrawableRes.ic_user_avatar);
        } else {
            loadUrl(view, url, serverId, DrawableRes.ic_user_avatar);
        }
    }

    public void displayGroupAvatar(String url, ImageView view) {
        if (view == null) return;
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : bitmaps.get(url);
        if (bitmap != null) {
            Glide.with(view).clear(view);
            view.setImageBitmap(bitmap);
        } else if (TextUtils.isEmpty(url)) {
            displayResourceImage(view, DrawableRes.ic_avatar_notice_groups);
        } else {
            loadUrl(view, url, null, DrawableRes.ic_avatar_notice_groups);
        }
    }

    /**
     * Loads a drawable through Glide, which scales it to the view.
     */
    public void loadImageFromResource(ImageView view, int resId) {
        if (view == null) return;
        Glide.with(view).load(resId).into(view);
    }

    /**
     * Shows a drawable at once, dropping any load still running for the view.
     */
    public void displayResourceImage(ImageView view, int resId) {
        if (view == null) return;
        Glide.with(view).clear(view);
        view.setImageResource(resId);
    }

    /**
     * url is a full address or a key of the file store.
     */
    private static void loadUrl(ImageView view, String url, String serverId, int placeholder) {
        String address = url.startsWith("http://") || url.startsWith("https://") ? url
                : AttachmentDownloader.getDownloadUrlByKey(url, null);
        Glide.with(view)
                .load(AKGlideModule.getUrlWithServerIdHeader(address, serverId))
                .placeholder(placeholder)
                .error(placeholder)
                .into(view);
    }
}
