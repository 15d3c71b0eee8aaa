package ak.upload;

/**
 * Hears how an upload to the file store goes.
 */
public interface UploadCallback {
    void onFailure(Exception e);

    /**
     * current of total bytes are sent.
     */
    void onProcess(long current, long total);

    /**
     * key is the file's key in the store, path the local file that went up.
     */
    void onSuccess(String key, String path);
}
