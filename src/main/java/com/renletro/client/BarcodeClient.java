package com.renletro.client;

import com.renletro.sdk.BarcodeService;

/** Module registered for {@link BarcodeService}; the SDK's callers make no call on it. */
final class BarcodeClient implements BarcodeService {
}
