package com.renletro.reader;

import com.renletro.icardreader.model.IdentityCardZ;

/** What a reader driver hands back from an ID card: the 256 text bytes, the photo and the parsed card. */
public interface CardCallback {
    void idInfoText(byte[] text);

    void idImage(byte[] photo);

    void idInfo(IdentityCardZ card);
}
