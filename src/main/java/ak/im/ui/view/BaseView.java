package ak.im.ui.view;

/**
 * Marks a screen contract that a presenter drives.
 */
public interface BaseView {
}
