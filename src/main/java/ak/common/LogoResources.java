/*
 * Holds one int compile-time constant, app_logo.
 */
package ak.common;

public final class LogoResources {
    public static final int app_logo = 2131558400;
}
