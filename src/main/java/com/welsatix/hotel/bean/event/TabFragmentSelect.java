/*
 * Immutable event naming both the order tab and its position; both are fixed at construction and
 * not checked against each other.
 */
package com.welsatix.hotel.bean.event;

import com.welsatix.hotel.enums.OrderTabEnum;

/**
 * 订单页选中的标签
 */
public class TabFragmentSelect {
    private final OrderTabEnum tab;
    private final int position;

    public TabFragmentSelect(OrderTabEnum tab, int position) {
        this.tab = tab;
        this.position = position;
    }

    public OrderTabEnum getTab() {
        return tab;
    }

    public int getPosition() {
        return position;
    }
}
