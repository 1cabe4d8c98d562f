package com.newland.audio.decode;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import com.renletro.swiper.SwiperState;

/**
 * Shared state machine for one controller: SwiperController, StatusMonitor and the frame handlers
 * read and write these fields directly, so each flag below is also reset in
 * SwiperController.reset().
 */
final class ReaderState {
	/**
	 * set once the KSN frame has been handled
	 */
	boolean finished;

	/**
	 * KSN string
	 */
	String ksn;

	/**
	 * Key type variable
	 */
	int keyType;

	/**
	 * Error counter variable
	 */
	int errorCount;

	/**
	 * set once the handshake frame has been answered
	 */
	boolean responded;

	/**
	 * set when a new frame may be sent
	 */
	boolean ackReceived;

	/**
	 * flags to control the data packets being sent from the application
	 */
	int packetCount, packetIndex;

	/**
	 * toggle bit of the frame sequence
	 */
	boolean toggle;

	/**
	 * flags for retrying the data/command to reader
	 */
	boolean resendPending;
	int resendCount, totalSent;

	/**
	 * variable to store the temporary response from the controller
	 */
	private byte[] pendingResponse;
	int responseLength;

	/**
	 * application context
	 */
	private Context appContext;
	/**
	 * last reported error
	 */
	private ErrorType lastError;
	final SwiperController owner;

	/**
	 * constructor to create instance of State machine
	 * 
	 * @param controller
	 *            - swiper controller which handles the entire process
	 * @param context
	 *            - context of the UI app
	 */
	public ReaderState(SwiperController controller, Context context) {
		owner = controller;
		finished = false;
		ksn = "";
		keyType = 0;
		errorCount = 0;
		responded = false;
		ackReceived = false;
		packetCount = 0;
		packetIndex = 0;
		toggle = false;
		resendPending = false;
		resendCount = 0;
		totalSent = 0;
		pendingResponse = null;
		responseLength = 0;
		appContext = context;
	}

	/**
	 * schedule an action on the status monitor
	 * 
	 * @param status
	 *            - action to run
	 * @param ms
	 *            - schedule time for the monitor
	 */
	private void scheduleAction(int status, long ms) {
		// The monitor keeps a single action and deadline, so a new call replaces whatever was
		// scheduled before.
		owner.statusMonitor.schedule(status, ms);
	}

	/**
	 * read the KSN from a 0x3A or 0x3B frame
	 * 
	 * @param decryptedData
	 *            - frame received from the reader
	 */
	private void handleCardData(byte[] decryptedData) {
		System.out.println("上电成功！！！！！！！！！！！！！！");
		String ksn = "";
		if (decryptedData == null || decryptedData.length < 4) {
			return;
		}
		// Byte 3 is the first payload byte, the command, because buildFrame puts a 0xA5 header and
		// two length bytes in front of it.
		switch (decryptedData[3]) {
		case 0x3a:
			if (decryptedData.length >= 15) {
				int ver = decryptedData[4];
				// Only the low six bits of byte 4 give the key type, e.g. 0x41 gives 1.
				keyType = decryptedData[4] & 0x3f;
				// Eight bytes become sixteen hex digits; a Byte argument formats as its unsigned
				// value, so 0xAB prints "AB".
				ksn = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
						decryptedData[5], decryptedData[6], decryptedData[7],
						decryptedData[8], decryptedData[9], decryptedData[10],
						decryptedData[11], decryptedData[12]);
				System.out.println("Ver:" + ver + "\nksn:" + ksn);
				System.out.println("SDK:3.2.1_ME11");
			}
			break;
		case 0x3B:
			if (decryptedData.length >= 27) {
				ksn = String
						.format("%02X%02X%02X%02X%02X%02X%02X%02X",
								decryptedData[17], decryptedData[18],
								decryptedData[19], decryptedData[20],
								decryptedData[21], decryptedData[22],
								decryptedData[23], decryptedData[24]);
			}
			break;
		default:
			return;
		}
		// Reached for both KSN commands even when the frame is too short, which leaves the KSN
		// empty but still marks the session finished and open for sending.
		finished = true;
		ackReceived = true;
		this.ksn = ksn;
		owner.ksn = ksn;

		// Status 0 means the controller was reset meanwhile, so it must not move to recording.
		if (owner.statusCode == 0)
			return;
		this.notifyRecording();
	}

	/**
	 * report that the controller waits for the device
	 */
	public void notifyWaiting() {

		owner.deviceState = SwiperState.STATE_WAITING_FOR_DEVICE;
		if (owner.listener != null) {
			owner.listener.onWaitingForDevice();
		}

	}

	/**
	 * schedule the resend check of the last frame
	 * 
	 * @param ms
	 */
	public void notifyStatus(int ms) {
		scheduleAction(5, ms);
	}

	/**
	 * schedule a retry of the device detection
	 * 
	 * @param ms
	 *            - time in milliseconds until the retry
	 */
	public void scheduleTimeout(long ms) {

		scheduleAction(1, ms);
	}

	/**
	 * event listener for errors occurred in Listener
	 * 
	 * @param error - type of error which caused the failure 
	 */
	public void reportError(ErrorType error) {

		// Runs before the listener is called so the callback sees an idle controller. The passed
		// ErrorType is modified in place.
		owner.reset();
		if (error == null) {
			error = new ErrorType(-1, "unknown error");
		} else if (error.code != -3) {
			// Mapping: -3 is kept; every other code above -4 becomes -2; lower codes become -3 if
			// ErrorType.fromCode gives that exact message, otherwise -1.
			if (error.code > -4) {
				error.code = -2;
			} else if ("KSN/密钥尚未设置".equals(ErrorType
					.fromCode((byte) error.code).message)) {
				error.code = -3;
			} else {
				error.code = -1;
			}
		}
		lastError = error;
		if (owner.listener != null) {
			// owner.state is this same instance, since the controller creates it with itself as
			// owner.
			owner.listener.onError(owner.state.lastError.code,
					owner.state.lastError.message);
		}
		owner.state.lastError = null;
	}

	/**
	 * event listener for the performing action on the response received from
	 * the reader
	 * 
	 * @param result
	 *            - response from the reader
	 */
	public void onResponse(DecodeResult result) {

		// A failed decode is ignored for up to three calls in a row; the fourth resets the counter
		// to 0.
		if (result.getCode() != 0) {
			result.getCode();
			if (result.code != 0) {
				errorCount++;
				if (errorCount <= 3) {
					return;
				}
			}
			errorCount = 0;
			return;
		}
		// Frames come in order; the first null ends the batch.
		for (int i = 0; i < result.getFrameCount(); i++) {
			byte[] frame = result.getFrame(i);
			if (frame == null) {
				break;
			}
			byte command = frame[3];
			if (command == -15) {
				// The handshake is answered once per session; reset, retry and beginSession clear
				// the flag.
				if (!responded) {
					responded = true;
					owner.dataSender.sendFrame(new byte[] { -14, frame[4] }, true);
				}
			} else if (command == -14) {
				// Bits 4 to 6 of byte 4 select the sender modes; other values leave the modes
				// unchanged.
				if ((frame[4] & 0x70) == 0) {
					owner.dataSender.setModes(1, 0, 0);
				} else if ((frame[4] & 0x70) == 16) {
					owner.dataSender.setModes(2, 0, 0);
				} else if ((frame[4] & 0x70) == 32) {
					owner.dataSender.setModes(0, 1, 0);
				} else if ((frame[4] & 0x70) == 48) {
					owner.dataSender.setModes(0, 2, 0);
				} else if ((frame[4] & 0x70) == 64) {
					owner.dataSender.setModes(0, 0, 1);
				}
			} else if (command != 17) {
				if (command == 0x3a || command == 0x3b) {
					// A KSN frame stops both the ten second session timeout and the pending
					// detection retry, since -1 clears the deadline.
					owner.cancelTimeout();
					scheduleAction(1, -1L);
					handleCardData(frame);
				}
			} else {
				int ackMask = 48;
				int frameMask = 16;
				// High nibble of byte 1: 0x20 acknowledges our frame, 0x40 carries a response,
				// 0x10 is the toggle bit and 0x80 means more chunks follow.
				byte w = (byte) (frame[1] & 0xf0);
				if ((w & 0x20) != 0) {
					// acknowledgement of a frame sent by the application
					int toggleBit = w & 0x10;
					// Only an acknowledgement whose toggle bit matches the current toggle counts;
					// any other leaves the resend timer running.
					if (toggleBit != 0 && toggle || toggleBit == 0 && !toggle) {
						if (packetCount != 0) {
							if (packetIndex != packetCount - 1
									&& owner.pendingData != null) {
								packetIndex++;
								toggle = !toggle;
								byte[] packet;
								// Example: packet size 250 and index 2 give offset 500.
								int offset = packetIndex * SwiperController.packetSize;
								if (packetIndex == packetCount - 1) {
									if (!toggle) {
										frameMask = 0;
									}
									// The last packet holds the rest plus the 0x11 prefix, e.g.
									// 600 bytes in 250-byte packets leaves 100 data bytes here.
									packet = new byte[owner.pendingData.length - offset + 1];
									System.arraycopy(owner.pendingData, offset,
											packet, 1, owner.pendingData.length - offset);
								} else {
									// Non-final packets carry 0x80 (more follows), plus 0x10 when
									// the toggle is set.
									frameMask = toggle ? -112 : -128;
									packet = new byte[SwiperController.packetSize + 1];
									System.arraycopy(owner.pendingData, offset,
											packet, 1, SwiperController.packetSize);
								}
								packet[0] = 0x11;
								byte[] nextFrame = SwiperController.buildFrame(packet, (byte) frameMask);
								owner.clock.reset();
								owner.lastFrame = nextFrame;
								// Wait is the queued length divided by 96 plus 800 ms, e.g. 96000
								// gives 1800 ms.
								SwiperController.waitTime = owner.dataSender.queueFrame(nextFrame) / 96 + 800;
								notifyStatus(SwiperController.waitTime);
								resendPending = true;
								totalSent += resendCount;
								resendCount = 0;
								// ackReceived stays false until the last packet is acknowledged,
								// so sendData is refused in between.
								continue;
							}
							toggle = !toggle;
							packetCount = 0;
							packetIndex = 0;
							owner.pendingData = null;
						} else {
							toggle = !toggle;
						}
						resendPending = false;
						totalSent += resendCount;
						resendCount = 0;
						owner.lastFrame = null;
						ackReceived = true;
					}
				} else if ((w & 0x40) != 0) {
					// response that acknowledges the last frame
					toggle = !toggle;
					resendPending = false;
					totalSent += resendCount;
					resendCount = 0;
					owner.lastFrame = null;
					ackReceived = true;
					if (!toggle) {
						ackMask = 32;
					}
					byte[] ack = SwiperController.buildFrame(new byte[] { 0x11 }, (byte) ackMask);
					owner.clock.reset();
					int sent = owner.dataSender.queueFrame(ack);
					try {
						Thread.sleep(sent / 96);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Payload is the frame minus 3 header bytes, the command byte, the checksum
					// and the trailer.
					byte[] response = new byte[frame.length - 6];
					System.arraycopy(frame, 4, response, 0, response.length);
					handleResponse(response);
				} else if (packetCount == 0 && !resendPending) {
					scheduleAction(3, -1L);
					int toggleBit = w & 0x10;
					if (toggleBit != 0 && toggle || toggleBit == 0 && !toggle) {
						toggle = !toggle;
						if (toggleBit == 0) {
							// The ack echoes the received toggle bit: 0x30 when it was set, 0x20
							// when clear.
							ackMask = 32;
						}
						byte[] ack = SwiperController.buildFrame(new byte[] { 0x11 }, (byte) ackMask);
						owner.clock.reset();
						int sent = owner.dataSender.queueFrame(ack);
						byte[] data;
						if (owner.partialData != null) {
							data = new byte[owner.partialData.length + frame.length - 6];
							System.arraycopy(owner.partialData, 0, data, 0,
									owner.partialData.length);
							System.arraycopy(frame, 4, data,
									owner.partialData.length, frame.length - 6);
						} else {
							data = new byte[frame.length - 6];
							System.arraycopy(frame, 4, data, 0, data.length);
						}
						owner.partialData = data;
						responseLength += frame.length - 6;
						// the last chunk has the high bit cleared
						if ((w & 0x80) == 0) {
							try {
								Thread.sleep(sent / 96);
								System.out.println("" + sent / 96);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handleResponse(owner.partialData);
							owner.partialData = null;
							responseLength = 0;
							continue;
						}
					} else {
						if (toggleBit == 0) {
							ackMask = 32;
						}
						byte[] ack = SwiperController.buildFrame(new byte[] { 0x11 }, (byte) ackMask);
						owner.clock.reset();
						owner.dataSender.queueFrame(ack);
					}
					// If no further chunk arrives within 4 seconds, clearBuffers drops the partial
					// response.
					scheduleRetry();
				}
			}
		}

	}

	/**
	 * deliver a received response to the listener
	 *
	 * @param response
	 *            - response sent from the reader
	 */
	protected void handleResponse(byte[] response) {

		pendingResponse = response;
		if (owner.listener != null) {
			owner.listener.onDataReceived(owner.state.pendingResponse,
					owner.state.totalSent);
		}
		owner.state.pendingResponse = null;
		// The resend count reported with each response covers only that exchange.
		owner.state.totalSent = 0;
	}

	/**
	 * schedule clearing the buffers if no further frame arrives
	 */
	public void scheduleRetry() {

		scheduleAction(3, 4000L);
	}

	/**
	 * event listener for retrying the data/command from reader
	 */
	public void retry() {

		owner.retryCount++;
		if (!finished) {
			// Only one restart per session; retryCount is reset to 0 in startPolling.
			if (owner.retryCount > 1) {
				notifyFailure();
			} else {
				responded = false;
				owner.clock.reset();
				owner.dataSender.stop();
				if (owner.deviceState != SwiperState.STATE_IDLE) {
					System.out.println("retry start...");
					try {
						// A 50 ms gap separates stopping and restarting the sender.
						Thread.sleep(50L);
					} catch (InterruptedException interruptedexception) {
						interruptedexception.printStackTrace();
					}
					owner.dataSender.start();
				}
				scheduleTimeout(3500L);
			}
		}
	}

	/**
	 * event listener for the data read end action from the reader
	 */
	public void notifyEnd() {

		if (owner.ready) {
			if (owner.listener != null) {
				owner.listener.onEnd();
			}

		}
	}

	/**
	 * event listener for the cancellation of data read from the reader
	 */
	public void notifyCancel() {

		owner.ksn = "";
		owner.reset();
		if (owner.ready) {
			if (owner.listener != null) {
				owner.listener.onDeviceCancelled();
				owner.listener.onSessionCleared();
			}
		}
	}

	/**
	 * event listener for the Recording of the reader
	 */
	public void notifyRecording() {

		owner.statusCode = 3;
		owner.deviceState = SwiperState.STATE_RECORDING;
		if (owner.listener != null) {
			owner.listener.onRecording();
		}
	}

	/**
	 * event listener for the failure of the reader
	 */
	public void notifyFailure() {

		owner.reset();
		if (owner.ready) {
			if (owner.listener != null) {
				owner.listener.onFailure();
			}
		}
	}

	/**
	 * event listener for the clearing all the buffers of reader
	 */
	public void clearBuffers() {

		packetCount = 0;
		packetIndex = 0;
		owner.pendingData = null;
		resendPending = false;
		resendCount = 0;
		owner.lastFrame = null;
		// Clearing reopens sendData, which refuses while ackReceived is false.
		ackReceived = true;
		owner.partialData = null;
		responseLength = 0;
		if (owner.listener != null) {
			owner.listener.onSendTimeout(totalSent + 2);
		}
		totalSent = 0;
	}

	/**
	 * does nothing
	 */
	public void noop() {

	}

	/**
	 * event listener for the resending of the command to reader in case of the
	 * failure on the reader Side
	 */
	public void resend() {
		if (resendPending) {
			// Up to two resends, each rescheduling the check with the same wait; the third expiry
			// drops the transfer.
			if (resendCount < 2) {
				owner.dataSender.queueFrame(owner.lastFrame);
				System.out.println("onResendCmd!");
				notifyStatus(SwiperController.waitTime);
				resendCount++;
			} else {
				resendPending = false;
				resendCount = 0;
				clearBuffers();
			}
		}
	}

	/**
	 * 
	 * @return - whether the device details are logged; always false
	 */
	public boolean isEmulated() {
		return false;
	}

	/**
	 * get the current root directory of application
	 * 
	 * @return - storage directory path
	 */
	public String getStoragePath() {

		StringBuilder root = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath());
		// Yields "<external storage>/Android/data/<package name>/files".
		root.append("/Android/data/").append(appContext.getPackageName())
				.append("/files");
		return root.toString();
	}

	/**
	 * get the audio manager for android device
	 * 
	 * @return - current audio manager for application
	 */
	public AudioManager getAudioManager() {

		// "audio" is the value of Context.AUDIO_SERVICE.
		return ((AudioManager) appContext.getSystemService("audio"));
	}

	/**
	 * get the current application context for the instance of the main class
	 * 
	 * @return - Application Context
	 */
	public Context getAppContext() {

		return appContext;
	}

}
