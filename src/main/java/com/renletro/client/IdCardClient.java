package com.renletro.client;

import com.renletro.sdk.IdCardService;

/** Module registered for {@link IdCardService}; the SDK's callers make no call on it. */
final class IdCardClient implements IdCardService {
}
