/*
 * Holds one Android Drawable, set by the constructor and read or replaced through its accessors.
 */
package com.welsatix.hotel.pcheck.model;

import android.graphics.drawable.Drawable;

public class DataBean {
    private Drawable imageUrl;

    public DataBean(Drawable imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Drawable getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(Drawable imageUrl) {
        this.imageUrl = imageUrl;
    }
}
