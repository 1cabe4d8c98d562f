package com.renletro.trans;

/** Shared trade values. */
public class TransData {
	/** The trade (purchase, 0x102) a contactless card that asks for the contact interface goes on with. */
	public static final int CONTACT = 0x102;
	/** The amount of a cash-collection trade. */
	public static String cashAmount;
}
