/*
 * Outcome of a menu load, set from the success flag of the device's answer.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 菜单装载结果
 */
public enum LoadMenuResult {
	SUCCESS, FAILED
}
