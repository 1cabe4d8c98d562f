package com.renletro.connect;

import android.content.Context;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ManagerInfo;

/** The host of an {@link NfcIdCardReader}: it talks to the ID card and hears the outcome. */
public interface CardOperations {
    /** Opens the ID card; its answer, or null (then {@link #getFailCode()} says why). */
    byte[] openId();

    /** Passes an authentication command of the decode server to the card; the card's answer or null. */
    byte[] authId(byte[] command);

    /** Passes a read command of the decode server to the card; the card's answer or null. */
    byte[] readInfo(byte[] command);

    int getFailCode();

    ManagerInfo getManagerInfo();

    Context getmContext();

    void handlerError(int code);

    void handlerMessage(int what, Object obj);

    void readIDSuccess(IdentityCardZ card);
}
