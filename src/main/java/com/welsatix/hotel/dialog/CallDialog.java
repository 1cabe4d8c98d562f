/*
 * Reuses the CommonDialog layout to show a fixed phone number and, on confirm, open the dialer
 * with it.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 客服电话：显示号码，"呼叫"打开拨号界面
 */
public class CallDialog extends CommonDialog {
    private static final String SERVICE_TEL = "01000000000";

    public CallDialog(Context context) {
        super(context, null);
        setTitle("客服电话");
        setContent(SERVICE_TEL);
        setDefine("呼叫");
    }

    @Override
    protected void onButtonClick(boolean confirmed) {
        // Either button closes the dialog; no OnClickEvent is used, since null was passed.
        dismiss();
        if (confirmed) {
            // ACTION_DIAL only puts the number into the dialer, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_TEL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
