package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS id card module. */
public interface IdCardService {
}
