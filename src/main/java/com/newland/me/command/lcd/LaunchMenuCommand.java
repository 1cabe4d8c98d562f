/*
 * Runs a loaded menu for a time limit given in seconds; the result exposes the answer code and, on
 * success, the chosen entry.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * 运行已装载的菜单，等待用户选择
 */
public class LaunchMenuCommand extends Command<LaunchMenuCommand.LaunchMenuResult> {
	public LaunchMenuCommand(long timeout, TimeUnit timeUnit) {
		// toSeconds truncates, so 1500 ms becomes 1 second and anything under one second becomes
		// 0.
		super(0x1A13, (int) timeUnit.toSeconds(timeout));
	}

	@Override
	public LaunchMenuResult toResult(Response r) {
		return new LaunchMenuResult(r);
	}

	/** 应答码：00 已选择，01 未装载菜单，02 用户退出，03 MAC错，12 超时 */
	public static class LaunchMenuResult extends Response {
		private final String selection;

		LaunchMenuResult(Response r) {
			// Unlike the other LCD results, this one skips check(), so a failing answer code can
			// still be inspected.
			super(r);
			// The selection is read only on success; otherwise getSelection returns null.
			selection = isSuccess() ? str() : null;
		}

		public boolean isUserExit() {
			return "02".equals(getAnswerCode());
		}

		public boolean isNoMenu() {
			return "01".equals(getAnswerCode());
		}

		public boolean isMacError() {
			return "03".equals(getAnswerCode());
		}

		public boolean isTimeout() {
			return "12".equals(getAnswerCode());
		}

		public String getResultCode() {
			return getAnswerCode();
		}

		public String getSelection() {
			return selection;
		}
	}
}
