package com.renletro.client;

import com.renletro.sdk.RfidService;

/** Module registered for {@link RfidService}; the SDK's callers make no call on it. */
final class RfidClient implements RfidService {
}
