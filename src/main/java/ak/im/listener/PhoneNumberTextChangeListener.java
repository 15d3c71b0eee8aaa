/*
 * Reformats the text only in afterTextChanged. It strips the spaces, puts them back after the
 * third and seventh digits, writes the result back if it differs, and moves the cursor to the end.
 */
package ak.im.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a phone number as it is typed, 3-4-4 digits ("138 0013 8000"), while the login type is
 * the phone number (1). The spaces are for reading only; the launcher removes them.
 */
public class PhoneNumberTextChangeListener implements TextWatcher {
    private final EditText input;
    private int mLoginType;
    /**
     * Set while this listener rewrites the text, because replace() fires afterTextChanged again
     * and would otherwise recurse.
     */
    private boolean formatting;

    public PhoneNumberTextChangeListener(EditText input) {
        this.input = input;
    }

    public void setmLoginType(int loginType) {
        this.mLoginType = loginType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mLoginType != 1 || formatting) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // "13800138000" gets spaces before index 3 and 7, giving "138 0013 8000"; any digits
            // past eleven just extend the last group.
            if (i == 3 || i == 7) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        String text = grouped.toString();
        if (text.equals(s.toString())) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), text);
        formatting = false;
        input.setSelection(s.length());
    }
}
