/*
 * Declares SDK setup through init, plus getters for the extended service, card reader and version
 * string.
 */
package com.renletro.sdk;

import android.content.Context;

import com.renletro.exception.SdkException;

//初始化服务
public interface SdkService {
    public void init(Context context, SdkListener sdkListener);
    ExtendedService getService() throws SdkException;
    BankCardReader getDeviceInfo() throws SdkException;
    String getVersion() throws SdkException;

}
