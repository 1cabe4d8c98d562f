/*
 * Runs one SessionWorker read over a Bluetooth link, passing the driver's lock to be notified and
 * handing the decoded card to parseIdCard.
 */
package com.renletro.reader;

import com.renletro.protocol.ApduCommand;

/** A read through a Bluetooth reader, for {@link ReaderDriver}. */
class ServerSessionThread extends SessionWorker {
    private final ReaderDriver driver;

    ServerSessionThread(ReaderDriver driver, ReaderLink link, SamChannel channel) {
        super(link, channel, driver.managerInfo, driver.lock);
        this.driver = driver;
    }

    @Override
    void deliver(ApduCommand card) {
        driver.parseIdCard(card);
    }

    /**
     * The read's duration in milliseconds, or -1 while it still runs.
     */
    long getStatusTime() {
        return elapsed();
    }
}
