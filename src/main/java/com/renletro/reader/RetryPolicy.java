package com.renletro.reader;

/** Decides whether a failed read is tried again. */
public interface RetryPolicy {
    boolean tryAgain(int attempt);
}
