/*
 * Connects the K21, sends the init frame, reads the model name from the answer and matches it
 * against DeviceType names.
 */
package com.newland.me;

import android.content.Context;

import com.newland.k21.Command;
import com.newland.k21.K21Device;
import com.newland.k21.K21Exception;
import com.newland.k21.Protocol;
import com.newland.k21.Response2;
import com.newland.k21.ResultCode2;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.DeviceType;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.response.Response;

/**
 * Driver of N-series terminals: opens the K21 link and asks the K21 which terminal it is (init frame, whose
 * answer carries the model name)
 */
public class K21Driver {
	public BaseDevice connect(Context context) {
		K21Device k21 = K21Device.getInstance(context);
		try {
			k21.connect();
		} catch (K21Exception e) {
			throw new DeviceRTException(-100, e.getMessage(), e);
		}
		Response2 r = k21.sendCommand(new Command(Protocol.CMD_INIT_FRAME), null);
		// CONTINUE fails here too, and the link is closed before the throw.
		if (r.getResultCode() != ResultCode2.SUCCESS) {
			k21.disconnect();
			throw new DeviceRTException(-100, "K21 init failed: " + r.getResultCode());
		}
		// The anonymous Response subclass reaches check() and str() on the answer data.
		String model = new Response(r.getData()) {
			String model() {
				check();
				return str();
			}
		}.model();
		// If no name matches, pid stays null and a BaseDevice is still returned; if several match,
		// the last one wins.
		DeviceType pid = null;
		for (DeviceType t : DeviceType.values()) {
			if (t.name().equals(model)) {
				pid = t;
			}
		}
		return new BaseDevice(k21, new DeviceInfo(pid));
	}
}
