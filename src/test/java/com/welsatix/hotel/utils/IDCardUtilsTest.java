/*
 * Checks IDCardUtils.isIDCard on 18-digit numbers with an upper or lower case X check code and on
 * the older 15-digit form, and refusals that each break one rule.
 */
package com.welsatix.hotel.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardUtilsTest {

    @Test
    public void acceptsNumbersWhoseCheckCodeAreaAndBirthDateAreRight() throws Exception {
        assertTrue(IDCardUtils.isIDCard("11010519491231002X"));
        assertTrue(IDCardUtils.isIDCard("11010519491231002x"));
        assertTrue(IDCardUtils.isIDCard("441802199001011239"));
        assertTrue(IDCardUtils.isIDCard("110105491231002"));
    }

    @Test
    public void refusesWrongCheckCodeUnknownAreaImpossibleOrFutureBirthAndBadFormat() throws Exception {
        // In order the refused numbers break: the check digit, the area 99, a 30 February birth, a
        // birth in 2099, a length of 16, and null.
        assertFalse(IDCardUtils.isIDCard("110105194912310021"));
        assertFalse(IDCardUtils.isIDCard("990105194912310023"));
        assertFalse(IDCardUtils.isIDCard("110105194902300020"));
        assertFalse(IDCardUtils.isIDCard("110105209912310029"));
        assertFalse(IDCardUtils.isIDCard("1101051949123100"));
        assertFalse(IDCardUtils.isIDCard(null));
    }
}
