/*
 * Counts the text up from 0 to a set integer: callers chain withNumber and setDuration, then call
 * start, which runs a ValueAnimator that writes each intermediate int as the text.
 */
package com.welsatix.hotel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 数字从 0 滚动增长到目标值的 TextView
 */
public class RiseNumberTextView extends AppCompatTextView {
    private int number;
    /**
     * Animation length in milliseconds; defaults to one second.
     */
    private long duration = 1000;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the target; nothing changes on screen until start.
     */
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        // Each call builds a new animator; with number 0 the text simply shows 0.
        ValueAnimator animator = ValueAnimator.ofInt(0, number).setDuration(duration);
        animator.addUpdateListener(animation -> setText(String.valueOf(animation.getAnimatedValue())));
        animator.start();
    }
}
