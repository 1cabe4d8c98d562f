package com.newland.mtype.module.common.pin;

/**
 * 输入密码期间需监控的外设
 */
public class PeripheralMonitor {
}
