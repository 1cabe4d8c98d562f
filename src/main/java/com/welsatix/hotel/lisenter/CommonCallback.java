/*
 * One-method hook with no arguments; the implementer decides what a fresh search runs.
 */
package com.welsatix.hotel.lisenter;

/**
 * 搜索框内容变化时，由宿主通知页面重新搜索
 */
public interface CommonCallback {
    void search();
}
