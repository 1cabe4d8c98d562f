/*
 * Shows short messages as plain toasts, as a centred icon above text, or for a chosen time by
 * cancelling a long toast after a delay on the main thread.
 */
package com.welsatix.hotel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

    /**
     * 带图标的提示；image 为图片资源 id、Drawable 或 Bitmap，为空时只显示文字
     */
    public static void toastImage(Context context, Object image, String message) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding the calling screen.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        if (image != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            // Any other image type still switches to the custom layout, with an empty icon above
            // the text.
            if (image instanceof Integer) {
                icon.setImageResource((Integer) image);
            } else if (image instanceof Drawable) {
                icon.setImageDrawable((Drawable) image);
            } else if (image instanceof Bitmap) {
                icon.setImageBitmap((Bitmap) image);
            }
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(icon);
            layout.addView(text);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * 显示 duration 毫秒的提示
     */
    public static void show(Context context, String message, int duration) {
        // The toast cannot outlast LENGTH_LONG, so duration can only shorten it; 1500 cancels it
        // after 1.5 seconds.
        final Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
        // The cancel runs on the main thread whichever thread scheduled it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
