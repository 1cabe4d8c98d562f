/*
 * Builds random lower-case hex strings from one shared SecureRandom.
 */
package com.symevan.utils;

import java.security.SecureRandom;

public final class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** {@code length} random hex digits. */
    public static String generateHexString(int length) {
        StringBuilder s = new StringBuilder(length);
        // Each digit is an independent value 0-15 mapped by forDigit; a length of 0 gives an empty
        // string.
        for (int i = 0; i < length; i++)
            s.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return s.toString();
    }

    private RandomUtils() {
    }
}
