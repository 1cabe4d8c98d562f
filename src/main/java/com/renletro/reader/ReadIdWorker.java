package com.renletro.reader;

import com.renletro.protocol.ApduCommand;

/** A read through a reader on any link, for {@link ReadIDCardDriver}. */
class ReadIdWorker extends SessionWorker {
    private final ReadIDCardDriver driver;

    ReadIdWorker(ReadIDCardDriver driver, CardReader reader, SamChannel channel) {
        super(reader, channel, driver.managerInfo, driver.readLock);
        this.driver = driver;
    }

    @Override
    void deliver(ApduCommand card) {
        driver.idReturned(card);
    }

    long getElapsedMillis() {
        return elapsed();
    }
}
