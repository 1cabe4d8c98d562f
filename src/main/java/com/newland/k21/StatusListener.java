package com.newland.k21;

/**
 * Told when the maximum wait time set with {@link K21Device#setTimeout} ran out on the K21
 */
public interface StatusListener {
	/**
	 * No argument says which wait ran out; the listener must track that itself.
	 */
	void onTimeout();
}
