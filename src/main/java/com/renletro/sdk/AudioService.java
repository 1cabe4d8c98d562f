package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS audio module. */
public interface AudioService {
}
