package com.pax.api;

/** Device manager of the contactless card (PICC), tracked open or closed by {@code RpcClient.setDeviceState}. */
public class PiccManager {
}
