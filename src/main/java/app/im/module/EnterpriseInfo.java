package app.im.module;

/**
 * An enterprise the app can log in to, and the discovery address of its server.
 */
public class EnterpriseInfo {
    public String enterpriseName;
    public String serverAddress;
}
