/*
 * Handles an expired login. The broadcast path and direct callers both go through onTokenFailed,
 * which opens LoginExpireDialogActivity at most once for each token value. The static expiredToken
 * is shared by all calls, so several failing requests that hold the same token open only one
 * dialog.
 */
package com.welsatix.hotel.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatix.hotel.activity.LoginExpireDialogActivity;
import com.welsatix.hotel.utils.UserUtils;

/**
 * 登录失效（应答 code 401，或广播 "token_failed"）：弹出"登录已失效"框，由它清除登录状态并回到登录页
 */
public class TokenFailedReceiver extends BroadcastReceiver {

    public static final String ACTION = "token_failed";

    /** 已为其弹框的 token，同一次登录只弹一次 */
    private static String expiredToken;

    @Override
    public void onReceive(Context context, Intent intent) {
        onTokenFailed(context);
    }

    /**
     * 当前有登录 token 且尚未为它弹框时，打开 LoginExpireDialogActivity
     */
    public static void onTokenFailed(Context context) {
        String token = UserUtils.getUserToken();
        // A token equal to expiredToken has already been handled; a new login brings a different
        // token, which can open the dialog again.
        if (token == null || token.isEmpty() || token.equals(expiredToken)) {
            return;
        }
        expiredToken = token;
        Intent intent = new Intent(context, LoginExpireDialogActivity.class);
        // Starting an activity from a non-Activity context, such as the one a receiver gets, needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
