/*
 * Extends the sent-password record list. Tapping an entry in state 0 or 4 asks for confirmation,
 * then posts its id and the lock's mac from the host activity's intent to the cancel endpoint. On
 * success the host LockPwdManageActivity reloads its data; entries in any other state only produce
 * a toast.
 */
package com.welsatix.hotel.fragment.lock;

import android.view.View;

import com.welsatix.hotel.activity.LockPwdManageActivity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.model.LockPwdModel;
import com.welsatix.hotel.utils.Constants;

import java.util.HashMap;

/**
 * 密码管理的"作废密码"标签：同一份已发密码列表，点一条仍有效（状态 0、4）的密码确认后将其作废
 */
public class CancelPwdFragment extends SentPwdRecordFragment {

    public static final String user_cancelGrantOpenType = Constants.BASE_URL + "grantOpenType/cancelGrantOpenType";

    @Override
    public void initView() {
        super.initView();
        // setUrlArrs replaces rather than adds, so both the list query and the cancel URL are
        // passed to keep both cancellable on destroy.
        setUrlArrs(user_queryGrantOpenTypeListNew, user_cancelGrantOpenType);
    }

    @Override
    public void onItemClick(View view, int position) {
        final LockPwdModel.ResultListBean bean = sourceData.get(position);
        if (bean.getState() != 0 && bean.getState() != 4) {
            mContext.toastShow("密码已作废");
            return;
        }
        CommonDialog dialog = new CommonDialog(mContext, isDefine -> {
            // The request is sent only when the confirm button is chosen; cancelling does nothing.
            if (isDefine) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", bean.getId());
                params.put("mac", mContext.getIntent().getExtras().getString("mac"));
                presenter.requestPostJsonObjData(user_cancelGrantOpenType, params);
            }
        });
        dialog.show();
        dialog.setTitle("确定作废该密码吗？");
        dialog.setDefine("作废");
    }

    @Override
    public void returnData(String requestUrl, String response) {
        super.returnData(requestUrl, response);
        // Only the cancel response is handled here; replies for other URLs are left to the parent
        // class.
        if (user_cancelGrantOpenType.equals(requestUrl)) {
            ResultInfo info = ResultInfo.parse(response);
            if ("200".equals(info.code)) {
                mContext.showToastSuccess(info.msg);
                ((LockPwdManageActivity) mContext).refreshData();
            } else {
                mContext.toastShow(info.msg);
            }
        }
    }
}
