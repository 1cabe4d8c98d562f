/*
 * Reports fixed PCM audio capabilities: an 8000 Hz primary rate, left and right channel masks,
 * three sample rates and six sample-range pairs; every call builds a new array.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;

public final class PcmAudioCapabilities implements AudioCapabilityProvider {

	@Override
	public final int[] getPrimarySampleRates() {
		return new int[] { 8000 };
	}

	@Override
	public final int[] getChannelMasks() {
		return new int[] { AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT };
	}

	@Override
	public final int[] getSampleRates() {
		return new int[] { 8000, 22050, 16000 };
	}

	@Override
	public final short[][] getSampleRanges() {
		// Each pair mixes Short.MIN_VALUE, Short.MAX_VALUE and 0 in both orders, so the first
		// value can be larger than the second.
		return new short[][] { new short[] {Short.MIN_VALUE,Short.MAX_VALUE}, 
							   new short[] {Short.MAX_VALUE,Short.MIN_VALUE},
							   new short[] {0,Short.MIN_VALUE},
							   new short[] {0,Short.MAX_VALUE},
							   new short[] {Short.MIN_VALUE,0},
							   new short[] {Short.MAX_VALUE,0}
							   };
	}

}
