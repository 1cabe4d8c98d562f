/*
 * Runs one SessionWorker read over a USB-OTG link, passing the driver's waitLock to be notified
 * and its managerInfo for the decode.
 */
package com.renletro.reader;

import com.renletro.protocol.ApduCommand;

/** A read through a USB-OTG reader, for {@link OtgReaderDriver}. */
class ReaderWorker extends SessionWorker {
    private final OtgReaderDriver driver;

    ReaderWorker(OtgReaderDriver driver, UsbReaderLink link, SamChannel channel) {
        super(link, channel, driver.managerInfo, driver.waitLock);
        this.driver = driver;
    }

    @Override
    void deliver(ApduCommand card) {
        driver.handleCardData(card);
    }

    /**
     * The read's duration in milliseconds, or -1 while it still runs.
     */
    long getStatus() {
        return elapsed();
    }
}
