/*
 * Turns the one-button notice into a popup with a fixed title, text and close button, showing an
 * image the caller supplies through setImage.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 联系我们：微信公众号二维码
 */
public class WeChatDialog extends TipDialog {

    public WeChatDialog(Context context) {
        super(context, null);
        setTitle("关注微信公众号");
        setContent("微信扫一扫二维码，关注公众号联系我们");
        setDefine("关闭");
    }

    public void setImage(Drawable drawable) {
        ivImage.setImageDrawable(drawable);
        ivImage.setVisibility(View.VISIBLE);
    }
}
