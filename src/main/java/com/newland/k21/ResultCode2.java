package com.newland.k21;

/**
 * Outcome of one K21 command: SUCCESS a final answer frame, CONTINUE an intermediate one
 */
public enum ResultCode2 {
	SUCCESS, CONTINUE, FAILED, USER_CANCEL, PACKAGE_ERROR
}
