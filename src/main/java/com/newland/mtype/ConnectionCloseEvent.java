package com.newland.mtype;

/**
 * 设备连接关闭事件
 */
public class ConnectionCloseEvent {
}
