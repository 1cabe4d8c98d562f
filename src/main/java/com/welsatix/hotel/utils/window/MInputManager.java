/*
 * Closes the soft keyboard; the view only supplies its window token, so it should be attached to
 * the window that shows the keyboard.
 */
package com.welsatix.hotel.utils.window;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class MInputManager {

    public static void hideInputMethod(Activity activity, View view) {
        // Null arguments make this a silent no-op.
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
