package com.renletro.sdk;

/** Key under which {@code WeiposSdk.getModule} finds the WangPOS card module. */
public interface CardService {
}
