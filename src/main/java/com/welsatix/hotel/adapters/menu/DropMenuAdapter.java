/*
 * Supplies the header tabs and drop-down panels for a menu built on SimpleDropDownAdapter, reading
 * tab and detail text from the inherited mDatas by position. getMenuView builds each tab, and
 * getDetailView builds the panel under it. Positions 0 and 1 get a list of fixed choices shown
 * through MenuAdapter. Positions 2 and 3 get a single text view. Both list panels fill the shared
 * mCateList field just before handing it to their adapter, and their confirm view calls the
 * inherited closeDetail.
 */
package com.welsatix.hotel.adapters.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.widget.dropDownMenu.adapter.SimpleDropDownAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropMenuAdapter extends SimpleDropDownAdapter<String> {

    /**
     * Each initCateList call replaces this with a new list object, so an adapter built for an
     * earlier panel keeps the list it was given rather than seeing it changed.
     */
    private List<String> mCateList; // 分类数据源

    /**
     * Tab titles and detail text are read from mDatas by position, so whatever list backs mDatas
     * needs an entry for every position the menu asks for.
     */
    public DropMenuAdapter(Context context, List list) {

        super(context, list);
    }

    /**
     * The open and close hooks do nothing, since getDetailView inflates a fresh panel each time it
     * is called.
     */
    @Override
    public void onMenuOpen(View v) {

    }

    @Override
    public void onMenuClose(View v) {

    }

    @Override
    public View getMenuView(int position, ViewGroup parentView) {
        // Inflated with attachToRoot false so the caller decides where the tab view goes; the
        // title is the mDatas entry at the same position.
        View v = mInflater.inflate(R.layout.layout_drop_menu_tab, parentView, false);
        TextView textView = (TextView) v.findViewById(R.id.tv_menu_name);
        textView.setText(mDatas.get(position));
        return v;
    }


    @Override
    public View getDetailView(int position, ViewGroup parentView) {

        // Positions 0 and 1 get the two list panels, and 2 and 3 share the plain text panel; any
        // other position falls through and yields null.
        switch (position) {
            case 0:
                return loadCatePage(position, parentView);
            case 1:
                return loadCatePage2(position, parentView);
            case 2:
                return loadDetailPage(position, parentView);
            case 3:
                return loadDetailPage(position, parentView);
        }

        return null;
    }

    private View loadDetailPage(int position, ViewGroup parentView) {
        TextView view = (TextView) mInflater.inflate(R.layout.layout_drop_menu_detail, parentView, false);
        view.setText(mDatas.get(position));

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The inflated height is scaled by position plus one, so position 2 is three times and
        // position 3 four times as tall; this needs a fixed pixel height, because the match and
        // wrap constants are negative.
        params.height *= (position + 1);
        view.setLayoutParams(params);
        return view;
    }

    // 加载分类页面
    private View loadCatePage(int position, ViewGroup parentView) {
        // Must run before adapter.setData below, which hands this freshly built list to the
        // MenuAdapter.
        initCateList();

        View view = mInflater.inflate(R.layout.layout_drop_menu_list_recycleview, parentView, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.constellation);
        View tv_ok = view.findViewById(R.id.tv_ok);
        // 确认按钮
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "确认", Toast.LENGTH_SHORT).show();
                closeDetail();
            }
        });
        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        MenuAdapter adapter = new MenuAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickLitener(new MenuAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // This position shadows the panel position and is the row index reported by
                // MenuAdapter; it is only shown in a toast.
                Toast.makeText(mContext, position + "", Toast.LENGTH_SHORT).show();
            }
        });
        adapter.setData(mCateList);

        return view;
    }

    // 加载分类页面
    private View loadCatePage2(int position, ViewGroup parentView) {
        // Same layout and wiring as loadCatePage; only the choice list built here differs.
        initCateList2();

        View view = mInflater.inflate(R.layout.layout_drop_menu_list_recycleview, parentView, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.constellation);
        View tv_ok = view.findViewById(R.id.tv_ok);
        // 确认按钮
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "确认", Toast.LENGTH_SHORT).show();
                closeDetail();
            }
        });
        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        MenuAdapter adapter = new MenuAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickLitener(new MenuAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Toast.makeText(mContext, position + "", Toast.LENGTH_SHORT).show();
            }
        });
        // mCateList now holds the three entries from initCateList2, so this panel shows those
        // rather than the five from initCateList.
        adapter.setData(mCateList);

        return view;
    }


    /**
     * Five fixed entries for the panel at position 0; building a new list on each call stops
     * repeated opens from appending duplicates.
     */
    private void initCateList() {
        mCateList = new ArrayList<>();
        mCateList.add("全部门店");
        mCateList.add("玫瑰院子");
        mCateList.add("海棠院子");
        mCateList.add("石榴院子");
        mCateList.add("生日蛋糕");
    }

    /**
     * Three fixed entries for the panel at position 1, built the same way.
     */
    private void initCateList2() {
        mCateList = new ArrayList<>();
        mCateList.add("爱彼迎");
        mCateList.add("如家");
        mCateList.add("七天连锁");
    }
}
