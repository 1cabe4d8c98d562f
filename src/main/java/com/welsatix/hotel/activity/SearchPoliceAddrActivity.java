/*
 * Lets the user search police-area addresses by keyword, page through the results and return the
 * chosen one to the caller. Each edit in the search box cancels the pending search and posts a new
 * one 1200 ms later on the shared Handler, so only a pause in typing fires a request.
 * Pull-to-refresh resets to page 1, and load-more asks for the next page; both go through
 * searchAddress. Replies come back through returnData, which replaces or appends to sourceData and
 * hands the list to the adapter, while currentPage holds the next page to request. Tapping a row
 * ends the activity with result code 300 and the picked entry.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.SearchPoliceAddrAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.model.PoliceAddressModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPoliceAddrActivity extends BaseActivity implements SearchPoliceAddrAdapter.OnItemClickLitener, OnRefreshListener {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.rlv_address)
    RecyclerView rlvAddress;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Search posted by the latest text change, kept so the next change can cancel it before it
     * runs.
     */
    Runnable runnable;

    /**
     * Page number sent with the next request; it starts at 1 and only advances after a non-empty
     * page arrives.
     */
    private int currentPage = 1;

    /**
     * Created along with the activity, so it posts to the UI thread that built it, and the delayed
     * searches run there.
     */
    Handler handler = new Handler();
    /**
     * All rows loaded so far across pages; the same list object is passed to the adapter after
     * every change.
     */
    private List<PoliceAddressModel.ResultListBean> sourceData = new ArrayList<>();
    private SearchPoliceAddrAdapter searchPoliceAddrAdapter;
    private int buttonType = 0;  //0 取消  1保存

    private RefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Also registered with setUrlArrs, and used in returnData to pick out this screen's replies.
     */
    public static final String user_queryJwqList = Constants.BASE_URL + "netRoom/fwxxba/queryJwqList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_police_address);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);

        initView();
        initData();
    }
    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("填写警务区地址");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryJwqList);
        linearLayoutManager = new LinearLayoutManager(this);
        rlvAddress.setLayoutManager(linearLayoutManager);
        searchPoliceAddrAdapter = new SearchPoliceAddrAdapter(this);
        rlvAddress.setAdapter(searchPoliceAddrAdapter);

        searchPoliceAddrAdapter.setOnItemClickLitener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit starts paging over, so the next reply replaces the list rather than
                // appending to it.
                currentPage = 1;
                // debounce: drop the pending search before scheduling a new one
                if (runnable != null || editable.length() == 0) {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
                // The runnable checks the Editable's length when it fires 1200 ms later, and
                // searchAddress reads the box again, so the text at that moment is searched; an
                // empty box sends nothing.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.v("SearchPoliceAddr", "输入======" + editable.toString());
                        if (editable.length() != 0) {
                            searchAddress();
                        }

                    }
                };
                handler.postDelayed(runnable, 1200);
                // Emptying the box clears the shown rows and hides the empty-state text at once,
                // without waiting for the delay.
                if (editable.length() == 0 && sourceData != null) {
                    sourceData.clear();
                    searchPoliceAddrAdapter.setData(sourceData);
                    tvEmpty.setVisibility(View.INVISIBLE);
                } else if (editable.length() == 0) {
                    tvEmpty.setVisibility(View.INVISIBLE);
                }
                // The label follows the box, showing the cancel text when empty and the save text
                // otherwise; onViewClicked finishes the screen either way.
                if (editable.length() == 0) {
                    tvCancel.setText("取消");
                    buttonType = 0;
                } else {
                    tvCancel.setText("保存");
                    buttonType = 1;
                }
            }
        });

        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Schedules the load-more indicator to close after 2000 ms; returnData and onError
                // close it sooner when a reply arrives.
                refreshlayout.finishLoadMore(2000);
                // Uses currentPage as left by the last reply; for example, after page 1 returned
                // rows it is 2.
                searchAddress();
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick({R.id.iv_cancel, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Clearing the text fires afterTextChanged, which cancels any pending search and
                // empties the list.
                etSearch.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void searchAddress() {
        longToastShow("正在搜索中,请耐心等待..");

        String keyword = etSearch.getText().toString().trim();
        // The area code comes from the launching intent's extras under "policeAreaCode", so the
        // caller must supply them.
        String policeAreaCode = getIntent().getExtras().getString("policeAreaCode");
        HashMap<String, Object> param = new HashMap<>();
        param.put("sjzzjgQc", keyword);
        param.put("zzjgdm", policeAreaCode);
        param.put("page", currentPage);
        // Each request asks for a fixed page size of 30 rows.
        param.put("rows", 30);

        presenter.requestPostJsonSearch(user_queryJwqList, param);
    }

    @Override
    public void returnData(String url, String result) {
        super.returnData(url, result);
        cancelWaitingDialog();

        // Both indicators are closed, whichever gesture started the request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        ResultInfo resultInfo = ResultInfo.parse(result);
        refreshLayout.finishLoadMore();
        if (user_queryJwqList.equals(url)) {
            // Only code "200" is processed; any other code leaves the list and the page number
            // unchanged.
            if ("200".equals(resultInfo.code)) {
                PoliceAddressModel policeAddressModel = GsonUtil.fromJson(result, PoliceAddressModel.class);

                List<PoliceAddressModel.ResultListBean> resultList = policeAddressModel.getResultList();
                // Page 1 means a fresh search or refresh: old rows are dropped, and the
                // empty-state text shows only if this page has no rows.
                if (currentPage == 1) {
                    sourceData.clear();
                    if (resultList == null || resultList.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.INVISIBLE);
                    }
                }
                // For example, if page 1 returns 30 rows, sourceData holds 30 and currentPage
                // becomes 2. If page 2 then returns none, a no-more-data toast shows and
                // currentPage stays 2.
                if (resultList != null && resultList.size() != 0) {
                    sourceData.addAll(resultList);
                    currentPage++;
                } else {
                    toastShow("暂无更多数据");
                }
                searchPoliceAddrAdapter.setData(sourceData);

            }
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        super.onError(url, error);
        cancelWaitingDialog();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // A failed request shows the empty-state view with a connection-timeout message in place
        // of results.
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("连接超时,请稍后再试");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes sourceData, which is the list last passed to the adapter.
        PoliceAddressModel.ResultListBean resultListBean = sourceData.get(position);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("policeAddressModel", resultListBean);
        intent.putExtras(bundle);
        // The caller reads the entry from the extras under "policeAddressModel" when it sees
        // result code 300.
        setResult(300, intent);
        finish();

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Restarts at page 1 so that returnData replaces the list instead of appending.
        currentPage = 1;
        searchAddress();
    }
}
