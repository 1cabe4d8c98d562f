/*
 * Shows a remote door password and its validity times as a three-line message in a TipDialog; each
 * setTextData call replaces the whole message.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;

/**
 * 远程开门密码：显示密码和它的有效期
 */
public class RemotePwdDialog extends TipDialog {

    public RemotePwdDialog(Context context) {
        super(context, null);
        setTitle("远程开门密码");
    }

    public void setTextData(String passwordCmd, String startTime, String endTime) {
        setContent("密码：" + passwordCmd + "\n生效时间：" + startTime + "\n失效时间：" + endTime);
    }
}
