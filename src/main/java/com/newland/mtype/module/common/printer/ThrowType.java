/*
 * Unit for paper-feed counts, either lines or pixels.
 */
package com.newland.mtype.module.common.printer;

/**
 * 走纸单位：按行或按点
 */
public enum ThrowType {
	BY_LINE, BY_PIXEL
}
