package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS device info module. */
public interface DeviceInfoService {
}
