/*
 * Pins Md5Util.getMd5 to lowercase 32-character hex digests, for ASCII and for Chinese input.
 */
package com.welsatix.hotel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {

    @Test
    public void passwordsAreSentAsLowerCaseHexMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.getMd5("123456"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Util.getMd5("中文"));
    }
}
