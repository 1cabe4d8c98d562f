package com.newland.k21;

/**
 * Receives the intermediate (CONTINUE) answers of a command
 */
public interface CommandCallback {
	/**
	 * May be called several times for one command, once per CONTINUE answer.
	 */
	void onResponse(Response2 response);
}
