/*
 * Base confirmation dialog built on one shared layout. The constructor inflates dialog_common,
 * looks up its views and sends both buttons to onClick, which turns the click into a confirmed
 * flag for onButtonClick. Subclasses either set texts in their constructor or override
 * onButtonClick to change what a click does. The view fields are protected so subclasses can fill
 * the content, image and input views.
 */
package com.welsatix.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.hotel.R;

/**
 * 确认对话框：标题、"取消"和"确定"（setDefine 改文字）。点击后关闭，并以是否点了"确定"回调 OnClickEvent。
 * 其它对话框在它的布局上加内容、图片或输入框。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private final OnClickEvent onClickEvent;
    protected final TextView tvTitle;
    protected final TextView tvContent;
    protected final ImageView ivImage;
    protected final EditText etInput;
    protected final TextView tvCancel;
    protected final TextView tvDefine;

    public interface OnClickEvent {
        void onClick(boolean confirmed);
    }

    public CommonDialog(Context context, OnClickEvent onClickEvent) {
        super(context);
        this.onClickEvent = onClickEvent;
        // requestWindowFeature must run before setContentView, otherwise the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        ivImage = findViewById(R.id.iv_image);
        etInput = findViewById(R.id.et_input);
        tvCancel = findViewById(R.id.tv_cancel);
        tvDefine = findViewById(R.id.tv_define);
        tvCancel.setOnClickListener(this);
        tvDefine.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setDefine(String define) {
        tvDefine.setText(define);
    }

    public void setContent(String content) {
        tvContent.setText(content);
        // The content view is made visible only when text is set, so a dialog without content
        // keeps the visibility given in the layout.
        tvContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any click source other than tvDefine, which here can only be tvCancel, counts as not
        // confirmed.
        onButtonClick(v == tvDefine);
    }

    /** 按钮被点击：默认关闭对话框并回调 */
    protected void onButtonClick(boolean confirmed) {
        dismiss();
        // onClickEvent may be null, as in CallDialog and OrderDeleterDialog; then a click only
        // closes the dialog.
        if (onClickEvent != null) {
            onClickEvent.onClick(confirmed);
        }
    }
}
