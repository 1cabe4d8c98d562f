/*
 * Shows each room type as one row of the shared item_menu_child layout, where bind writes only the
 * type's name.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;

import com.welsatix.hotel.R;
import com.welsatix.hotel.model.RoomsTypeModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 房型名称列表；点击进入该房型的编辑
 */
public class RoomsAdapter extends BaseItemAdapter<RoomsTypeModel.ResultListBean> {

    public RoomsAdapter(Context context) {
        super(context, R.layout.item_menu_child);
    }

    @Override
    protected void bind(SuperViewHolder holder, RoomsTypeModel.ResultListBean item, int position) {
        // No other field of the room type is shown, so rows with equal names look the same.
        setText(holder, R.id.tv_menu_child_name, item.getName());
    }
}
