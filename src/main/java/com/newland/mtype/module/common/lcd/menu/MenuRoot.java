/*
 * A titled menu whose items are turned into the newline-separated text that the menu commands
 * send.
 */
package com.newland.mtype.module.common.lcd.menu;

import java.util.Arrays;
import java.util.List;

/**
 * 菜单：标题与各菜单项
 */
public class MenuRoot {
	private final String title;
	private final List<Menu> items;

	public MenuRoot(String title, Menu... items) {
		this.title = title;
		// Arrays.asList gives a fixed-size list backed by the varargs array, so items cannot be
		// added or removed.
		this.items = Arrays.asList(items);
	}

	public List<Menu> getItems() {
		return items;
	}

	/** 下发给设备的形式：标题与各项标题，每行一个 */
	public String encode() {
		// For title Pay with items Card and Cash this yields Pay\nCard\nCash; with no items the
		// result is just the title.
		StringBuilder b = new StringBuilder(title);
		for (Menu m : items) {
			b.append('\n').append(m.getTitle());
		}
		return b.toString();
	}
}
