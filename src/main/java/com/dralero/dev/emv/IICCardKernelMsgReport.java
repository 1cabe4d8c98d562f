package com.dralero.dev.emv;

import android.os.IInterface;

/** Callback the app hands to the EMV service's kernel steps (AIDL {@code com.dralero.dev.emv.IICCardKernelMsgReport}). */
public interface IICCardKernelMsgReport extends IInterface {
}
