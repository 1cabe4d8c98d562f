package com.newland.audio.decode;

/**
 * Where a run of like waves (a preamble) starts and its clock range
 */
final class SyncResult {
	int startIndex, clock, count;
}
