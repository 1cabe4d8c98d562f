package com.arcsoft.idcardveri;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for ArcSoft's IdCardVerifyManager (ID photo vs. live face SDK with native code and an online activation,
 * not served by any registry). Activation is a licence check: no key is made here, so active() always refuses with
 * {@link #MERR_ACTIVE_KEY_INVALID}; the SDK never reaches the activated state (90114).
 */
public class IdCardVerifyManager {

    /** Activated before: the only answer that lets the app go on. Never returned here. */
    public static final int MERR_ALREADY_ACTIVATED = 90114;
    /** The app id / SDK key pair was refused. */
    public static final int MERR_ACTIVE_KEY_INVALID = 90118;
    /** Arguments missing. */
    public static final int MERR_INVALID_PARAM = 2;

    private static final IdCardVerifyManager INSTANCE = new IdCardVerifyManager();

    public static IdCardVerifyManager getInstance() {
        return INSTANCE;
    }

    public int active(Context context, String appId, String sdkKey) {
        if (context == null || appId == null || appId.isEmpty() || sdkKey == null || sdkKey.isEmpty()) {
            return MERR_INVALID_PARAM;
        }
        return MERR_ACTIVE_KEY_INVALID;
    }

    /**
     * Similarity of an ID-card photo and a live photo (0 to 1), or a negative error code. Comparing needs the
     * activation that {@link #active} never grants, so it is always refused.
     */
    public double compare(Bitmap idCardPhoto, Bitmap livePhoto) {
        return -MERR_ACTIVE_KEY_INVALID;
    }
}
