/*
 * Gives a RelativeLayout a default white background and a 4dp elevation so the system draws a drop
 * shadow under it.
 */
package com.welsatix.hotel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 带阴影的 RelativeLayout（白底，4dp 投影）
 */
public class ShadowRelativeLayout extends RelativeLayout {

    public ShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in XML is kept; an elevation shadow needs a background to take its
        // outline from.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Converts 4dp to pixels, e.g. 12px at density 3.
        setElevation(4 * getResources().getDisplayMetrics().density);
    }
}
