/*
 * Forwards numbered transaction events from the EMV flows to one TransListener held by a
 * process-wide singleton. dispatch reads at most two arguments, casts them to the types each code
 * expects, and calls the matching listener method. The send methods are thin wrappers that pass
 * their arguments straight to dispatch.
 */
package com.renletro.emv;

import android.content.Intent;

import com.renletro.listener.TransListener;

import java.util.List;

/** Hands the events of the EMV flows to the caller's {@link TransListener}. */
public class CallbackManager {
	private static final CallbackManager INSTANCE = new CallbackManager();
	private TransListener listener;

	public static CallbackManager getInstance() {
		return INSTANCE;
	}

	public void setListener(TransListener listener) {
		this.listener = listener;
	}

	/** One event: what is its code (0 to 11, see TransListener), args its data in the order the flows give them. */
	@SuppressWarnings("unchecked")
	public void dispatch(int what, Object... args) {
		// The listener is read once into a local, so a concurrent setListener cannot swap it in
		// the middle of a dispatch.
		TransListener l = listener;
		// With no listener set, every event is dropped, even an unknown code.
		if (l == null) {
			return;
		}
		Object a = arg(args, 0), b = arg(args, 1);
		switch (what) {
			case 0: l.onError((Intent) a); break;
			case 3: l.onRequestSelectApplication((List<String>) a); break;
			case 4: l.onConfirmCertInfo((String) a, (String) b); break;
			case 5: l.onReadCardData((Intent) a); break;
			case 6: l.onRequestPin((Boolean) a, (Integer) b); break;
			case 7: l.onRequestOnline((Intent) a); break;
			case 8: l.onTransactionResult((Integer) a, (Intent) b); break;
			case 9: l.onRequestAmount(); break;
			case 10: l.onBalance((Intent) a); break;
			case 11: l.onCardLog((Intent) a); break;
			// Codes 1 and 2 have no case, so they throw like any other unknown code.
			default: throw new IllegalArgumentException("no transaction event " + what);
		}
	}

	private static Object arg(Object[] args, int i) {
		return args != null && args.length > i ? args[i] : null;
	}

	public void sendEvent(int what, Object... args) {
		dispatch(what, args);
	}

	public void sendResult(int what, Intent intent, Object data) {
		dispatch(what, intent, data);
	}

	public void sendAppList(int what, List list) {
		dispatch(what, list);
	}

	public void sendStatus(int what, Intent intent) {
		dispatch(what, intent);
	}
}
