/*
 * Command 0x1A09 takes no arguments; its result runs check() and then reads two values into a
 * Point.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 读取光标位置
 */
public class GetCursorPositionCommand extends Command<GetCursorPositionCommand.GetCursorPositionResult> {
	public GetCursorPositionCommand() {
		super(0x1A09);
	}

	@Override
	public GetCursorPositionResult toResult(Response r) {
		return new GetCursorPositionResult(r);
	}

	public static class GetCursorPositionResult extends Response {
		private final Point position;

		GetCursorPositionResult(Response r) {
			super(r.check());
			// Java evaluates arguments left to right, so the first value read becomes Point's
			// first argument.
			position = new Point(i32(), i32());
		}

		public Point getPosition() {
			return position;
		}
	}
}
