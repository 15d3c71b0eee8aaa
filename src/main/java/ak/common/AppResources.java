/*
 * Shares one zero-length int array and one logo value copied from DrawableResources.
 */
package ak.common;

public final class AppResources {
    public static final int[] emptyIntArray = new int[0];
    public static final int appLogoId = DrawableResources.ic_app_logo;
}
