/*
 * Lists registered property records with the property name, address, police area, and owner with
 * phone. Row clicks and the row's delete, edit and connect buttons all report to a single
 * OnItemClickLisener, and the row at mSelect is drawn selected. The base OnItemClickLitener is not
 * used for row clicks, because onItemClick is overridden.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;
import android.view.View;

import com.welsatix.hotel.R;
import com.welsatix.hotel.model.ConnectRecordModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 已备案房屋信息列表：名称、地址、警务区、产权人；条目上可删除、编辑、关联到房间，点击条目选中它
 */
public class ConnectionRecordAdapter extends BaseItemAdapter<ConnectRecordModel.ResultListBean> {
    private OnItemClickLisener mOnItemClickLisener;

    public interface OnItemClickLisener {
        void onItemClick(int position);

        void onItemClickDelete(int position);

        void onItemClickEdit(int position);

        void onItemClickConnect(int position);
    }

    public ConnectionRecordAdapter(Context context) {
        super(context, R.layout.item_connect_record);
        // With -1, no row appears selected until the caller changes mSelect.
        mSelect = -1;
    }

    public void setmOnItemClickLisener(OnItemClickLisener mOnItemClickLisener) {
        this.mOnItemClickLisener = mOnItemClickLisener;
    }

    @Override
    protected void bind(final SuperViewHolder holder, ConnectRecordModel.ResultListBean item, int position) {
        setText(holder, R.id.tv_name, item.getWyfmc());
        setText(holder, R.id.tv_address, item.getWyfdzQhnxxdz());
        setText(holder, R.id.tv_police_area, item.getWyfdzSsjwq());
        // The owner name and phone are joined with two spaces into one text view.
        setText(holder, R.id.tv_owner, item.getCqrXm() + "  " + item.getLxdh());
        holder.itemView.setSelected(position == mSelect);
        // Each button reads the adapter position when it is clicked, so after a removal it reports
        // the row's current place and not the position it was bound at.
        holder.getView(R.id.tv_delete).setOnClickListener(v -> mOnItemClickLisener.onItemClickDelete(holder.getAdapterPosition()));
        holder.getView(R.id.tv_edit).setOnClickListener(v -> mOnItemClickLisener.onItemClickEdit(holder.getAdapterPosition()));
        holder.getView(R.id.tv_connect).setOnClickListener(v -> mOnItemClickLisener.onItemClickConnect(holder.getAdapterPosition()));
    }

    /**
     * The base method's NO_POSITION check does not apply here; the position goes straight to the
     * OnItemClickLisener.
     */
    @Override
    protected void onItemClick(View view, int position) {
        if (mOnItemClickLisener != null) {
            mOnItemClickLisener.onItemClick(position);
        }
    }
}
