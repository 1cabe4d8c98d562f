package com.renletro.client;

import com.renletro.sdk.DeviceInfoService;

/** Module registered for {@link DeviceInfoService}; the SDK's callers make no call on it. */
final class DeviceInfoClient implements DeviceInfoService {
}
