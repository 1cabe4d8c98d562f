/*
 * A single menu entry whose toString returns its title, so the entry prints as its label.
 */
package com.newland.mtype.module.common.lcd.menu;

/**
 * 菜单项
 */
public class Menu {
	private final String title;

	public Menu(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
