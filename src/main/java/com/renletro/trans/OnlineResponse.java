package com.renletro.trans;

import android.content.Intent;

/** The host's answer as the caller hands it in: extras RESP_CODE, ARPC and SCRIPT (hex). */
public class OnlineResponse {
	private final Intent intent;

	public OnlineResponse(Intent intent) {
		this.intent = intent == null ? new Intent() : intent;
	}

	public String getRespCode() { return intent.getStringExtra("RESP_CODE"); }
	public String getResponseCode() { return getRespCode(); }
	public String getArpc() { return intent.getStringExtra("ARPC"); }
	public String getScript() { return intent.getStringExtra("SCRIPT"); }
}
