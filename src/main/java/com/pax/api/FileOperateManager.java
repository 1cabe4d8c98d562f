package com.pax.api;

/** Device manager of the file operation, tracked open or closed by {@code RpcClient.setDeviceState}. */
public class FileOperateManager {
}
