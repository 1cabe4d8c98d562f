/*
 * Loads the province, city and county list from the city.json asset off the main thread, then
 * opens an address picker with it. A progress dialog covers the load. Names passed to execute are
 * kept in fields and become the picker's initial selection. The setters must be called before
 * execute because onPostExecute reads them.
 */
package com.welsatix.hotel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.picker.AddressPicker;
import cn.addapp.pickers.util.ConvertUtils;

/**
 * 在后台读取 assets/city.json（省/市/区），然后弹出地址选择框；execute 的参数为默认选中的省、市、区名
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    public interface Callback extends AddressPicker.OnAddressPickListener {
        void onAddressInitFailed();
    }

    private final Activity activity;
    private ProgressDialog dialog;
    private Callback callback;
    private boolean hideProvince;
    private boolean hideCounty;
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The user can dismiss this dialog, but that does not stop the load, so the picker can
        // still open afterwards.
        dialog = ProgressDialog.show(activity, null, "正在初始化数据...", true, true);
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        if (params != null) {
            selectedProvince = params.length > 0 ? params[0] : "";
            selectedCity = params.length > 1 ? params[1] : "";
            selectedCounty = params.length > 2 ? params[2] : "";
        }
        ArrayList<Province> data = new ArrayList<>();
        try {
            data.addAll(JSON.parseArray(ConvertUtils.toString(activity.getAssets().open("city.json")), Province.class));
        } catch (Exception e) {
            // 数据缺失或格式错误：由 onPostExecute 报告失败
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Skipping when the activity is finishing keeps the picker off a closing window; with no
        // callback the result is dropped.
        if (activity.isFinishing() || callback == null) {
            return;
        }
        // A read or parse failure leaves the list empty, as does a file holding an empty array,
        // and both are reported as failure.
        if (result.isEmpty()) {
            callback.onAddressInitFailed();
            return;
        }
        AddressPicker picker = new AddressPicker(activity, result);
        picker.setHideProvince(hideProvince);
        picker.setHideCounty(hideCounty);
        picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
        picker.setOnAddressPickListener(callback);
        picker.show();
    }
}
