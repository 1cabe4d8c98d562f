/*
 * Drives a contact IC card through three device commands that share one private command type and
 * one answer type. powerOn sends 0x1E01 and returns the answer data, powerOff sends 0x1E02 and
 * discards the answer, and call sends 0x1E03 with an APDU and returns the card's reply. Each
 * answer passes through check() before its single byte field is read.
 */
package com.newland.me.module.iccard;

import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.DeviceService;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * Contact IC card reader of the K21: power on (ATR), APDU exchange, power off
 */
public class K21ICCardModule extends AbstractDeviceModule implements ICCardModule {

	public K21ICCardModule(DeviceService deviceService) {
		super(deviceService);
	}

	@Override
	public byte[] powerOn(ICCardSlot slot, ICCardType type) {
		return execute(new CardCommand(0x1E01, slot, type, null)).data;
	}

	@Override
	public void powerOff(ICCardSlot slot, ICCardType type) {
		execute(new CardCommand(0x1E02, slot, type, null));
	}

	@Override
	public byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit) {
		// Only the APDU exchange passes the caller's timeout to execute; the power commands use
		// the overload without one.
		return execute(new CardCommand(0x1E03, slot, type, apdu), timeout, unit).data;
	}

	private static class CardCommand extends Command<CardAnswer> {
		CardCommand(int code, ICCardSlot slot, ICCardType type, byte[] apdu) {
			// The power commands pass a null APDU, so slot, type and APDU always form the argument
			// list.
			super(code, slot, type, apdu);
		}

		@Override
		public CardAnswer toResult(Response r) {
			return new CardAnswer(r);
		}
	}

	private static class CardAnswer extends Response {
		final byte[] data;

		CardAnswer(Response r) {
			super(r.check());
			data = bytes();
		}
	}
}
