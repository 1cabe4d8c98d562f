/*
 * Lets the user pick a place with two fragments that share one container: the nearby-places list
 * is shown first and the search results are hidden. A search swaps which of the two is visible and
 * asks the results fragment to search. Picking a result through changeLocation swaps them back and
 * moves the map. The fragments are created once with the activity and are only shown or hidden,
 * never replaced.
 */
package com.welsatix.hotel.baidumap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.ui.BaseActivity;

/**
 * 地图选点：LocationFragment 显示当前位置附近的地点，点选一处返回 777（address、name、longitude、latitude…）；
 * 输入关键字搜索时换成 PoiFragment 的搜索结果，点选一条后地图移到该处（changeLocation）
 */
public class SearchActivity extends BaseActivity {

    public EditText et_search;
    private final LocationFragment locationFragment = new LocationFragment();
    private final PoiFragment poiFragment = new PoiFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the fragment manager from restoring old instances, which would
        // otherwise sit in fl_content beside the two added below.
        super.onCreate(null); // 重建时不恢复旧的 fragment，下面重新添加
        setContentView(R.layout.activity_baidu_search);
        tv_common_title.setText("选择位置");
        et_search = findViewById(R.id.et_search);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, locationFragment)
                .add(R.id.fl_content, poiFragment)
                .hide(poiFragment)
                .commitNow();
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        // A blank or spaces-only query only shows a toast, and the visible fragment stays as it
        // was.
        if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
            toastShow("请输入要搜索的地点");
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(locationFragment).show(poiFragment).commitNow();
        poiFragment.search();
    }

    /** 选中了搜索结果：回到地图并移到该地点 */
    public void changeLocation() {
        getSupportFragmentManager().beginTransaction().hide(poiFragment).show(locationFragment).commitNow();
        locationFragment.changeLocation();
    }
}
