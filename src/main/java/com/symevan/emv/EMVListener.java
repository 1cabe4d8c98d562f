package com.symevan.emv;

import java.util.List;

/** The application's part of an EMV transaction. */
public interface EMVListener {

    /** Picks one of the candidate applications (JSON of each); -1 cancels. */
    int onSelectApp(List apps);

    /** The card data was read; false cancels. */
    boolean onReadData();

    /** The PIN typed by the cardholder for {@code pinType} ({@code EMVConstants.EMV_CVM_*}); null or short skips it. */
    String onReadPin(int pinType, int retry);

    /** Sends the authorisation request online; null when the host could not be reached. */
    EMVResponse onSubmitData();

    void onConfirmData();

    void onReversalData();
}
