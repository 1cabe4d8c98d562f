/*
 * Single-choice list of recharge products backed by PriceModel rows. Drawing is handed to the
 * shared static bindProduct of the other CheckProductAdapter, so both product lists render the
 * same way.
 */
package com.welsatix.hotel.pcheck.adapter;

import android.content.Context;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.BaseItemAdapter;
import com.welsatix.hotel.pcheck.model.PriceModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 充值产品单选列表（与 adapters.CheckProductAdapter 相同，数据为 PriceModel）
 */
public class CheckProductAdapter extends BaseItemAdapter<PriceModel.ResultListBean> {

    public CheckProductAdapter(Context context) {
        super(context, R.layout.item_check_product);
    }

    @Override
    protected void bind(SuperViewHolder holder, PriceModel.ResultListBean item, int position) {
        // The selected flag is true only for the row whose position equals mSelect, the selection
        // index inherited from the base adapter.
        com.welsatix.hotel.adapters.CheckProductAdapter.bindProduct(holder, item.getProductName(), item.getPrice(),
                item.getCommet(), position == mSelect);
    }
}
