/*
 * Supplies a DropDownMenu with one tab view and one detail view for each list item, and receives
 * open and close callbacks with the tab views. The menu links itself in through setMenu, which
 * lets subclasses close it with closeDetail.
 */
package com.welsatix.hotel.widget.dropDownMenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatix.hotel.widget.dropDownMenu.DropDownMenu;

import java.util.List;

/**
 * 下拉菜单的数据源：每一项有一个菜单头（getMenuView）和一个展开后的详情页（getDetailView）
 */
public abstract class SimpleDropDownAdapter<T> {
    protected LayoutInflater mInflater;
    protected List<T> mDatas;
    protected Context mContext;
    private DropDownMenu menu;

    public SimpleDropDownAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list counts as empty, which gives a menu with no tabs.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Receives the tab view of the item just opened; onMenuClose receives the tab being closed.
     */
    public abstract void onMenuOpen(View v);

    public abstract void onMenuClose(View v);

    public abstract View getMenuView(int position, ViewGroup parentView);

    public abstract View getDetailView(int position, ViewGroup parentView);

    public void setMenu(DropDownMenu menu) {
        this.menu = menu;
    }

    /** 收起当前展开的详情页 */
    public void closeDetail() {
        // Does nothing until a menu has been linked through setAdapter.
        if (menu != null) {
            menu.close();
        }
    }
}
