package com.renletro.sdk;

/** Common type of the WangPOS SDK services. */
public interface BaseService {
}
