/*
 * Builder collects a message and an outcome flag, create makes one Toast from them, and show and
 * cancel both act on that same Toast.
 */
package com.welsatix.hotel.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 操作结果提示：成功的提示短暂显示，失败的提示显示得更久
 */
public class MMToast {
    private final Toast toast;

    private MMToast(Context context, String message, boolean success) {
        // Built once here, so later Builder changes do not reach an existing MMToast.
        toast = Toast.makeText(context, message, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults to false, so a Builder without setSuccess gives the long duration.
         */
        private boolean success;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public MMToast create() {
            // Each call makes a new Toast from the Builder's current values.
            return new MMToast(context, message, success);
        }
    }
}
