/*
 * Feeds map search results to a ListView, and each row shows a point's name and address. The list
 * is kept by reference, so the caller must call notifyDataSetChanged itself after changing it.
 */
package com.welsatix.hotel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.PointEntity;

import java.util.ArrayList;

/**
 * 地图搜索结果列表（ListView）：地点名称和地址
 */
public class PoiSearchAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<PointEntity> list;

    public PoiSearchAdapter(Context context, Activity activity, ArrayList<PointEntity> list) {
        // The inflater comes from the activity when one is given and from context otherwise, so
        // either argument may be null, but not both.
        this.inflater = LayoutInflater.from(activity != null ? activity : context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so the ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its two texts are reset, so the row layout
        // has to contain no other per-item state.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_baidumap_address, parent, false);
        PointEntity entity = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(entity.getPointName());
        ((TextView) view.findViewById(R.id.tv_address)).setText(entity.getPointAddress());
        return view;
    }
}
