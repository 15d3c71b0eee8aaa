package ak.h.c.jct;

/**
 * The wallet home page.
 */
public final class WalletHomePage {
    public static final String PATH = "aKeyChat://flutter/WalletHomePage";

    private WalletHomePage() {
    }
}
