package com.newland.mtypex.command;

import com.newland.mtypex.response.Response;

/**
 * A command whose answer carries nothing but success
 */
public abstract class BasicCommand extends Command<Response> {
	protected BasicCommand(int code, Object... params) {
		super(code, params);
	}

	@Override
	public Response toResult(Response r) {
		return r.check();
	}
}
