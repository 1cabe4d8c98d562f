/*
 * Fills one row of the room door-lock list from a RoomLockModel.ResultListBean: the constructor
 * hands item_room_gate_lock to BaseItemAdapter, and bind writes the room name, the room type name
 * and a bound or unbound lock label.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.welsatix.hotel.R;
import com.welsatix.hotel.model.RoomLockModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 房间门锁列表：房间名、房型，是否已绑定门锁；点击进入门锁管理
 */
public class RoomGateLocksAdapter extends BaseItemAdapter<RoomLockModel.ResultListBean> {

    public RoomGateLocksAdapter(Context context) {
        super(context, R.layout.item_room_gate_lock);
    }

    @Override
    protected void bind(SuperViewHolder holder, RoomLockModel.ResultListBean item, int position) {
        setText(holder, R.id.tv_room_name, item.getRoomName());
        setText(holder, R.id.tv_house_name, item.getHouseName());
        // getMac is turned into text with toString, so any non-null value counts as bound; both
        // null and an empty string give the "not bound" label.
        String mac = item.getMac() == null ? "" : item.getMac().toString();
        setText(holder, R.id.tv_lock_state, TextUtils.isEmpty(mac) ? "未绑定门锁" : "已绑定门锁");
    }
}
