/*
 * Ties the terminal's modules to a K21 device. getStandardModule builds a module for a module type
 * and hands it this object as its DeviceService, and the modules' commands reach call. call sends
 * each command's payload to the K21 and turns the reply into the command's own result type. Device
 * info and connection parameters are also held here for callers.
 */
package com.newland.mtypex;

import com.newland.k21.CommandCallback;
import com.newland.k21.K21Device;
import com.newland.k21.Response2;
import com.newland.k21.ResultCode2;
import com.newland.me.lcd.LcdModule;
import com.newland.me.module.iccard.K21ICCardModule;
import com.newland.me.module.pin.PinModule;
import com.newland.me.printer.BitmapPrinter;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * A terminal whose modules run their commands on the K21
 */
public class BaseDevice implements DeviceService {
	private final K21Device k21;
	private final DeviceInfo deviceInfo;
	private NSConnV100ConnParams bundle;

	public BaseDevice(K21Device k21, DeviceInfo deviceInfo) {
		this.k21 = k21;
		this.deviceInfo = deviceInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setBundle(NSConnV100ConnParams bundle) {
		this.bundle = bundle;
	}

	public Object getStandardModule(ModuleType type) {
		// A new module instance is built on every call, and a type not listed here throws
		// IllegalArgumentException.
		switch (type) {
		case COMMON_LCD:
			return new LcdModule(this);
		case COMMON_PRINTER:
			return new BitmapPrinter(this);
		case COMMON_PININPUT:
			return new PinModule(this);
		case COMMON_ICCARDREADER:
			return new K21ICCardModule(this);
		default:
			throw new IllegalArgumentException("no module " + type);
		}
	}

	@Override
	public <T extends Response> T call(final Command<T> cmd, long timeout, TimeUnit unit,
			final ResultListener<T> continued) {
		// Intermediate answers reach the listener through this callback, each parsed by the same
		// toResult as the final one; with no listener, no callback is registered.
		CommandCallback cb = continued == null ? null : new CommandCallback() {
			public void onResponse(Response2 r) {
				continued.onResult(cmd.toResult(new Response(r.getData())));
			}
		};
		Response2 r = k21.sendCommand(com.newland.k21.Command.of(cmd.getPayload()), timeout, unit, cb);
		// Any result code other than SUCCESS throws DeviceRTException -101, with the K21 code and
		// any error message in the text and the error as its cause, so callers never receive a
		// result for a failed send.
		if (r.getResultCode() != ResultCode2.SUCCESS) {
			String why = r.getError() == null ? "" : ": " + r.getError().getMessage();
			throw new DeviceRTException(-101, "K21 " + r.getResultCode() + why, r.getError());
		}
		return cmd.toResult(new Response(r.getData()));
	}
}
