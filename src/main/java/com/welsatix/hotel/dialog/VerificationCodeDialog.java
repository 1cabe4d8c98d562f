/*
 * Shows a Base64 image code in the common dialog with an input box, and hands the trimmed typed
 * text to the listener only when the user confirms.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welsatix.hotel.lisenter.IGetVerificationLisener;
import com.welsatix.hotel.utils.Base64Util;

/**
 * 图形验证码：显示服务器返回的验证码图片（Base64），输入后交给 IGetVerificationLisener
 */
public class VerificationCodeDialog extends CommonDialog {
    private final IGetVerificationLisener lisener;

    public VerificationCodeDialog(Context context, IGetVerificationLisener lisener) {
        // The parent is given no click callback, so this class reacts to the buttons through its
        // onButtonClick override.
        super(context, null);
        this.lisener = lisener;
        setTitle("请输入图形验证码");
        etInput.setVisibility(View.VISIBLE);
        ivImage.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes imageData through Base64Util into a bitmap; calling it again replaces the image
     * shown.
     */
    public void showVerificationCode(String imageData) {
        ivImage.setImageBitmap(Base64Util.convertStringToB64(imageData));
    }

    @Override
    protected void onButtonClick(boolean confirmed) {
        String text = etInput.getText().toString().trim();
        // Confirming with blank input keeps the dialog open and shows a toast; cancelling
        // dismisses without calling the listener.
        if (confirmed && TextUtils.isEmpty(text)) {
            Toast.makeText(getContext(), "请输入图形验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        if (confirmed) {
            lisener.getVerificationCode(text);
        }
    }
}
