package com.renletro.model;

import com.pos.sdk.utils.PosByteArray;

/** A card's answer to one APDU: the response data and the status word. */
public class ApduResult {
	private final PosByteArray response, sw;

	public ApduResult(PosByteArray response, PosByteArray sw) {
		this.response = response;
		this.sw = sw;
	}

	public PosByteArray getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return com.renletro.emv2.HexUtil.toHex(response.buffer, response.len) + " / " + com.renletro.emv2.HexUtil.toHex(sw.buffer, sw.len);
	}
}
