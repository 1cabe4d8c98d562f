package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS rfid module. */
public interface RfidService {
}
