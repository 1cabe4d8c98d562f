/*
 * Binds the service product choices into item_check_product, showing the name, the price and the
 * description, and marks the row at mSelect as selected.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ServiceFeeEntity;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 服务产品单选列表：名称、价格、说明，选中的一项高亮
 */
public class CheckProductAdapter extends BaseItemAdapter<ServiceFeeEntity> {

    public CheckProductAdapter(Context context) {
        super(context, R.layout.item_check_product);
    }

    @Override
    protected void bind(SuperViewHolder holder, ServiceFeeEntity item, int position) {
        bindProduct(holder, item.getProductName(), item.getPrice(), item.getCommet(), position == mSelect);
    }

    /** 产品条目：名称、"价格元"、说明，选中状态 */
    public static void bindProduct(SuperViewHolder holder, String name, String price, String commet, boolean selected) {
        setText(holder, R.id.tv_product_name, name);
        setText(holder, R.id.tv_price, price + "元");
        setText(holder, R.id.tv_commet, commet);
        // The selected flag changes nothing except the view's selected state, so the highlight
        // depends on the layout's state-aware drawables.
        holder.itemView.setSelected(selected);
    }
}
