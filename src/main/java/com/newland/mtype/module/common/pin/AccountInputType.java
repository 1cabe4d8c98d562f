/*
 * Account-usage choice passed as an argument to the PIN input commands.
 */
package com.newland.mtype.module.common.pin;

/**
 * 密码输入是否使用主账号
 */
public enum AccountInputType {
	USE_ACCOUNT, UNUSE_ACCOUNT
}
