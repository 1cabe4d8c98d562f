/*
 * Singleton that connects a UserCardListener to the card device named "USERCARD" through the
 * shared MasterControllerClient. startListening binds the listener and registers it in
 * ListenerRegistry and with the client. It then sends command -1, followed by command 769 with the
 * device name. stopListening removes the registration and sends command 770.
 */
package com.renletro.usercard;

import android.os.Parcel;

import com.renletro.callback.ResultCallback;
import com.renletro.am.CardHandle;
import com.renletro.service.ServiceRegistry;
import com.renletro.exception.ServiceException;
import com.renletro.masterclient.ListenerRegistry;
import com.renletro.util.CodecUtil;
import com.renletro.masterclient.MasterControllerClient;

public class UserCardManager {
	private static UserCardManager instance = new UserCardManager();

	private String cardName;

	/**
	 * Registry handle set by startListening; it is 0 until then.
	 */
	private int handle = 0;

	private MasterControllerClient controller;


	private UserCardManager() {
		this("USERCARD");
	}

	private UserCardManager(String appname) {
		controller = MasterControllerClient.getInstance();
		this.cardName = appname;
	}

	public static UserCardManager getInstance() {
		return instance;
	}

	final synchronized boolean releaseHandle() {
		ResultCallback cb = ListenerRegistry.remove(this.handle);
		if (cb != null) {
			this.controller.removeListener(cb);
			return true;
		}
		return false;
	}

	public CardHandle lookupCard(String password) {
		return ServiceRegistry.getInstance().lookup(this.cardName, password);
	}

	public synchronized void startListening(UserCardListener l)
			throws ServiceException {
		if (l == null)
			return;

		// A second start while a listener is still registered under the handle does nothing.
		if (ListenerRegistry.get(this.handle) != null)
			return;

		synchronized (l) {
			// A listener may serve only one manager; binding it again to the same manager is
			// allowed.
			if ((l.isBound()) && (l.getManager() != this)) {
				throw new IllegalArgumentException(
						"one listener cannot be used to listen two devices!");
			}
			l.setManager(this);
			l.setBound(true);
			l.setDeviceName(this.cardName);
		}
		this.handle = ListenerRegistry.register(l);
		Parcel data = Parcel.obtain();
		data.writeByteArray(CodecUtil.toBytes(this.cardName));
		try {
			this.controller.addListener(l);
			this.controller.sendCommand(-1);
			// No reply parcel is passed, so transactWithCallback does not call the listener for
			// this command.
			this.controller.transactWithCallback(769, data, null, l);
		} finally {
			data.recycle();
		}
	}

	public synchronized void stopListening() throws ServiceException {
		// Command 770 is sent only when a listener was registered, so a repeated stop does
		// nothing.
		if (releaseHandle()) {
			Parcel data = Parcel.obtain();
			try {
				data.writeByteArray(CodecUtil.toBytes(this.cardName));
				this.controller.transact3(770, data);
			} finally {
				data.recycle();
			}
		}
	}

}
