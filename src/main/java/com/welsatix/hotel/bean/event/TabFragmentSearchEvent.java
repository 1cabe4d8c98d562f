/*
 * Immutable event pairing an order tab with the search text typed for it; the text is kept as
 * given, so it may be null or empty.
 */
package com.welsatix.hotel.bean.event;

import com.welsatix.hotel.enums.OrderTabEnum;

/**
 * 订单列表页的搜索
 */
public class TabFragmentSearchEvent {
    private final OrderTabEnum tab;
    private final String searchContent;

    public TabFragmentSearchEvent(OrderTabEnum tab, String searchContent) {
        this.tab = tab;
        this.searchContent = searchContent;
    }

    public OrderTabEnum getTab() {
        return tab;
    }

    public String getSearchContent() {
        return searchContent;
    }
}
