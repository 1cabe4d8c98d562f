package com.symevan;

/**
 * Audio tuning table of a phone model for the audio-jack reader: sample rates to try and the pairs of
 * signal levels to test. The candidate rates and test patterns go under two names in the profiles
 * ({@code getSampleRateCandidates}/{@code getTestPattern} and {@code getSampleRates}/{@code getSampleRanges});
 * each name answers with the other, so a profile gives one of each pair.
 */
public interface AudioCapabilityProvider {

    int[] getPrimarySampleRates();

    int[] getChannelMasks();

    default int[] getSampleRateCandidates() {
        return getSampleRates();
    }

    default short[][] getTestPattern() {
        return getSampleRanges();
    }

    default int[] getSampleRates() {
        return getSampleRateCandidates();
    }

    default short[][] getSampleRanges() {
        return getTestPattern();
    }
}
