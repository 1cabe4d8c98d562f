package com.newland.mtypex;

import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * Runs commands on the device
 */
public interface DeviceService {
	/**
	 * @param continued receives the intermediate answers (may be null)
	 * @return the final answer
	 */
	<T extends Response> T call(Command<T> cmd, long timeout, TimeUnit unit, ResultListener<T> continued);

	interface ResultListener<T> {
		void onResult(T result);
	}
}
