package com.renletro.client;

import com.renletro.sdk.AudioService;

/** Module registered for {@link AudioService}; the SDK's callers make no call on it. */
final class AudioClient implements AudioService {
}
