/*
 * Shows a modal progress dialog with a one-line message, built from a fixed layout.
 */
package com.welsatix.hotel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.welsatix.hotel.R;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
        // The title feature must be dropped before the content is set, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_hud);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The constructor has already set the layout, so the message view can be looked up right
        // after.
        ProgressHUD dialog = new ProgressHUD(context);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
