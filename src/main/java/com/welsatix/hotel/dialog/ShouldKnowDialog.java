/*
 * Shows the fixed check-in rules in a CommonDialog; the OnClickEvent passed in gets true for the
 * acknowledge button and false for cancel.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;

/**
 * 应知应会：登记旅客住宿须遵守的规定，确认后回调 onClick(true)
 */
public class ShouldKnowDialog extends CommonDialog {

    public ShouldKnowDialog(Context context, OnClickEvent onClickEvent) {
        super(context, onClickEvent);
        setTitle("应知应会");
        setContent("1. 旅客入住须出示有效身份证件，逐人登记，人证核验一致后方可入住；\n"
                + "2. 不得为无有效证件或人证不符的人员办理入住；\n"
                + "3. 经营者须先完成实名认证，方可办理入住和预订。");
        setDefine("我已知晓");
    }
}
