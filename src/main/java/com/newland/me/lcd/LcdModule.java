/*
 * Implements the LCD interface by turning each display call into a device command and running it
 * through the inherited execute or executeWithTimeout helpers. Void operations only send their
 * command, while getters take one field from the typed result the command returns. Only the two
 * interactive menu calls use executeWithTimeout, allowing three seconds beyond the timeout given
 * to the device, and they turn the device's exit codes into a null return or a DeviceRTException.
 * All state lives in the device service passed to the superclass, so the methods can be called in
 * any order.
 */
package com.newland.me.lcd;

import com.newland.me.command.lcd.BackgroundLightCommand;
import com.newland.me.command.lcd.ClearScreenCommand;
import com.newland.me.command.lcd.DrawBitmapCommand;
import com.newland.me.command.lcd.DrawLineCommand;
import com.newland.me.command.lcd.DrawRectangleCommand;
import com.newland.me.command.lcd.DrawTextCommand;
import com.newland.me.command.lcd.DrawTextWithinTimeCommand;
import com.newland.me.command.lcd.FlushCommand;
import com.newland.me.command.lcd.GetCursorPositionCommand;
import com.newland.me.command.lcd.GetCursorPositionCommand.GetCursorPositionResult;
import com.newland.me.command.lcd.GetFontSizeCommand;
import com.newland.me.command.lcd.GetFontSizeCommand.GetFontSizeResult;
import com.newland.me.command.lcd.GetLcdClassCommand;
import com.newland.me.command.lcd.GetLcdClassCommand.GetLcdClassResult;
import com.newland.me.command.lcd.LaunchMenuCommand;
import com.newland.me.command.lcd.LaunchMenuCommand.LaunchMenuResult;
import com.newland.me.command.lcd.LoadMenuWithTimeoutCommand;
import com.newland.me.command.lcd.LoadMenuWithTimeoutCommand.LoadMenuWithTimeoutResult;
import com.newland.me.command.lcd.LoadMenuCommand;
import com.newland.me.command.lcd.LoadMenuCommand.LoadMenuResult2;
import com.newland.me.command.lcd.SetCursorPositionCommand;
import com.newland.me.command.lcd.SetDisplayTypeCommand;
import com.newland.me.command.lcd.SetFlushTypeCommand;
import com.newland.me.command.lcd.SetWordsColorCommand;
import com.newland.me.command.lcd.ShowMenuCommand;
import com.newland.me.command.lcd.ShowMenuCommand.ShowMenuResult;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtype.module.common.lcd.Picture;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.DeviceService;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.AbstractDeviceModule;

import java.util.concurrent.TimeUnit;

/**
 * lcd模块。 详见：{@link LCD}
 * </p>
 * 
 * 
 */
public class LcdModule extends AbstractDeviceModule implements LCD {

	public LcdModule(DeviceService deviceService) {
		super(deviceService);
	}

	@Override
	public void clearScreen() {
		execute(new ClearScreenCommand());
	}

	@Override
	public void disableBackgroundLight() {
		execute(new BackgroundLightCommand(false));
	}

	/**
	 * Chooses the draw command from the runtime subtype of the picture. Bitmaps, lines and
	 * rectangles each have their own command class.
	 */
	@Override
	public void draw(Picture pic) {
		BasicCommand dCmd;
		if (pic instanceof PicBitmap) {
			dCmd = new DrawBitmapCommand((PicBitmap) pic);
		} else if (pic instanceof PicLine) {
			dCmd = new DrawLineCommand((PicLine) pic);
		} else if (pic instanceof PicRectangle) {
			dCmd = new DrawRectangleCommand((PicRectangle) pic);
		} else {
			// Any other Picture subtype, and a null picture, falls through here, so nothing is
			// sent and no error is raised.
			return;
		}
		execute(dCmd);
	}

	@Override
	public void draw(String text) {
		execute(new DrawTextCommand(text));
	}

	@Override
	public void drawWithinTime(String text, int time) {
		execute(new DrawTextWithinTimeCommand(text, time));
	}

	@Override
	public void enableBackgroundLight() {
		execute(new BackgroundLightCommand(true));
	}

	@Override
	public void flush() {
		execute(new FlushCommand());
	}

	@Override
	public Point getCursorPosition() {
		GetCursorPositionResult result = execute(new GetCursorPositionCommand());
		return result.getPosition();
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public FontSize getFontSize() {
		GetFontSizeResult aresPacketResult = execute(new GetFontSizeCommand());
		return aresPacketResult.getFontSize();
	}

	@Override
	public LCDClass getLCDClass() {
		GetLcdClassResult result = execute(new GetLcdClassCommand());
		return result.getLcdClass();
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_LCD;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public String launchMenu(long timeout, TimeUnit timeUnit) {
		// The host waits three seconds longer than the device-side timeout so the device can
		// report its own timeout first. For example, 30 seconds gives a 33-second wait. toSeconds
		// truncates, so 1500 ms gives 1 + 3 = 4.
		int timeoutSec = (int) timeUnit.toSeconds(timeout) + 3;
		LaunchMenuResult result = executeWithTimeout(new LaunchMenuCommand(timeout, timeUnit), timeoutSec, TimeUnit.SECONDS);
		// A user exit is the only outcome that returns null without an exception. The no-menu, MAC
		// error and timeout outcomes below each throw code -103 with the device result code.
		if (result.isUserExit()) {
			// if users log out menu, return null.
			return null;
		}
		if (result.isNoMenu()) {
			throw new DeviceRTException(-103, "launchMenu failed " + " due to no menu"
					+ ", resultCode = " + result.getResultCode());
		}
		if (result.isMacError()) {
			throw new DeviceRTException(-103, "launchMenu failed " + " due to mac error"
					+ ", resultCode = " + result.getResultCode());
		}
		if (result.isTimeout()) {
			throw new DeviceRTException(-103, "launchMenu failed " + " due to time out"
					+ ", resultCode = " + result.getResultCode());
		}

		// Reached only when none of the four status checks matched.
		return result.getSelection();
	}

	@Override
	public LoadMenuResult loadMenu(MenuRoot menuRoot, int iconWidth, byte[] selectedIcon, byte[] reversalMenuIcon,
			long timeout, TimeUnit timeUnit) {
		// The icon width, selected icon and reversal icon are all passed to the device with the
		// menu tree. Unlike launchMenu, this uses the default execute timeout rather than one
		// derived from the timeout argument.
		LoadMenuCommand loadMenuCommand = new LoadMenuCommand(menuRoot, iconWidth, selectedIcon, reversalMenuIcon, timeout,
				timeUnit);
		LoadMenuResult2 result = execute(loadMenuCommand);
		return result.getLoadMenuResult();
	}
	
	

	/**
	 * Same as the icon overload, but sends only the menu tree and timeout through a separate
	 * command type.
	 */
	@Override
	public LoadMenuResult loadMenu(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
		LoadMenuWithTimeoutCommand loadMenuWithTimeoutCommand = new LoadMenuWithTimeoutCommand(menuRoot, timeout, timeUnit);
		LoadMenuWithTimeoutResult result = execute(loadMenuWithTimeoutCommand);
		return result.getLoadMenuResult();
	}

	@Override
	public void setCursorPosition(Point pos) {
		execute(new SetCursorPositionCommand(pos));
	}

	@Override
	public void setDisplayType(DispType type) {
		execute(new SetDisplayTypeCommand(type));
	}

	@Override
	public void setFlushType(FlushType type) {
		execute(new SetFlushTypeCommand(type));
	}

	/**
	 * The three color setters share SetWordsColorCommand and differ only in the selector byte: 0
	 * here, 1 for reversal words and 2 for reversal background.
	 */
	@Override
	public void setNormalWordsColor(Color color) {
		execute(new SetWordsColorCommand(color, (byte) 0));
	}

	@Override
	public void setReversalBackgroundColor(Color color) {
		execute(new SetWordsColorCommand(color, (byte) 2));
	}

	@Override
	public void setReversalWordsColor(Color color) {
		execute(new SetWordsColorCommand(color, (byte) 1));
	}

	@Override
	public Menu showMenu(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
		// Same three-second margin as launchMenu. For example, 10 seconds gives a 13-second wait.
		int timeoutSec = (int) timeUnit.toSeconds(timeout) + 3;
		ShowMenuCommand cmd = new ShowMenuCommand(menuRoot, timeout, timeUnit);
		ShowMenuResult result = executeWithTimeout(cmd, timeoutSec, TimeUnit.SECONDS);
		// Both cancel and failure give null, so callers cannot tell them apart from the return
		// value.
		if (result.isCancelled() || result.isFailed()) {
			return null;
		}
		// The device returns only an index, which is mapped back to a Menu through the list the
		// command built from the menu tree. The index must therefore fall within that list.
		return cmd.getMenuList().get(result.getSelectedIndex());
	}
}
