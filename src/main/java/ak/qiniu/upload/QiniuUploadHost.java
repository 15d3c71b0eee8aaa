package ak.qiniu.upload;

/**
 * Where files go up to the Qiniu store, as the server configuration names it.
 */
public final class QiniuUploadHost {
    public static volatile String uploadHost;

    private QiniuUploadHost() {
    }
}
