/*
 * Exposes a PBOC transaction flow to a WebView caller by driving shared singletons rather than
 * holding its own flow state. startTransaction loads the default AID and CAPK parameters when
 * TransContext reports them missing, resets the TLV store, and copies the amount, timeout and
 * account flags from the intent into TransContext. It then registers the listener, closes the card
 * reader and starts FlowController. During the flow, selectApplication forwards the chosen
 * application to PbocAppManager, and stopTransfer closes the reader, stops the flow and releases
 * TLV data.
 */
package com.renletro.card;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pos.sdk.card.PosCardManager;
import com.renletro.base.BaseService;
import com.renletro.emv.CallbackManager;
import com.renletro.emv.FlowController;
import com.renletro.emv.PbocAppManager;
import com.renletro.emv.QpbocTransaction;
import com.renletro.emv2.EmvParamLoader;
import com.renletro.emv2.TimeUtil;
import com.renletro.emv2.TlvUtil;
import com.renletro.emv2.TransContext;
import com.renletro.listener.TransListener;
import com.renletro.log.Logger;
import com.renletro.model.TransactionIntent;
import com.renletro.i18n.BilingualText;

public class PbocService extends BaseService {

	private PbocAppManager appSelector = PbocAppManager.getInstance();
	private QpbocTransaction dataStore = QpbocTransaction.getInstance();
	private FlowController flowController = FlowController.getInstance();
	private TransContext transContext = TransContext.getInstance();
	/**
	 * True when the request amount is null, empty or not above zero; it is recomputed on every
	 * startTransaction.
	 */
	private boolean amountZero = false;
	/**
	 * Stays -1 until setSelectedApp is called.
	 */
	public int selectedApp = -1;

	public PbocService(Context context) {
		Logger.info(getClass(), "获取一次PBOC_SERVICE！！！");
		this.context = context;
	}

	@JavascriptInterface
	public void stopTransfer() throws Exception {
		Logger.debug(getClass(), "stopTransfer");
		PosCardManager.getDefault().close();
		flowController.stop();
		TlvUtil.release();
	}

	@JavascriptInterface
	public void selectApplication(int index) throws Exception {
		// 258: 磁条卡流程
		if (transContext.state == 258) {
			throw new Exception(BilingualText.getInstance().text("磁条卡流程直接不需要走selectApplication接口，请直接联机",
					"The magnetic stripe card process does not need to take the selectApplication interface directly,Please go online"));
		}
		Logger.debug(getClass(), "selectApplication " + index);

		// Passes index minus one, so an index of 1 becomes 0, then wakes the selector's handler
		// with message 2.
		appSelector.setDelay(index - 1);
		appSelector.getHandler().sendEmptyMessage(2);
	}

	// 流程开始
	@JavascriptInterface
	public void startTransaction(int transtype, Intent transIntent, TransListener listener) throws Exception {
		checkNotNull(transIntent, "intent");
		checkNotNull(listener, "listener");

		// The loaders set these flags themselves, so parameters are written once and later
		// transactions skip reloading.
		if (!TransContext.getInstance().isAidLoaded()) {
			EmvParamLoader.getInstance().writeAidParams();
		}
		if (!TransContext.getInstance().isCapkLoaded()) {
			EmvParamLoader.getInstance().writeCapkParams();
		}
		TlvUtil.reset();

		TransactionIntent ti = new TransactionIntent(transIntent);

		Logger.debug(getClass(), ">>PBOC开始金额为 " + ti.getAmount());

		// Clears the previous record before filling it, so no field carries over from the last
		// transaction.
		TransContext.getInstance().record.clear();
		TransContext.getInstance().record.amount = ti.getAmount() + "";
		TransContext.getInstance().record.time = TimeUtil.now();
		TransContext.getInstance().searchTimeout = ti.getSearchTimeout();
		Logger.debug(getClass(), ">>寻卡超时时间为 " + TransContext.getInstance().searchTimeout);
		TransContext.getInstance().qpbocSupported = ti.isQpboc();
		Logger.debug(getClass(), ">>是否支持QPBOC为 " + TransContext.getInstance().qpbocSupported);
		TransContext.getInstance().specifiedAccount = ti.isSpecifiedAccount();
		Logger.debug(getClass(), ">>是否为指定账户圈存交易 " + TransContext.getInstance().specifiedAccount);
		TransContext.getInstance().nonSpecifiedAccount = ti.isNonSpecifiedAccount();
		Logger.debug(getClass(), ">>是否为非指定账户圈存交易 " + TransContext.getInstance().nonSpecifiedAccount);
		CallbackManager.getInstance().setListener(listener);
		dataStore.setApp(transContext);
		transContext.request.setTransType(transtype);
		transContext.request.setAmount(String.valueOf(ti.getAmount()));
		transContext.request.setIntent(ti);
		Logger.debug(getClass(), ">>是否支持EC交易 " + ti.isEcSupported());
		transContext.request.setEcSupported(ti.isEcSupported());
		Logger.debug(getClass(), "PBOC开始金额为 " + transContext.request.getAmount());
		// Long.parseLong throws on a non-numeric amount, and the exception leaves
		// startTransaction; "0" or "" sets amountZero, while "100" clears it.
		if ((transContext.request.getAmount() != null) && (!transContext.request.getAmount().isEmpty())) {
			if (Long.parseLong(transContext.request.getAmount()) > 0) {
				amountZero = false;
			} else {
				amountZero = true;
			}
		} else {
			amountZero = true;
		}
		// Resets the static flow flag and closes any open card session before start, so each run
		// begins from the same state.
		FlowController.flowActive = false;
		PosCardManager.getDefault().close();
		flowController.start();
	}

	@JavascriptInterface
	public void setSelectedApp(int set) {
		selectedApp = set;
	}


}
