package com.renletro.emv;

import android.content.Intent;
import android.os.Bundle;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.emv2.TlvUtil;
import com.renletro.emv2.TransContext;

/**
 * Drives a transaction from the card reader: waits for a card, then runs the contact PBOC flow (PbocHandler),
 * the contactless QPBOC flow (CClosure), or reports a magnetic stripe. The caller's answers come back through
 * {@link #confirmCard()} and {@link #importOnlineResult(Intent)}.
 */
public class FlowController {
	public static boolean flowActive;
	private static FlowController instance;
	private final PosCardManager cards = PosCardManager.getDefault();
	private boolean contactless, taken;

	public static synchronized FlowController getInstance() {
		if (instance == null) {
			instance = new FlowController();
		}
		return instance;
	}

	private final PosCardManager.EventListener detector = new PosCardManager.EventListener() {
		@Override
		public void onInsert() {
			if (found()) {
				contactless = false;
				cards.powerUpICCard(0, new PosByteArray());
				PbocAppManager.getInstance().getHandler().sendEmptyMessage(1);
			}
		}

		@Override
		public void onTap() {
			if (!found()) {
				return;
			}
			contactless = true;
			TransContext ctx = TransContext.getInstance();
			QpbocTransaction qpboc = QpbocTransaction.getInstance();
			if (qpboc.doPreProc(TlvUtil.formatAmount(ctx.request.getAmount())) != 0) {
				fail(0xff02);
			} else if (ctx.qpbocSupported) {
				qpboc.runQpbocFlow();
			} else if (qpboc.runSimpleFlow() == 0) { // card number only
				CallbackManager.getInstance().dispatch(5, QpbocTransaction.inquiryRecord.build());
			} else {
				fail(0xff02);
			}
		}

		@Override
		public void onSwiped(Bundle bundle) {
			if (found()) {
				TransContext.getInstance().state = 258; // the magnetic stripe flow: no application to select
				CallbackManager.getInstance().dispatch(5, new Intent().putExtras(bundle));
			}
		}

		@Override
		public void onTimeout() {
			if (found()) {
				fail(0xff08);
			}
		}

		@Override
		public void onError(int errCode) {
			if (found()) {
				fail(0xff02);
			}
		}

		@Override
		public void onRemove() {
			if (taken) { // the flow's card has left the reader: nothing more to wait for
				flowActive = false;
				cards.unregisterListener(this);
			}
		}
	};

	/** The first detection event of a running flow: the flow takes that card. */
	private boolean found() {
		if (!flowActive || taken) {
			return false;
		}
		taken = true;
		return true;
	}

	public void start() {
		flowActive = true;
		taken = false;
		TransContext.getInstance().state = 0;
		cards.registerListener(detector);
		cards.open(3, new Bundle());
		Bundle mode = new Bundle();
		mode.putInt("picccard-mode", 1);
		if (cards.detectCard(mode, TransContext.getInstance().searchTimeout) != 0) {
			fail(0xff02);
		}
	}

	public void stop() {
		flowActive = false;
		cards.unregisterListener(detector);
		cards.close();
	}

	/** The caller has the card data (TransListener.onReadCardData): the contact flow goes on to card authentication. */
	public void confirmCard() {
		PbocAppManager.getInstance().getHandler().sendEmptyMessage(5);
	}

	/** The host's answer to an online request: extra RESP_CODE, and ARPC and SCRIPT (hex) when the issuer sent them. */
	public void importOnlineResult(Intent response) {
		if (contactless) {
			QpbocTransaction qpboc = QpbocTransaction.getInstance();
			qpboc.resultIntent = response;
			qpboc.getHandler().sendEmptyMessage(8);
		} else {
			PbocAppManager manager = PbocAppManager.getInstance();
			manager.intent = response;
			manager.getHandler().sendEmptyMessage(9000);
		}
	}

	private void fail(int code) {
		flowActive = false;
		Intent status = new Intent();
		status.putExtra("state", "PBOC");
		status.putExtra("code", code);
		CallbackManager.getInstance().dispatch(0, status);
	}
}
