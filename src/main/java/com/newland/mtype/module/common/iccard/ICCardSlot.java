/*
 * Two IC card slots; passed to a Command, IC1 is 0, IC2 is 1.
 */
package com.newland.mtype.module.common.iccard;

/**
 * IC卡卡座
 */
public enum ICCardSlot {
	IC1, IC2
}
