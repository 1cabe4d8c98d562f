/*
 * Argument-free hook; whatever reload it triggers is up to the implementer.
 */
package com.welsatix.hotel.lisenter;

/**
 * 通知页面重新加载数据
 */
public interface IDataRefreshCallback {
    void refresh();
}
