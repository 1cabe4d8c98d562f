package com.pax.api;

/** Device manager of the printer, tracked open or closed by {@code RpcClient.setDeviceState}. */
public class PrinterManager {
}
