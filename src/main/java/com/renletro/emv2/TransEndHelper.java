package com.renletro.emv2;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.emv.FlowController;

/** Ends a contactless flow that stopped early: lets the card go and marks the flow over. */
public class TransEndHelper {

	public void reset() {
		PosEmvCoreManager.getDefault().EmvDevRelease();
	}

	public void notifyEnd() {
		FlowController.flowActive = false;
		TransContext.getInstance().currentTrans.setPbocEnded(true);
	}
}
