package com.dralero.dev.emv;

import android.os.IInterface;

/** Callback the app hands to the EMV service's application commands (AIDL {@code com.dralero.dev.emv.IICCardAppMsgReport}). */
public interface IICCardAppMsgReport extends IInterface {
}
