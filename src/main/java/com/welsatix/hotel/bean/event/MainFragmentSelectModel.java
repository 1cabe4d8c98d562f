/*
 * Immutable event carrying the selected position of the main page; toString includes the position
 * so logged events show it.
 */
package com.welsatix.hotel.bean.event;

/**
 * 主页选中的页面
 */
public class MainFragmentSelectModel {
    private final int position;

    public MainFragmentSelectModel(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "MainFragmentSelectModel{position=" + position + "}";
    }
}
