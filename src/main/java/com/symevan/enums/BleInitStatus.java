package com.symevan.enums;

/** Result of {@code BleHandler.init()}. */
public enum BleInitStatus {
    UNSUPPORTED, INITFAIL, SUCCESS
}
