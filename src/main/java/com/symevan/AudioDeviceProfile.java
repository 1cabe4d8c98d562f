/*
 * Supplies fixed audio settings through AudioCapabilityProvider: one primary rate of 8000, the
 * left and right channel masks, and three candidate rates in a set order. Only the test pattern
 * depends on the device. A model containing Y221 gets two rows instead of six.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

/**
 * Audio parameters; model Y221 gets a reduced test pattern.
 */
@SuppressWarnings("unused")
public final class AudioDeviceProfile implements AudioCapabilityProvider {

    @Override
    public int[] getPrimarySampleRates() {
        return new int[]{8000};
    }

    @Override
    public int[] getChannelMasks() {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public int[] getSampleRateCandidates() {
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public short[][] getTestPattern() {
        // The model is upper-cased before the substring search, so a lowercase model string also
        // matches. Each call builds a new array.
        if (DeviceUtils.getModel().toUpperCase().indexOf("Y221") >= 0) {
            return new short[][]{
                    {(short) 0x0000, (short) 0x7FFF},
                    {(short) 0x8000, (short) 0x7FFF},
            };
        }
        
        return new short[][]{
                {(short) 0x8000, (short) 0x7FFF},
                {(short) 0x7FFF, (short) 0x8000},
                {(short) 0x0000, (short) 0x8000},
                {(short) 0x0000, (short) 0x7FFF},
                {(short) 0x8000, (short) 0x0000},
                {(short) 0x7FFF, (short) 0x0000},
        };
    }
}
