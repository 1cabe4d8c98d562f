/*
 * Drives one collapsible group in a sectioned list. The header always shows the first record's
 * serial number, case code and filing date, and body rows exist only while the expanded flag is
 * set, one row per record with seven labelled case fields. Header and row clicks go to the
 * ClickListener given at construction. setExpanded only changes the flag, so nothing here
 * refreshes the list on its own.
 */
package com.welsatix.hotel.pcheck.ui.result02;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.model.Result02Entity;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

/**
 * 被执行人查询结果中的一条执行记录：标题行（序号、案号、立案时间），点开后是案件详情
 */
public class ExpandableContactsSection02 extends Section {

    /**
     * Thirteen label ids in layout order; onBindItemViewHolder fills as many as it has values and
     * hides the rest.
     */
    private static final int[] VALUE_IDS = {R.id.tv_value01, R.id.tv_value02, R.id.tv_value03, R.id.tv_value04,
            R.id.tv_value05, R.id.tv_value06, R.id.tv_value07, R.id.tv_value08, R.id.tv_value09, R.id.tv_value10,
            R.id.tv_value11, R.id.tv_value12, R.id.tv_value13};

    private boolean expanded = false;
    private final List<Result02Entity> list;
    private final ClickListener clickListener;

    public ExpandableContactsSection02(List<Result02Entity> list, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_income_detail_child04)
                .headerResourceId(R.layout.item_income_detail)
                .build());

        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        // Reporting zero rows while collapsed is what hides the body; with three records an
        // expanded section shows the header plus three rows.
        return expanded ? list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Result02Entity entity = list.get(position);
        String[] values = {"案号：" + entity.getCaseCode(), "执行法院：" + entity.getCourtName(),
                "所在地区：" + entity.getAreaName(), "立案时间：" + entity.getRegDate(),
                "生效法律文书确定的义务：" + entity.getDuty(), "被执行人的履行情况：" + entity.getLostType(),
                "失信被执行人行为具体情形：" + entity.getDisruptTypeCommet()};
        for (int i = 0; i < VALUE_IDS.length; i++) {
            TextView tv = holder.itemView.findViewById(VALUE_IDS[i]);
            // With seven values, indexes 0 to 6 are shown and filled and tv_value08 to tv_value13
            // are hidden, so every label is either set or hidden on each bind.
            tv.setVisibility(i < values.length ? View.VISIBLE : View.GONE);
            if (i < values.length) {
                tv.setText(values[i]);
            }
        }
        // The position passed on is the adapter-wide one read at click time, not the index into
        // list.
        holder.itemView.setOnClickListener(v -> clickListener.onItemRootViewClicked(this, holder.getAdapterPosition()));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // The header describes the first record, whatever the number of records.
        Result02Entity entity = list.get(0);
        ((TextView) view.findViewById(R.id.imgArrow)).setText(expanded ? "收起" : "查看");
        ((TextView) view.findViewById(R.id.tv_xuhao)).setText(entity.getXuhao() + "");
        ((TextView) view.findViewById(R.id.tv_group_anhao)).setText(entity.getCaseCode());
        ((TextView) view.findViewById(R.id.tv_time)).setText(entity.getRegDate());
        view.setOnClickListener(v -> clickListener.onHeaderRootViewClicked(this));
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public interface ClickListener {
        void onItemRootViewClicked(final ExpandableContactsSection02 section, final int itemAdapterPosition);

        void onHeaderRootViewClicked(final ExpandableContactsSection02 section);
    }
}
