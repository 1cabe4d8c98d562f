package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for UMeng share's UMImage (vendor SDK, not served by any registry): an image from a drawable resource.
 */
public class UMImage {

    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public Bitmap asBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
