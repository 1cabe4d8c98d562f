package com.symevan.enums;

/** Card events reported by the BLE reader. */
public enum CardDetected {
    SWIPED, INSERTED, REMOVED, MAGERR
}
