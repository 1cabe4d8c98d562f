package com.pax.api;

/** Device manager of the PIN entry device (PED), tracked open or closed by {@code RpcClient.setDeviceState}. */
public class m {
}
