package com.welsatix.hotel.pcheck.event;

/**
 * 余额或用户信息已变化，需要重新获取
 */
public class UpdateUserInfo {
}
