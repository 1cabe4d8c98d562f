package com.welsatix.hotel;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tencent X5 under the tests (com/robolectric.properties): its kernel download is not started. Its handler thread and
 * preferences singleton outlive one test's application, and a commit left waiting there deadlocked a later test's
 * App.onCreate. The start driver runs it as written.
 */
@Implements(QbSdk.class)
public class X5Shadow {

    /**
     * The empty body replaces the SDK call completely, so the PreInitCallback passed in is never
     * called.
     */
    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
    }
}
