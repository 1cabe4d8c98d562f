/*
 * Converts dp to whole pixels, rounding to nearest, so 10 dp at density 2.75 gives 28 px.
 */
package com.welsatix.hotel.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class TextSizeUtils {

    public static int Dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
