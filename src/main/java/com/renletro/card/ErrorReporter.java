package com.renletro.card;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.emv2.TransContext;
import com.renletro.log.Logger;

/**
 * Where the EMV flows report the kernel's return codes and the card of a transaction, read single data objects
 * and sound the buzzer. The flows use several names for each of these; they are one object each here.
 */
public class ErrorReporter {
	private static ErrorReporter instance;
	private final Codes codes = new Codes();
	private final Tags tags = new Tags();
	private final Beeper beeper = new Beeper();
	public String cardData;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public Codes getReporter() {
		return codes;
	}

	public Codes getCollector() {
		return codes;
	}

	public Codes getResultListener() {
		return codes;
	}

	public Tags getCardReader() {
		return tags;
	}

	public Tags getEmvReader() {
		return tags;
	}

	public Tags getEmvTags() {
		return tags;
	}

	public Beeper getBeeper() {
		return beeper;
	}

	/** The card of the transaction, as its masked number. */
	public void report(String summary) {
		cardData = summary;
		Logger.info(getClass(), "card " + summary);
	}

	public void setCardData(String data) {
		report(data);
	}

	/** The kernel's last return code. */
	public static class Codes {
		public int last;

		public void report(int code) {
			last = code;
			Logger.debug(Codes.class, "kernel returned " + code);
		}

		public void record(int code) {
			report(code);
		}

		public void onResult(int code) {
			report(code);
		}

		public void handleResponseCode(int code) {
			report(code);
		}
	}

	/** One data object: what the kernel holds, else what the card answers to GET DATA; null when neither has it. */
	public static class Tags {
		private CardReader reader;

		public byte[] read(int tag) {
			byte[] v = PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
			if (v != null) {
				return v;
			}
			try {
				if (reader == null) {
					reader = new CardReader(TransContext.getInstance().context);
				}
				return reader.readEmvData(tag);
			} catch (RuntimeException e) { // readEmvData reads the length byte of an empty answer (status 6A88)
				return null;
			}
		}

		public byte[] getTlvData(int tag) {
			return read(tag);
		}

		public byte[] getTag(int tag) {
			return read(tag);
		}
	}

	public static class Beeper {
		public void beep(int millis, int frequency, int times) {
			for (int i = 0; i < times; i++) {
				PosAccessoryManager.getDefault().setBeep(true, frequency, millis);
			}
		}
	}
}
