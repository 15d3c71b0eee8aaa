package ak.h.c.jct;

/**
 * The generic JCT page: RouterHelper opens the route given under ROUTE_URL with the login info
 * given under PARAMS. The other keys name the values the "me" tab puts into the login info and
 * the bundle.
 */
public final class JCTFragmentEntry {
    public static final String PATH = "aKeyChat://flutter/JCTFragmentEntry";
    public static final String ROUTE_URL = "route_url";
    public static final String TOKEN = "token";
    public static final String PIN = "pin";
    public static final String BUNDLE = "bundle";
    public static final String KEY_CONFIG = "key_config";
    public static final String PARAMS = "params";

    private JCTFragmentEntry() {
    }
}
