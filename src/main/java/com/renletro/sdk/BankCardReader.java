package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS bank card reader module. */
public interface BankCardReader {
}
