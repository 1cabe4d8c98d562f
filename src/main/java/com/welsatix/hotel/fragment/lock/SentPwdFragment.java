/*
 * Collects a guest's phone number, an optional name and a validity window, and posts them with the
 * lock's mac to the grant endpoint. initView wires the views and fills the start time with the
 * current minute. The two time rows open a picker bounded to the coming year, and sendPwd checks
 * the input, shows a waiting dialog and posts. The reply arrives in returnData or onError, and
 * both close that dialog; a success also clears the form and makes the host activity refresh its
 * lists.
 */
package com.welsatix.hotel.fragment.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.LockPwdManageActivity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.widget.timepicker.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 密码管理的"发送密码"标签：给住客手机号下发该门锁（参数 mac）在生效至失效时间内可用的密码，
 * 成功后刷新已发/作废密码列表
 */
public class SentPwdFragment extends BaseFragment implements View.OnClickListener {

    public static final String user_saveGrantOpenType = Constants.BASE_URL + "grantOpenType/saveGrantOpenType";

    /**
     * Cached root: onCreateView inflates and runs initView only the first time, so a view
     * re-created for the same fragment instance reuses these views and their text.
     */
    private View viewRoot;
    private EditText etPhone;
    private EditText etName;
    private TextView tvTakeEffectTime;
    private TextView tvLapseTime;
    /**
     * Minute precision; sendPwd appends ":00", so "2031-01-01 12:00" goes out as "2031-01-01
     * 12:00:00". The picker bounds and the shown times share this format.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_sent_pwd, null);
            initView();
        }
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        // The presenter and the registered URL must exist before the send button can fire a
        // request.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_saveGrantOpenType);
        etPhone = viewRoot.findViewById(R.id.et_phone);
        etName = viewRoot.findViewById(R.id.et_name);
        tvTakeEffectTime = viewRoot.findViewById(R.id.tv_take_effect_time);
        tvLapseTime = viewRoot.findViewById(R.id.tv_lapse_time);
        // Only the start time gets a default; the end time stays empty until picked, and sendPwd
        // refuses it while empty.
        tvTakeEffectTime.setText(sdf.format(Calendar.getInstance().getTime()));
        viewRoot.findViewById(R.id.rl_take_effect_time).setOnClickListener(this);
        viewRoot.findViewById(R.id.rl_lapse_time).setOnClickListener(this);
        viewRoot.findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_take_effect_time:
                showTimePicker(tvTakeEffectTime);
                break;
            case R.id.rl_lapse_time:
                showTimePicker(tvLapseTime);
                break;
            case R.id.btn_send:
                sendPwd();
                break;
        }
    }

    /** 可选从现在起一年内的时间 */
    private void showTimePicker(final TextView target) {
        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        end.add(Calendar.YEAR, 1);
        // The picked time is written straight into the row that was tapped, and that row's current
        // text is the picker's starting value.
        CustomDatePicker picker = new CustomDatePicker(mContext, target::setText, sdf.format(now.getTime()), sdf.format(end.getTime()));
        picker.showSpecificTime(true);
        picker.show(target.getText().toString());
    }

    private void sendPwd() {
        String phone = etPhone.getText().toString().trim();
        String lapseTime = tvLapseTime.getText().toString();
        // Checked in order, so input missing both shows only the phone message; the start time is
        // not checked because initView fills it, and the name may be empty.
        if (TextUtils.isEmpty(phone)) {
            mContext.toastShow("请输入住客手机号");
        } else if (TextUtils.isEmpty(lapseTime)) {
            mContext.toastShow("请选择失效时间");
        } else {
            // The dialog stays up until returnData or onError cancels it.
            mContext.showWaitingDialog();
            HashMap<String, Object> params = new HashMap<>();
            // The mac comes from the host activity's launch extras.
            params.put("mac", mContext.getIntent().getExtras().getString("mac"));
            params.put("useName", phone);
            params.put("remarks", etName.getText().toString().trim());
            params.put("startTime", tvTakeEffectTime.getText() + ":00");
            params.put("endTime", lapseTime + ":00");
            presenter.requestPostJsonObjData(user_saveGrantOpenType, params);
        }
    }

    @Override
    public void returnData(String url, String response) {
        super.returnData(url, response);
        mContext.cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(response);
        // Comparing from the literal keeps a missing code out of the success branch.
        if ("200".equals(info.code)) {
            mContext.showToastSuccess(info.msg);
            // The start time is kept for the next password; the host must be
            // LockPwdManageActivity, since it is cast to ask for the lists to be refreshed.
            etPhone.setText("");
            etName.setText("");
            tvLapseTime.setText("");
            ((LockPwdManageActivity) mContext).refreshData();
        } else {
            mContext.toastShow(info.msg);
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        super.onError(url, error);
        // Any network failure ends the wait with one generic message.
        mContext.cancelWaitingDialog();
        mContext.toastShow("网络服务请求失败");
    }
}
