package com.renletro.reader;

/** Counts the finished latency probes of one network check. */
class CheckCounter {
    private final ReaderManagerService manager;
    private int count;
    private final int total;

    CheckCounter(ReaderManagerService manager, int start, int total) {
        this.manager = manager;
        this.count = start;
        this.total = total;
    }

    void increment() {
        count++;
    }

    boolean isDone() {
        return count >= total;
    }
}
