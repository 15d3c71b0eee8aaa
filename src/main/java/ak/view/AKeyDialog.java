package ak.view;

import android.content.Context;

/**
 * The launcher's message dialog: the same dialog as MessageDialog under the name the launcher
 * uses.
 */
public class AKeyDialog extends MessageDialog {
    public AKeyDialog(Context context) {
        super(context);
    }
}
