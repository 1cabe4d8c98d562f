/*
 * Contract for the LCD module: clearing the screen, the backlight, drawing text and shapes, the
 * cursor, refresh and color settings, and three menu flows.
 */
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;

import java.util.concurrent.TimeUnit;

/**
 * 液晶屏模块
 */
public interface LCD extends Module {
	void clearScreen();

	void disableBackgroundLight();

	void enableBackgroundLight();

	void draw(Picture pic);

	void draw(String text);

	/** 显示文字 time 秒后恢复 */
	void drawWithinTime(String text, int time);

	void flush();

	Point getCursorPosition();

	void setCursorPosition(Point pos);

	FontSize getFontSize();

	LCDClass getLCDClass();

	void setDisplayType(DispType type);

	void setFlushType(FlushType type);

	void setNormalWordsColor(Color color);

	void setReversalWordsColor(Color color);

	void setReversalBackgroundColor(Color color);

	/** 运行已装载的菜单，返回所选项；用户退出返回 null */
	String launchMenu(long timeout, TimeUnit timeUnit);

	/**
	 * Either loadMenu overload installs the menu that launchMenu later runs, so a load has to come
	 * before the launch; this overload also sends an icon width and two icon images.
	 */
	LoadMenuResult loadMenu(MenuRoot menuRoot, int iconWidth, byte[] selectedIcon, byte[] reversalMenuIcon,
			long timeout, TimeUnit timeUnit);

	/**
	 * This overload loads the menu without icons, sending only the menu and the timeout.
	 */
	LoadMenuResult loadMenu(MenuRoot menuRoot, long timeout, TimeUnit timeUnit);

	/** 显示菜单并等待选择；取消或失败返回 null */
	Menu showMenu(MenuRoot menuRoot, long timeout, TimeUnit timeUnit);
}
