/*
 * Contract for contact IC card access by slot and card type: power the card on, exchange APDUs
 * under a timeout, and power it off.
 */
package com.newland.mtype.module.common.iccard;

import java.util.concurrent.TimeUnit;

/**
 * 接触式IC卡模块
 */
public interface ICCardModule {
	/** 上电，返回 ATR */
	byte[] powerOn(ICCardSlot slot, ICCardType type);

	void powerOff(ICCardSlot slot, ICCardType type);

	/** 发送 APDU，返回卡片应答 */
	byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit);
}
