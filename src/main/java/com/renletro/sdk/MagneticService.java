package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS magnetic module. */
public interface MagneticService {
}
