/*
 * Binds each recharge record into item_recharge_record. It turns the numeric payment type and
 * status into labels, adds a currency suffix to the amount and puts a prefix on the order number.
 */
package com.welsatix.hotel.pcheck.adapter;

import android.content.Context;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.BaseItemAdapter;
import com.welsatix.hotel.pcheck.model.RechargeRecordModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 充值记录：产品、金额、支付方式、状态、时间、订单号
 */
public class RechargeRecordAdapter extends BaseItemAdapter<RechargeRecordModel.ResultListBean> {

    public RechargeRecordAdapter(Context context) {
        super(context, R.layout.item_recharge_record);
    }

    @Override
    protected void bind(SuperViewHolder holder, RechargeRecordModel.ResultListBean item, int position) {
        setText(holder, R.id.tv_product_name, item.getProductName());
        setText(holder, R.id.tv_price, item.getTotalAmt() + "元");
        // Only paymentType 1 maps to Alipay; 0, 2 or any other value is labelled WeChat.
        setText(holder, R.id.tv_pay_type, item.getPaymentType() == 1 ? "支付宝" : "微信");
        // Likewise, only status 1 reads as paid, and every other value shows unpaid.
        setText(holder, R.id.tv_state, item.getStatus() == 1 ? "已支付" : "未支付");
        setText(holder, R.id.tv_time, item.getCreateTime());
        setText(holder, R.id.tv_order_no, "订单号：" + item.getOrderNo());
    }
}
