package ak.im.ui.activity;

/**
 * Base of the screens that lay out their own title and status bar (the launcher, the main
 * screen): an ActivitySupport without the swipe-back gesture or the security colouring of
 * SwipeBackActivity.
 */
public class OldActivity extends ActivitySupport {
}
