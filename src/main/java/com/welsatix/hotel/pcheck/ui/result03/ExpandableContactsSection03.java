/*
 * Shows one group of Result03Entity records as a collapsible section of a sectioned RecyclerView,
 * with a header built from the first record and, only while expanded, one row per record. The
 * adapter asks getContentItemsTotal for the row count, makes holders through the two factory
 * methods and fills them through the two bind methods. The expanded flag is the only changing
 * state, and a header tap hands this section to the ClickListener.
 */
package com.welsatix.hotel.pcheck.ui.result03;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.model.Result03Entity;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class ExpandableContactsSection03 extends Section {

    /**
     * Starts collapsed, so a new section shows only its header.
     */
    private boolean expanded = false;
    private final List<Result03Entity> list;
    private final ClickListener clickListener;

    public ExpandableContactsSection03(List<Result03Entity> list, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_income_detail_child03)
                .headerResourceId(R.layout.item_income_detail)
                .build());

        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        // With three records this returns 0 while collapsed and 3 once expanded; changing the flag
        // redraws nothing until the adapter is refreshed.
        return expanded ? list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // position counts from 0 within this section's rows, so it indexes list directly.
        itemHolder.tv_value01.setText("标题："+list.get(position).getTitle());
        itemHolder.tv_value02.setText("内容：" + list.get(position).getContent() );
        itemHolder.tv_value03.setText("匹配度：" + list.get(position).getMatchRatio() );
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.imgArrow.setText(expanded ? "收起" : "查看");

        // Set again on each bind and passes this section, so one listener can serve many sections
        // and know which header was tapped.
        headerHolder.rootView.setOnClickListener(v -> clickListener.onHeaderRootViewClicked(this));

        // All header fields come from the first record, so the list must hold at least one entry
        // even while collapsed.
        headerHolder.tv_xuhao.setText(list.get(0).getXuhao()+"");
        headerHolder.tv_group_anhao.setText(list.get(0).getDataType());
        headerHolder.tv_time.setText(list.get(0).getReviewTime());
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public interface ClickListener {
        void onItemRootViewClicked(final ExpandableContactsSection03 section, final int itemAdapterPosition);
        void onHeaderRootViewClicked(final ExpandableContactsSection03 section);
    }
}
