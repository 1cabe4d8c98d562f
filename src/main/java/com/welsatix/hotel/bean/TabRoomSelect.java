/*
 * Immutable event holding the selected tab position, which is fixed at construction and not
 * range-checked.
 */
package com.welsatix.hotel.bean;

/**
 * 门店页选中的房型/房间标签（粘性事件）
 */
public class TabRoomSelect {
    private final int position;

    public TabRoomSelect(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
