/*
 * Shows one group of Result04_03Entity records as a collapsible section. The header shows the
 * first record's entity name next to a fixed label, and each expanded row fills all thirteen
 * fields of the shared result04 item holder, adding three funding fields to the ten used by the
 * other result04 sections. Collapsed, it reports zero rows, and a header tap hands this section to
 * the ClickListener.
 */
package com.welsatix.hotel.pcheck.ui.result04;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.model.Result04_03Entity;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class ExpandableContactsSection04_03 extends Section {

    /**
     * Starts collapsed, so only the header shows until the flag is set.
     */
    private boolean expanded = false;
    private final List<Result04_03Entity> list;
    private final ClickListener clickListener;

    public ExpandableContactsSection04_03(List<Result04_03Entity> list, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_income_detail_child04)
                .headerResourceId(R.layout.item_income_detail04)
                .build());

        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        // With two records this returns 0 collapsed and 2 expanded; after setExpanded the adapter
        // must be refreshed for rows to appear or vanish.
        return expanded ? list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every row holder of this section comes from getItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        itemHolder.tv_value01.setText("企业（机构）名称：" + list.get(position).getEntName() );
        itemHolder.tv_value02.setText("社会信用代码：" + list.get(position).getCreditCode());
        itemHolder.tv_value03.setText("注册号："+list.get(position).getRegNo());
        itemHolder.tv_value04.setText("企业（机构）类型："+list.get(position).getEntType());
        itemHolder.tv_value05.setText("注册资本(万元) ："+list.get(position).getRegCapital());
        itemHolder.tv_value06.setText("企业状态："+list.get(position).getEntStatus());
        itemHolder.tv_value07.setText("行业名称："+list.get(position).getIndCatName());
        itemHolder.tv_value08.setText("企业(机构)省份 ："+list.get(position).getRegOrgProvince());
        itemHolder.tv_value09.setText("注册资本币种："+list.get(position).getRegCapCurrency());
        itemHolder.tv_value10.setText("职务(身份)："+list.get(position).getPersonName());
        // Only this section fills the last three fields; each value is joined to its label as
        // text.
        itemHolder.tv_value11.setText("出资方式："+list.get(position).getFundForm());
        itemHolder.tv_value12.setText("认缴金额："+list.get(position).getSubFundAmount());
        itemHolder.tv_value13.setText("出资比例："+list.get(position).getFundRatio());
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.imgArrow.setText(expanded ? "收起" : "查看");

        // Set on each bind and passing this section, so the listener knows which section to
        // toggle.
        headerHolder.rootView.setOnClickListener(v -> clickListener.onHeaderRootViewClicked(this));

        // All header values come from the first record, so the list needs at least one entry.
        headerHolder.tv_xuhao.setText(list.get(0).getXuhao()+"");
        headerHolder.tv_time.setText(list.get(0).getEntName());
        // A fixed label, where the 04_01 section shows a record value.
        headerHolder.tv_group_anhao.setText("股东");
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public interface ClickListener {
        void onItemRootViewClicked(final ExpandableContactsSection04_03 section, final int itemAdapterPosition);
        void onHeaderRootViewClicked(final ExpandableContactsSection04_03 section);
    }
}
