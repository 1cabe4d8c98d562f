/*
 * Sends an encoded menu for the device to show, keeps the MenuRoot so the chosen item can be
 * looked up locally, and parses the answer into a selected index, a cancel or a failure.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 显示菜单并等待用户选择
 */
public class ShowMenuCommand extends Command<ShowMenuCommand.ShowMenuResult> {
	private final MenuRoot menuRoot;

	public ShowMenuCommand(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
		super(0x1A10, (int) timeUnit.toSeconds(timeout), menuRoot.encode());
		// Kept so that getMenuList returns the same list whose titles were encoded and sent, which
		// keeps the device's index aligned with the local items.
		this.menuRoot = menuRoot;
	}

	public List<Menu> getMenuList() {
		return menuRoot.getItems();
	}

	@Override
	public ShowMenuResult toResult(Response r) {
		return new ShowMenuResult(r);
	}

	/** 应答码：00 已选择，06 用户取消，其他失败 */
	public static class ShowMenuResult extends Response {
		private final int selectedIndex;

		ShowMenuResult(Response r) {
			super(r);
			// The index byte is read only on success, so a cancel or a failure leaves -1.
			selectedIndex = isSuccess() ? u8() : -1;
		}

		public boolean isCancelled() {
			return "06".equals(getAnswerCode());
		}

		public boolean isFailed() {
			// Any answer code that is neither success nor 06 counts as failed.
			return !isSuccess() && !isCancelled();
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}
	}
}
