package ak.im.ui.view;

import android.view.View;

/**
 * The main screen as its presenter and tabs see it.
 */
public interface MainView {
    /**
     * Sets the title bar and the selected bottom tab for the page now at currentIndex.
     */
    void doChange(int previousIndex, int currentIndex);

    void onClick(View v);

    void showToast(String text);

    /**
     * The server asks for a newer app version before the account may go on.
     */
    void showUpgradeHintDialog(String message);
}
