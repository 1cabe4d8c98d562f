package com.welsatix.hotel.pcheck.event;

/**
 * 剩余核查次数已更新
 */
public class UpdateNum {
}
