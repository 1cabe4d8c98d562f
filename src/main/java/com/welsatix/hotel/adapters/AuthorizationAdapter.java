/*
 * Binds one ID-card unlock authorization per row into item_authorization, showing the holder's
 * name, the number, the validity period and the remarks.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;

import com.welsatix.hotel.R;
import com.welsatix.hotel.model.IDAuthorizationModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 身份证开锁授权列表：使用者、证件号、有效期（无失效时间为长期）、备注；点击条目取消授权
 */
public class AuthorizationAdapter extends BaseItemAdapter<IDAuthorizationModel.ResultListBean> {

    public AuthorizationAdapter(Context context) {
        super(context, R.layout.item_authorization);
    }

    @Override
    protected void bind(SuperViewHolder holder, IDAuthorizationModel.ResultListBean item, int position) {
        setText(holder, R.id.tv_name, item.getUseName());
        setText(holder, R.id.tv_id, item.getNo());
        // A null end time prints "长期", for example start S with no end shows "S 至 长期"; a null
        // start time would print as the text "null".
        setText(holder, R.id.tv_time, item.getStartTime() + " 至 " + (item.getEndTime() == null ? "长期" : item.getEndTime()));
        setText(holder, R.id.tv_remarks, item.getRemarks());
    }
}
