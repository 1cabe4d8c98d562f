/*
 * Builds the icon-free menu-load command, sending only the timeout in whole seconds and the
 * encoded menu under code 0x1A12.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * 装载菜单（无图标），之后由 {@link LaunchMenuCommand} 运行
 */
public class LoadMenuWithTimeoutCommand extends Command<LoadMenuWithTimeoutCommand.LoadMenuWithTimeoutResult> {
	public LoadMenuWithTimeoutCommand(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
		super(0x1A12, (int) timeUnit.toSeconds(timeout), menuRoot.encode());
	}

	@Override
	public LoadMenuWithTimeoutResult toResult(Response r) {
		return new LoadMenuWithTimeoutResult(r);
	}

	/**
	 * Extending LoadMenuResult2 lets callers read either load command's outcome through the same
	 * inherited getLoadMenuResult.
	 */
	public static class LoadMenuWithTimeoutResult extends LoadMenuCommand.LoadMenuResult2 {
		LoadMenuWithTimeoutResult(Response r) {
			super(r);
		}
	}
}
