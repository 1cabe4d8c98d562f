/*
 * Builds the device command that loads a menu with icons, sending the timeout, the encoded menu
 * text, the icon width and two icon images, and reduces the device's answer to SUCCESS or FAILED.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * 装载菜单（带图标），之后由 {@link LaunchMenuCommand} 运行
 */
public class LoadMenuCommand extends Command<LoadMenuCommand.LoadMenuResult2> {
	public LoadMenuCommand(MenuRoot menuRoot, int iconWidth, byte[] selectedIcon, byte[] reversalMenuIcon,
			long timeout, TimeUnit timeUnit) {
		// The timeout is sent as whole seconds, and toSeconds truncates, so 1500 ms becomes 1 and
		// 500 ms becomes 0.
		super(0x1A11, (int) timeUnit.toSeconds(timeout), menuRoot.encode(), iconWidth, selectedIcon,
				reversalMenuIcon);
	}

	@Override
	public LoadMenuResult2 toResult(Response r) {
		return new LoadMenuResult2(r);
	}

	public static class LoadMenuResult2 extends Response {
		LoadMenuResult2(Response r) {
			super(r);
		}

		public LoadMenuResult getLoadMenuResult() {
			return isSuccess() ? LoadMenuResult.SUCCESS : LoadMenuResult.FAILED;
		}
	}
}
