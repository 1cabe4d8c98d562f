package com.renletro.client;

import com.renletro.sdk.CardService;

/** Module registered for {@link CardService}; the SDK's callers make no call on it. */
final class CardClient implements CardService {
}
