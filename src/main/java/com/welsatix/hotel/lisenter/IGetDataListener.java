/*
 * No-argument notice; the data itself is not passed through this call.
 */
package com.welsatix.hotel.lisenter;

/**
 * 数据已获取（如支付完成后刷新）
 */
public interface IGetDataListener {
    void gainedData();
}
