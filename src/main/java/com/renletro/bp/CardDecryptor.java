package com.renletro.bp;

import com.renletro.codec.CryptoHelper;

/** The USB driver's name for {@link CryptoHelper}. */
public class CardDecryptor extends CryptoHelper {
}
