/*
 * Lets the user look up a standard address. Typing schedules a POST query to the address-library
 * endpoint, the replies fill a list, and the screen ends either with the tapped entry or with the
 * typed text. One Handler and one Runnable debounce the queries, and the refresh layout offers a
 * manual re-run. addresses holds the last successful list so that a tap can be mapped back to its
 * entry.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.BaseItemAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.model.RecordAddressModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.SuperViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 标准地址库搜索（参数 areaCode 区县代码、address 已填地址）：输入停顿 1.2 秒后按关键字查地址库；
 * 选中一条返回 200 与 addressModel，不选而点"保存"返回 200 与手填的 detailAddress
 */
public class SearchActivity extends BaseActivity implements BaseItemAdapter.OnItemClickLitener {

    public static final String user_queryJzwdzbm = Constants.BASE_URL + "guangdong/open/business/queryJzwdzbm";

    private EditText etSearch;
    private TextView tvCancel;
    private TextView tvEmpty;
    private SmartRefreshLayout refreshLayout;
    private List<RecordAddressModel.ResultListBean> addresses;
    private BaseItemAdapter<RecordAddressModel.ResultListBean> adapter;
    /**
     * Created on the main thread, so the search is posted there; reusing the same Runnable
     * instance lets removeCallbacks cancel a pending run.
     */
    private final Handler handler = new Handler();
    private final Runnable searchTask = this::searchAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_police_address);
        tv_common_title.setText("搜索标准地址");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryJzwdzbm);
        etSearch = findViewById(R.id.et_search);
        etSearch.setHint("请输入地址关键字");
        tvCancel = findViewById(R.id.tv_cancel);
        tvEmpty = findViewById(R.id.tv_empty);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh re-runs the query at once; load-more is off because only the first page
        // is requested.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refresh -> searchAddress());
        RecyclerView rlvAddress = findViewById(R.id.rlv_address);
        rlvAddress.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseItemAdapter<RecordAddressModel.ResultListBean>(this, R.layout.item_baidumap_address) {
            @Override
            protected void bind(SuperViewHolder holder, RecordAddressModel.ResultListBean item, int position) {
                setText(holder, R.id.tv_name, item.getDzmc());
                setText(holder, R.id.tv_address, item.getDzbm());
            }
        };
        adapter.setOnItemClickLitener(this);
        rlvAddress.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke cancels the pending query and restarts the 1.2-second wait, so
                // only a pause in typing sends a query. For example, three letters typed 0.5 s
                // apart send one query, 1.2 s after the last letter.
                handler.removeCallbacks(searchTask);
                // The action label follows the text: an empty field shows cancel, and any typed
                // text shows save.
                tvCancel.setText(editable.length() == 0 ? "取消" : "保存");
                // Clearing the field sends no query, and the list keeps its last results.
                if (editable.length() != 0) {
                    handler.postDelayed(searchTask, 1200);
                }
            }
        });
        // Setting the text fires the watcher too, so a passed-in address starts a search after 1.2
        // s.
        etSearch.setText(getIntent().getStringExtra("address"));
        // Clearing goes through the watcher, which also cancels any pending query.
        findViewById(R.id.iv_cancel).setOnClickListener(v -> etSearch.setText(""));
        tvCancel.setOnClickListener(v -> saveTypedAddress());
    }

    private void searchAddress() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("areaCode", getIntent().getStringExtra("areaCode"));
        params.put("address", etSearch.getText().toString().trim());
        params.put("page", 1);
        // Always page 1 with 30 rows, so only the first 30 matches are requested.
        params.put("rows", 30);
        presenter.requestPostJsonSearch(user_queryJzwdzbm, params);
    }

    /** "保存"：用手填的地址；"取消"：不选 */
    private void saveTypedAddress() {
        String detailAddress = etSearch.getText().toString().trim();
        // With empty text no result is set, so the caller receives the default cancelled result.
        if (!TextUtils.isEmpty(detailAddress)) {
            setResult(200, new Intent().putExtra("detailAddress", detailAddress));
        }
        finish();
    }

    @Override
    public void returnData(String url, String result) {
        super.returnData(url, result);
        // Stops the refresh spinner for both automatic and pulled queries.
        refreshLayout.finishRefresh();
        ResultInfo info = ResultInfo.parse(result);
        // On a non-200 code the message is shown and the old list stays.
        if (!"200".equals(info.code)) {
            toastShow(info.msg);
            return;
        }
        addresses = GsonUtil.fromJson(result, RecordAddressModel.class).getResultList();
        adapter.setData(addresses);
        // INVISIBLE keeps the empty hint's space in the layout.
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onError(String url, VolleyError error) {
        super.onError(url, error);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // position indexes the list last given to the adapter, which is this same addresses list.
        bundle.putSerializable("addressModel", addresses.get(position));
        setResult(200, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a query that is still waiting, so it cannot run after the screen is gone.
        handler.removeCallbacks(searchTask);
    }
}
