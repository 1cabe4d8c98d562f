package com.symevan.ble;

import com.symevan.enums.CardDetected;

/** Receives the events of a {@link BleHandler}. */
public interface BleListener {

    void onCardDetected(CardDetected status);

    void onFinishedDiscovery();

    void onDisconnect();

    void onConnected();

    void onParseData(String data);

    void onPinPad(PinPadEvent event);
}
