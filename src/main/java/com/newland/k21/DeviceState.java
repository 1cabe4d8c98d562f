/*
 * Link states of the K21; ReaderThread sets several of them from bytes it receives.
 */
package com.newland.k21;

/**
 * K21 link state
 */
public enum DeviceState {
	DIS_CONNECTED, PREPARED, CMD_INVOKE, BUSY, BUSY_IN_TRANSACTION, CONNECT_FAILED, SECURITY_ATTACK
}
