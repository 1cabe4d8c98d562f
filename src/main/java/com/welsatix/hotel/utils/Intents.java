/*
 * Starts a screen for a given class with optional extras through one shared stateless instance.
 */
package com.welsatix.hotel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class Intents {

    private static final Intents INTENTS = new Intents();

    public static Intents getIntents() {
        return INTENTS;
    }

    /**
     * 打开 cls 页面，bundle 为其参数（可为空）
     */
    public void Intent(Context context, Class<?> cls, Bundle bundle) {
        android.content.Intent intent = new android.content.Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A non-activity context has no task for the new screen to join, so it is started in a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
