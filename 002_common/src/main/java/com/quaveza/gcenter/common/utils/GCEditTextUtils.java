package com.quaveza.gcenter.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input helpers of the SDK's forms.
 */
public class GCEditTextUtils {

    /**
     * Blanks (spaces, tabs, line breaks) cannot be typed or pasted into the field; the field's
     * other filters stay.
     */
    public static void setNoBlankFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter noBlank = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                boolean hasBlank = false;
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        hasBlank = true;
                        break;
                    }
                }
                if (!hasBlank) {
                    // null keeps the typed text as it is, spans included. Only input containing
                    // blanks is rebuilt.
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!Character.isWhitespace(c)) {
                        sb.append(c);
                    }
                }
                // This is returned as a plain String, which drops the source's spans. Example:
                // pasting "ab c" inserts "abc".
                return sb.toString();
            }
        };
        InputFilter[] old = editText.getFilters();
        // The filter is appended after the existing ones (such as a length limit), which run first
        // on the unfiltered text. Each call adds one more filter.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = noBlank;
        editText.setFilters(filters);
    }

    public static void showSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the keyboard of whatever view of the activity holds the focus.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token is used instead.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
