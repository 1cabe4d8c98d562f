/*
 * Colors for LCD text and background, passed to SetWordsColorCommand.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 文字/背景颜色
 */
public enum Color {
	BLACK, WHITE, RED, GREEN, BLUE
}
