/*
 * The columns here are plain Android NumberPickers in an AlertDialog, unlike the AndroidPicker
 * library, whose address picker shows iOS-style scrolling wheel views in its own popup.
 */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

/**
 * Stand-in for AndroidPicker's AddressPicker (cn.addapp.pickers, not served by any registry): a dialog with
 * province / city / county columns (NumberPickers) over the given data and "确定"/"取消" buttons; "确定" hands the
 * selected entities to the OnAddressPickListener (county is null when the county column is hidden).
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final List<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private OnAddressPickListener listener;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;
    private AlertDialog dialog;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    /**
     * Preselects by name; a name matches an entry that starts with it ("广东" matches "广东省").
     */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = indexOf(provinces, province);
        List<City> cities = provinces.isEmpty() ? Collections.<City>emptyList()
                : provinces.get(provinceIndex).getCities();
        cityIndex = indexOf(cities, city);
        List<County> counties = cities.isEmpty() ? Collections.<County>emptyList()
                : cities.get(cityIndex).getCounties();
        countyIndex = indexOf(counties, county);
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        if (name != null && !name.isEmpty()) {
            for (int i = 0; i < areas.size(); i++) {
                String areaName = areas.get(i).getAreaName();
                if (areaName != null && areaName.startsWith(name)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        provincePicker = column(layout, !hideProvince);
        cityPicker = column(layout, true);
        countyPicker = column(layout, !hideCounty);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                provinceIndex = newVal;
                cityIndex = 0;
                countyIndex = 0;
                refresh();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityIndex = newVal;
                countyIndex = 0;
                refresh();
            }
        });
        countyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                countyIndex = newVal;
            }
        });
        refresh();
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pick();
                    }
                })
                .create();
        dialog.show();
    }

    private NumberPicker column(LinearLayout layout, boolean visible) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void refresh() {
        fill(provincePicker, provinces, provinceIndex);
        List<City> cities = cities();
        fill(cityPicker, cities, cityIndex);
        fill(countyPicker, counties(cities), countyIndex);
    }

    private List<City> cities() {
        return provinces.isEmpty() ? Collections.<City>emptyList() : provinces.get(provinceIndex).getCities();
    }

    private List<County> counties(List<City> cities) {
        return cities.isEmpty() ? Collections.<County>emptyList() : cities.get(cityIndex).getCounties();
    }

    private static void fill(NumberPicker picker, List<? extends Area> areas, int selected) {
        String[] names = new String[Math.max(1, areas.size())];
        names[0] = "";
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).getAreaName();
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(Math.min(selected, names.length - 1));
    }

    private void pick() {
        if (listener == null || provinces.isEmpty()) {
            return;
        }
        List<City> cities = cities();
        List<County> counties = counties(cities);
        City city = cities.isEmpty() ? null : cities.get(cityIndex);
        County county = hideCounty || counties.isEmpty() ? null : counties.get(countyIndex);
        listener.onAddressPicked(provinces.get(provinceIndex), city, county);
    }
}
