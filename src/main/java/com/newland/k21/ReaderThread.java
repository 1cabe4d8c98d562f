package com.newland.k21;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads what the K21 sends: answer frames (STX … ETX XOR) become the device's pending response, single status bytes
 * its state (A4 prepared, A5 busy, A6 busy in a transaction); A8 says the wait time set by A0 ran out.
 */
class ReaderThread extends Thread {
	private final K21Device device;
	private volatile boolean running;

	ReaderThread(K21Device device) {
		super("K21Reader");
		setDaemon(true);
		this.device = device;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		byte[] one = new byte[1];
		while (running) {
			try {
				device.channel.readWithTimeout(one, 100, TimeUnit.MILLISECONDS);
				if (one[0] == K21Device.STX_FRAME[0]) {
					deliver(readFrame());
				} else if (one[0] == Protocol.CMD_A4[0]) {
					device.state = DeviceState.PREPARED;
				} else if (one[0] == Protocol.CMD_A5[0]) {
					device.state = DeviceState.BUSY;
				} else if (one[0] == Protocol.CMD_A6[0]) {
					device.state = DeviceState.BUSY_IN_TRANSACTION;
				} else if (one[0] == Protocol.CMD_A8[0]) {
					device.commandSent = false;
					if (device.callback != null) {
						device.callback.onTimeout();
					}
				}
			} catch (TimeoutException e) {
				// nothing arrived
			} catch (IOException | RuntimeException e) {
				// the channel was closed under the read
				if (running) {
					device.state = DeviceState.CONNECT_FAILED;
				}
				return;
			}
		}
	}

	private Response2 readFrame() throws IOException, TimeoutException {
		byte[] len = new byte[2];
		device.channel.readWithTimeout(len, 1, TimeUnit.SECONDS);
		int n = (len[0] & 0xff) << 8 | (len[1] & 0xff);
		byte[] frame = new byte[n + 5];
		frame[0] = K21Device.STX_FRAME[0];
		frame[1] = len[0];
		frame[2] = len[1];
		byte[] rest = new byte[n + 2];
		device.channel.readWithTimeout(rest, 1, TimeUnit.SECONDS);
		System.arraycopy(rest, 0, frame, 3, rest.length);
		byte[] payload = Arrays.copyOfRange(frame, 3, 3 + n);
		if (n < 5 || frame[n + 3] != K21Device.ETX_FRAME[0] || Protocol.computeChecksum(frame) != frame[n + 4]
				|| payload[2] != 0x2f) {
			return new Response2(device.state, ResultCode2.PACKAGE_ERROR, payload, new Throwable("Bad frame from K21"));
		}
		// payload: command (2), '/', answer code (2), data; answer code "08" announces more answers
		boolean more = payload[2 + K21Device.FRAME_47_LENGTH] == K21Device.TRAILER_BYTES[0]
				&& payload[3 + K21Device.FRAME_47_LENGTH] == K21Device.TRAILER_BYTES[1];
		return new Response2(DeviceState.PREPARED, more ? ResultCode2.CONTINUE : ResultCode2.SUCCESS, payload, null);
	}

	private void deliver(Response2 response) {
		// let the waiting command take the previous answer first
		for (int i = 0; i < 500 && running && device.pendingResponse != null; i++) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
		device.pendingResponse = response;
		device.state = response.getState();
	}
}
