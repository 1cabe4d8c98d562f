package com.newland.mtype.module.common.pin;

/**
 * MAC算法：X99 DES CBC-MAC，X919 ANSI X9.19 (retail MAC)
 */
public enum MacAlgorithm {
	X99, X919
}
