package com.newland.audio.decode;

/**
 * Timing found in a preamble. The FSK decoder names its range clockRange and the data start startIndex; the
 * Manchester decoder calls them status and startAt.
 */
final class CycleParams {
	int clockRange, startIndex;
	int status, startAt;
	int cycle, halfCycle, minCycle, maxCycle, minHalf, maxHalf;
}
