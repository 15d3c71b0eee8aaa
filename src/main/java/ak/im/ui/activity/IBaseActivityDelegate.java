package ak.im.ui.activity;

/**
 * An activity that hands out its IBaseActivity, so fragments and helpers can reach it.
 */
public interface IBaseActivityDelegate {
    IBaseActivity getIBaseActivity();
}
