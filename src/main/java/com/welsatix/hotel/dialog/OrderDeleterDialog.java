/*
 * Delete-order confirmation that replaces CommonDialog's dismiss-then-callback with a
 * CustomerListener that receives the dialog itself.
 */
package com.welsatix.hotel.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 删除订单前的确认：两个按钮都交给 CustomerListener，由它决定何时关闭对话框
 */
public class OrderDeleterDialog extends CommonDialog {
    private CustomerListener customerListener;

    public interface CustomerListener {
        void onConfirmClick(Dialog dialog);

        void onCancleClick(Dialog dialog);
    }

    public OrderDeleterDialog(Context context) {
        super(context, null);
        setTitle("确认删除该订单吗？");
        setDefine("删除");
    }

    public void setCustomerListener(CustomerListener customerListener) {
        this.customerListener = customerListener;
    }

    @Override
    protected void onButtonClick(boolean confirmed) {
        // Without a listener either button just closes the dialog. With one, nothing is dismissed
        // here, so the listener must call dismiss on the dialog it is given, or the dialog stays
        // open.
        if (customerListener == null) {
            dismiss();
        } else if (confirmed) {
            customerListener.onConfirmClick(this);
        } else {
            customerListener.onCancleClick(this);
        }
    }
}
