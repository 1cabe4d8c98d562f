package com.welsatix.yun.idcard.nfc;

/**
 * 读身份证的进度与失败
 */
public interface CsiResultCallback {

    /** 读卡进度 progress（读完时为 IDCardActivity.READ_STEPS，此时 idCard 为所读的卡） */
    void success(ChinaIDCard idCard, int progress);

    void failed(int code, String msg);
}
