/*
 * Shows the passwords already sent for one lock, paged ten rows at a time in a pull-to-refresh
 * list, for the device whose "mac" comes from the host activity's intent. gainData posts the
 * current page number to the list endpoint. returnData clears the rows when page 1 comes back,
 * appends them on later pages, and hands the shared list back to the adapter. Pull-to-refresh and
 * refresh() reset the page to 1, and load-more moves it forward by one. Tapping a row in state 0
 * or 4 asks for confirmation and then opens the messaging app with the password command and its
 * expiry time filled in.
 */
package com.welsatix.hotel.fragment.lock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.mould.MouldPullRefreshAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.lisenter.IDataRefreshCallback;
import com.welsatix.hotel.model.LockPwdModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已发密码记录
 */

public class SentPwdRecordFragment extends BaseFragment  implements OnLoadMoreListener, OnRefreshListener, MouldPullRefreshAdapter.OnItemClickLitener, IDataRefreshCallback  {

    private View viewRoot;

    private RecyclerView rlv_sent_record;

    /**
     * Rows are shared by returnData, onItemClick and the dialog, and the adapter is given this
     * same list, so a tapped position indexes straight into it.
     */
    List<LockPwdModel.ResultListBean> sourceData = new ArrayList<>();

    private MouldPullRefreshAdapter sentPwdRecordAdapter;

    private SmartRefreshLayout refreshLayout;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Page numbers start at 1. returnData reads this to choose between replacing the rows and
     * appending to them.
     */
    private int currentPage = 1;

    // 首次可见时才加载一次
    private boolean flag = true;

    /**
     * Both the request target and the key that returnData compares requestUrl against.
     */
    public static final String user_queryGrantOpenTypeListNew = Constants.BASE_URL + "grantOpenType/queryGrantOpenTypeListNew";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_lock_pwd_2, null);
        initView();
        initData();
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        // The presenter has to exist before gainData runs, which is why onCreateView calls
        // initView before initData.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryGrantOpenTypeListNew);
        rlv_sent_record = viewRoot.findViewById(R.id.rlv_sent_record);
        refreshLayout = viewRoot.findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(mContext);
        rlv_sent_record.setLayoutManager(linearLayoutManager);
        sentPwdRecordAdapter = new MouldPullRefreshAdapter(mContext);
        rlv_sent_record.setAdapter(sentPwdRecordAdapter);
        sentPwdRecordAdapter.setOnItemClickLitener(this);

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once flag is cleared, later visibility changes never reload. initData has already sent
        // one request when the view was created.
        if (isVisibleToUser && flag) {
            gainData();
            flag = false;
        }
    }

    @Override
    public void initData() {
        super.initData();
        gainData();
    }

    private void gainData() {

        // Requires the host activity to have been started with extras. With no extras, getExtras()
        // returns null and this line throws.
        String mac = mContext.getIntent().getExtras().getString("mac");

        HashMap<String, Object> map = new HashMap<>();
        map.put("openType", "");
        map.put("mac", mac);// 设备唯一识别号
        map.put("page", currentPage);// 第几页
        map.put("rows", 10);// 查几条数据
        presenter.requestPostJsonObjectData(user_queryGrantOpenTypeListNew, map);

    }

    @Override
    public void returnData(String requestUrl, String response) {
        super.returnData(requestUrl, response);
        // Both indicators are stopped before any check, so the spinner also stops on other URLs
        // and on failure codes.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        ResultInfo info = ResultInfo.parse(response);
        if (user_queryGrantOpenTypeListNew.equals(requestUrl)) {
            if ("200".equals(info.code)) {
                // Example: a refresh sets the page to 1 and wipes the old rows. Loading page 3
                // adds up to 10 rows after those of pages 1 and 2.
                if (currentPage == 1) {
                    sourceData.clear();
                }
                LockPwdModel bean = GsonUtil.fromJson(response, LockPwdModel.class);
                List<LockPwdModel.ResultListBean> resultListBeans = bean.getResultList();
                // An empty page only shows a toast. On page 1 the list stays empty because it was
                // cleared above.
                if(resultListBeans == null || resultListBeans.size()==0){
                    mContext.toastShow("暂无更多数据");
                }else{
                    sourceData.addAll(resultListBeans);
                }

                sentPwdRecordAdapter.setData(sourceData);

            } else {
                mContext.toastShow(info.msg);
            }
        }

    }

    @Override
    public void onError(String requestUrl, VolleyError error) {
        super.onError(requestUrl, error);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is increased before the request, so the response is read as the next page and
        // appended.
        currentPage++;
        gainData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        currentPage = 1;
        gainData();
    }

    /**
     * 只有状态为 0 或 4 的密码可以发送，其余视为已作废
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // Position is valid only because the adapter shows exactly the rows in sourceData.
        int state = sourceData.get(position).getState();
        if (state == 0 || state == 4) {
            checSentPwdDialog(position);
        } else {
            mContext.toastShow("密码已作废");
        }
    }


    /**
     * 确认发送密码弹窗
     *
     * @param position
     */
    private void checSentPwdDialog(final int position) {

        LockPwdModel.ResultListBean bean = sourceData.get(position);
        if (bean != null) {
            // The values are copied out now, so the message uses the row as it was when tapped,
            // even if a refresh replaces sourceData while the dialog is open.
            final String useName = bean.getUseName();
            final String passwordCmd = bean.getPasswordCmd();
            final String endTime = bean.getEndTime();

            CommonDialog dialog = new CommonDialog(mContext, new CommonDialog.OnClickEvent() {
                @Override
                public void onClick(boolean isDefine) {
                    // isDefine is true only for the confirm button. Any other choice closes the
                    // dialog without sending.
                    if (isDefine) {
                        doSendSMSTo(useName, passwordCmd, endTime);
                    }
                }
            });
            dialog.show();
            // Title and button text are set after show().
            dialog.setTitle("确定发送该密码吗？");
            dialog.setDefine("确定");
        } else {
            mContext.toastShow("该数据不存在,请刷新后再试");
        }


    }

    @Override
    public void refresh() {
        currentPage = 1;
        gainData();
    }

    /**
     * 跳转到短信页面
     */
    public void doSendSMSTo(String useName, String passwordCmd, String endTime) {
        if (!TextUtils.isEmpty(passwordCmd)) {
            // ACTION_SENDTO with an smsto: URI opens the messaging app addressed to useName. The
            // user still has to send the message.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + useName));
            // Example: command X with end time T gives the body "X,您的密码于T失效，请妥善保管。".
            intent.putExtra("sms_body", passwordCmd + ",您的密码于" + endTime + "失效，请妥善保管。");
            startActivity(intent);
        } else {
            // A record with no password command can't be sent as text, so the user is told to use
            // the ID card instead.
            mContext.toastShow("请用身份证开锁");
        }


    }

}
