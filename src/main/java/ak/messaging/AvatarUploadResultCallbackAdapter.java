package ak.messaging;

/**
 * Receives the addresses of an uploaded avatar; subclasses override what they need.
 */
public abstract class AvatarUploadResultCallbackAdapter {

    /**
     * Called on the main thread once both images are stored.
     *
     * @param fullUrl  address of the full-size image
     * @param thumbUrl address of the thumbnail
     */
    public void afterUpload(String fullUrl, String thumbUrl) {
    }
}
