package me.jessyan.autosize;

import android.app.Activity;

/**
 * Stand-in for AndroidAutoSize's listener (not served by any registry).
 */
public interface onAdaptListener {

    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
