package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's H5AuthActivity (the vendor's web payment screen; the SDK is not served by any
 * registry). The app only names the class, to adapt its screen size.
 */
public class H5AuthActivity extends Activity {
}
