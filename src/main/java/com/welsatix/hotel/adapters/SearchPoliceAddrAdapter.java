/*
 * Lists the police-area search results with one item_baidumap_address row per result: a name line
 * and a line with the parent organisation's full name.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;

import com.welsatix.hotel.R;
import com.welsatix.hotel.model.PoliceAddressModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 警务区搜索结果：警务区名称和所属上级机构全称；点击选中
 */
public class SearchPoliceAddrAdapter extends BaseItemAdapter<PoliceAddressModel.ResultListBean> {

    public SearchPoliceAddrAdapter(Context context) {
        super(context, R.layout.item_baidumap_address);
    }

    @Override
    protected void bind(SuperViewHolder holder, PoliceAddressModel.ResultListBean item, int position) {
        // getZzjgmc fills the title view and getSjzzjgQc fills the address view of a layout also
        // used for map addresses.
        setText(holder, R.id.tv_name, item.getZzjgmc());
        setText(holder, R.id.tv_address, item.getSjzzjgQc());
    }
}
