package com.newland.k21;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Byte link to the K21 secure processor
 */
public interface Channel {
	/** @return the K21 status: {@link Protocol#STATUS_OK} or an error status */
	int open(Context context) throws IOException;

	int read(byte[] buffer) throws IOException, TimeoutException;

	/** fills the whole buffer or throws {@link TimeoutException} */
	int readWithTimeout(byte[] buffer, long timeout, TimeUnit unit) throws IOException, TimeoutException;

	void clearBuffer() throws IOException;

	void write(byte[] buffer) throws IOException;

	void close();
}
