package ak.common.callback;

/**
 * A screen that follows the user selection kept by UserManager (registerUserSelectListener).
 */
public interface UserSelectListener {
}
