/*
 * Supplies audio settings in which the candidate sample rates and the test pattern are both chosen
 * by substrings of the upper-cased device model. The model is read again for every check. The
 * primary rate is fixed at 10000 and the channels at left and right. A model that matches no
 * branch gets the widest rate list, five rates including 44100, and the six-row pattern. Every
 * call returns newly built arrays.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

/**
 * Audio parameters with overrides for certain device models.
 */
public final class SamsungAudioProfile implements AudioCapabilityProvider {

    @Override
    public int[] getPrimarySampleRates() {
        return new int[]{10000};
    }

    @Override
    public int[] getChannelMasks() {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public int[] getSampleRateCandidates() {
        // Branches are tested in order and the first match wins. N9005 gets 11025 as a fourth
        // rate, while SM-G360H and SM-G530H share one list.
        if (DeviceUtils.getModel().toUpperCase().indexOf("N9005") >= 0) {
            return new int[]{8000, 22050, 16000, 11025};
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0) {
            return new int[]{8000, 16000, 22050};
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G360H") >= 0) {
            return new int[]{8000, 22050, 16000};
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G530H") >= 0) {
            return new int[]{8000, 22050, 16000};
        } else {
            return new int[]{8000, 22050, 44100, 16000, 11025};
        }
    }

    @Override
    public short[][] getTestPattern() {
        // GT-I9505 is checked before the G530H/G360H/G316HU group. That group matches bare
        // substrings, so any model containing them takes the three-row pattern, with or without an
        // SM- prefix.
        if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0) {
            return new short[][]{
                    {(short) 0x8000, (short) 0x0000},
                    {(short) 0x8000, (short) 0x7FFF},
                    {(short) 0x0000, (short) 0x7FFF},
            };
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("G530H") >= 0 || DeviceUtils.getModel().toUpperCase().indexOf("G360H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G316HU") >= 0) {
            return new short[][]{
                    {(short) 0x0000, (short) 0x8000},
                    {(short) 0x7FFF, (short) 0x8000},
                    {(short) 0x7FFF, (short) 0x0000},
            };
        } else {
            return new short[][]{
                    {(short) 0x0000, (short) 0x7FFF},
                    {(short) 0x0000, (short) 0x8000},
                    {(short) 0x7FFF, (short) 0x0000},
                    {(short) 0x8000, (short) 0x0000},
                    {(short) 0x8000, (short) 0x7FFF},
                    {(short) 0x7FFF, (short) 0x8000},
            };
        }
    }
}
