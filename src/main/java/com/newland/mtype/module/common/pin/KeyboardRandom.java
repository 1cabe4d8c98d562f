/*
 * Holds a random keyboard layout array, which LoadRandomKeyboardCommand sends unchanged.
 */
package com.newland.mtype.module.common.pin;

/**
 * 随机键盘：第 i 个按键位置上显示的数字
 */
public class KeyboardRandom {
	private final byte[] layout;

	public KeyboardRandom(byte[] layout) {
		this.layout = layout;
	}

	public byte[] getLayout() {
		return layout;
	}
}
