package ak.im.helper;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/**
 * A switch that shows or hides the text of a password field.
 */
public final class PasswordSwitchHelper {
    private PasswordSwitchHelper() {
    }

    /**
     * Each click on displayHideSwitch toggles the password between shown and hidden; the switch is
     * selected while the password is shown and the cursor stays at the end.
     */
    public static void addClickListenerForPasswordSwitch(EditText passwordInput, View displayHideSwitch) {
        displayHideSwitch.setOnClickListener(v -> {
            boolean show = !v.isSelected();
            v.setSelected(show);
            passwordInput.setTransformationMethod(show
                    ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
        });
    }
}
