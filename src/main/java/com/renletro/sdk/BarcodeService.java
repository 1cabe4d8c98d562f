package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS barcode module. */
public interface BarcodeService {
}
