package com.renletro.client;

import com.renletro.sdk.MagneticService;

/** Module registered for {@link MagneticService}; the SDK's callers make no call on it. */
final class MagneticClient implements MagneticService {
}
