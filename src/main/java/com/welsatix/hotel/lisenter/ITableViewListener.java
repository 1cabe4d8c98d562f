package com.welsatix.hotel.lisenter;

import com.welsatix.hotel.bean.TravellerEntity;

/**
 * 房态表的点击事件
 */
public interface ITableViewListener {
    /** 点击左上角的当前时间 */
    void onCurrentTimeClicked();

    /** 点击日历 */
    void onCalenderClicked();

    /** 点击单元格，status "1" 已有订单，"2" 未选中，"3" 已选中 */
    void onCellClicked(String status, TravellerEntity info);
}
