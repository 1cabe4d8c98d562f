package com.renletro.client;

import com.renletro.sdk.BankCardReader;

/** Module registered for {@link BankCardReader}; the SDK's callers make no call on it. */
final class ScannerClient implements BankCardReader {
}
