/*
 * Provides a form for creating an ID-card lock authorization: name, ID number, start and end
 * times, remarks and an all-locks checkbox. The start time is prefilled with the current time, and
 * tapping either time row opens a date-time picker. Save checks the name and ID number, then posts
 * the form through the presenter with the intent's "mac" and the current house resource. A "200"
 * reply shows the message and finishes the host activity, while any other reply only shows a
 * toast.
 */
package com.welsatix.hotel.fragment.idauthorization;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.IDCardUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.timepicker.CustomDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * @description：身份证授权页面Fragment
 */
public class SetAuthorizationFragment extends BaseFragment {
	Unbinder unbinder;
	//生效时间
	@BindView(R.id.tv_take_effect_time)
	TextView tvTakeEffectTime;
	//失效时间
	@BindView(R.id.tv_lapse_time)
	TextView tvLapseTime;
	//姓名
	@BindView(R.id.et_name)
	EditText etName;
	//身份证号
	@BindView(R.id.et_id)
	EditText etId;
	//备注内容
	@BindView(R.id.et_content)
	EditText etContent;
	//是否开启全部门锁
	@BindView(R.id.cb_all_lock)
	CheckBox cbAllLock;

	private String mNow;

	private View viewRoot;
	/**
	 * The picker's minute-precision result with ":00" appended has this same yyyy-MM-dd HH:mm:ss
	 * shape, so both time fields send one format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final String user_saveLockAuth = Constants.BASE_URL + "grantOpenType/saveLockAuth";//保存身份证授权

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_set_authorization, null);
		unbinder = ButterKnife.bind(this, viewRoot);
		initView();
		initData();
		return viewRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void initView() {
		super.initView();
		// mNow starts at seconds precision here but is overwritten with minute precision each time
		// a picker opens.
		mNow = sdf.format(new Date());
		this.presenter=new BasePresenter(requestQueue,this);
        // Registers the save URL so returnData can match replies against it.
        setUrlArrs(user_saveLockAuth);
		tvTakeEffectTime.setText(mNow);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@OnClick({R.id.rl_take_effect_time, R.id.rl_lapse_time, R.id.btn_preserve})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.rl_take_effect_time://点击生效时间
				showCalenderWheel(1);
				break;
			case R.id.rl_lapse_time://点击失效时间
				showCalenderWheel(2);
				break;
			case R.id.btn_preserve://点击保存
				checkInfo();
				break;
		}
	}
	private void checkInfo() {
		// Both checks must pass before addInfo runs.
		boolean b = CommonUtils.checkNameChese(etName.getText().toString().trim());
		try {
			boolean iDCard = IDCardUtils.isIDCard(etId.getText().toString().trim());
			if(b && iDCard){
			addInfo();
			} else{
				mContext.showToastFailure("姓名或身份证格式错误");
			}
		} catch (ParseException e) {
			// A ParseException from isIDCard is only printed, so no toast is shown and no request
			// is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void returnData(String url, String response) {
		super.returnData(url, response);
		// Closes the waiting dialog opened in addInfo for any reply.
		mContext.cancelWaitingDialog();
		ResultInfo result = ResultInfo.parse(response);
		if (user_saveLockAuth.equals(url)) {
			if ("200".equals(result.code)) {
				mContext.showToastSuccess(result.msg);
				// A successful save ends the host activity, leaving this form.
				mContext.finish();
			} else {
				mContext.toastShow(result.msg);
			}
		}
	}

	private void deleteInfo() {
		etName.setText("");
		etId.setText("");
		tvTakeEffectTime.setText("");
		tvLapseTime.setText("");
		etContent.setText("");
	}

	private void addInfo() {
		// The waiting dialog stays up until returnData is called.
		mContext.showWaitingDialog();
		String takeEffectTime = tvTakeEffectTime.getText().toString().trim();
		String lapseTime = tvLapseTime.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String idNumber = etId.getText().toString().trim();
		String content = etContent.getText().toString().trim();

		HashMap<String,Object> params=new HashMap<>();
		params.put("useName",name);
		params.put("no",idNumber);
		params.put("mac",mContext.getIntent().getExtras().get("mac"));
		params.put("fkHouseResourcesId", UserUtils.getCurrentHousereSource());
		params.put("certType","0");
		params.put("startTime",takeEffectTime);
		params.put("endTime",lapseTime);
		// authType is "1" when the all-locks box is checked and "0" otherwise.
		if(cbAllLock.isChecked()){
			params.put("authType","1");
		}else {
			params.put("authType","0");
		}
		params.put("remarks",content);
		JSONObject jsonObject =new JSONObject(params);
		Log.i("","");
		// The params map itself is what gets posted.
		presenter.requestPostJsonObjData(user_saveLockAuth,params);
	}

	private void showCalenderWheel(final int type) {
		String dateFormat = "yyyy-MM-dd HH:mm";
		// The current time at minute precision serves as both the picker's lower bound and its
		// initial selection.
		mNow = new SimpleDateFormat(dateFormat, Locale.CHINA).format(new Date());
		String starTime =  tvTakeEffectTime.getText().toString().trim();
		String endTime =  tvLapseTime.getText().toString().trim();
		CustomDatePicker mTimerPicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				// Type 1 fills the start time and any other type fills the end time, so picking "…
				// 14:30" stores "… 14:30:00".
				if (type == 1) {
					tvTakeEffectTime.setText(time + ":00");
				} else {
					tvLapseTime.setText(time + ":00");
				}
			}
		}, mNow, "2023-12-31 23:59");
		mTimerPicker.showSpecificTime(true);
		mTimerPicker.setIsLoop(true);
		mTimerPicker.show(mNow);
	}
	@Override
	public void initImmersionBar() {
		super.initImmersionBar();
	}
}
