/*
 * Reuses the common dialog as a one-button notice with a fixed title, the cancel button hidden and
 * the caller's click callback passed through.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;
import android.view.View;

/**
 * 提示对话框：一段提示内容和一个"确定"按钮
 */
public class TipDialog extends CommonDialog {

    public TipDialog(Context context, OnClickEvent onClickEvent) {
        super(context, onClickEvent);
        setTitle("温馨提示");
        tvCancel.setVisibility(View.GONE);
    }
}
