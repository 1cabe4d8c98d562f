/*
 * Immutable event telling the order page whether to reload and, if the house source was switched,
 * which one.
 */
package com.welsatix.hotel.bean.event;

/**
 * 订单页是否需要重新加载，以及切换到的房源（id 0 = 未切换）
 */
public class OrderFragmentLoadState {
    private final boolean needLoad;
    private final int id;
    private final String name;

    public OrderFragmentLoadState(boolean needLoad) {
        // The one-argument form means no switch: id 0 and name null.
        this(needLoad, 0, null);
    }

    public OrderFragmentLoadState(boolean needLoad, int id, String name) {
        this.needLoad = needLoad;
        this.id = id;
        this.name = name;
    }

    public boolean isNeedLoad() {
        return needLoad;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
