package ak.h.c.jct;

/**
 * The JCT user centre page.
 */
public final class UserCenter {
    public static final String PATH = "aKeyChat://flutter/UserCenterPage";

    private UserCenter() {
    }
}
