/*
 * Shows a paged list of ID-card lock authorizations for the lock whose "mac" comes from the host
 * activity's intent extras, and lets the user delete one after confirming in a dialog. The first
 * load runs the first time the fragment becomes visible. After that, a pull-down or refresh()
 * resets to page 1 and a pull-up asks for the next page. The list query and the delete both go
 * through the shared presenter, and every reply lands in returnData, which tells them apart by
 * URL. sourceData is what the adapter shows: a page-1 reply replaces it and later pages append to
 * it.
 */
package com.welsatix.hotel.fragment.idauthorization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.AuthorizationAdapter;
import com.welsatix.hotel.adapters.mould.MouldPullRefreshAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.lisenter.IDataRefreshCallback;
import com.welsatix.hotel.model.IDAuthorizationModel;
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
 * @description：身份证授权页面Fragment
 */
public class AuthorizationListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        MouldPullRefreshAdapter.OnItemClickLitener, AuthorizationAdapter.OnItemClickLitener, IDataRefreshCallback {
	private LinearLayoutManager linearLayoutManager;
	@BindView(R.id.rlv_record)
	RecyclerView rlvRecord;
	private AuthorizationAdapter authorizationAdapter;
	@BindView(R.id.refreshLayout)
	SmartRefreshLayout refreshLayout;
	Unbinder unbinder;
	/**
	 * Both URLs are registered through setUrlArrs in initView, and returnData compares its url
	 * argument against them to route each response.
	 */
	public static final String user_queryLockAuthList = Constants.BASE_URL + "grantOpenType/queryIDCardLockAuthList";//查询身份证授权列表
    public static final String user_delLockAuth = Constants.BASE_URL + "grantOpenType/delLockAuth";//删除身份证授权

	private View viewRoot;
	/**
	 * Holds the rows gathered across pages; cancelOrder indexes it by the clicked adapter
	 * position, so its order must match what the adapter shows.
	 */
	List<IDAuthorizationModel.ResultListBean> sourceData=new ArrayList<>();//数据源
	private int currentPage=1;
	/**
	 * Set by cancelOrder just before the delete request and read in returnData to remove that row
	 * once the server answers "200".
	 */
	private int currentPosition=0;//用户当前点击的位置

	/**
	 * Keeps the first load to a single run; later reloads come only from refresh gestures or
	 * refresh().
	 */
	private boolean flag=true;//是否是第一次显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_authorization_list, null);
		// Binding must come before initView, which uses rlvRecord and refreshLayout.
		unbinder = ButterKnife.bind(this, viewRoot);
		initView();
		initData();
		return viewRoot;
	}

	@Override
	public void initView() {
		super.initView();
		// The presenter hands each server reply back to this fragment's returnData.
		this.presenter=new BasePresenter(requestQueue,this);
        setUrlArrs(user_queryLockAuthList,user_delLockAuth);
		authorizationAdapter=new AuthorizationAdapter(mContext);
		linearLayoutManager = new LinearLayoutManager(mContext);
		rlvRecord.setLayoutManager(linearLayoutManager);
		rlvRecord.setAdapter(authorizationAdapter);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		authorizationAdapter.setOnItemClickLitener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible transition loads; returning to this page later does not refetch
		// because flag is then false.
		if(isVisibleToUser&&flag){
			gainData();
			flag=false;
		}
	}
	@Override
	public void initData() {
		super.initData();

	}
	private void gainData() {
		HashMap<String,Object> map=new HashMap<>();
		// The lock mac is read from the host activity's intent extras; a null getExtras() would
		// throw here.
		map.put("mac",mContext.getIntent().getExtras().get("mac"));
		map.put("page",currentPage);
		// Page size is fixed at 10, so the third pull-up cycle sends page 3 with rows 10.
		map.put("rows",10);
        presenter.requestPostJsonObjectData(user_queryLockAuthList,map);
	}

	@Override
	public void returnData(String url, String response) {
		super.returnData(url, response);
		// Both indicators are stopped on every response, so whichever gesture started the request
		// ends its animation.
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
		ResultInfo result = ResultInfo.parse(response);
		if(user_queryLockAuthList.equals(url)){
			if ("200".equals(result.code)) {
				// Page 1 means a fresh load, so old rows are cleared first; for page 2 and later
				// the new rows are appended.
				if(currentPage==1){
					sourceData.clear();
				}
				IDAuthorizationModel idAuthorizationModel = GsonUtil.fromJson(response, IDAuthorizationModel.class);
				List<IDAuthorizationModel.ResultListBean> resultListBeans = idAuthorizationModel.getResultList();
				// An empty or null page leaves sourceData as it was, but it is still handed to the
				// adapter.
				if(resultListBeans!=null&&resultListBeans.size()!=0){
					sourceData.addAll(resultListBeans);
				}else {
					refreshLayout.finishLoadMore();
				}
				authorizationAdapter.setData(sourceData);
			}else {
				mContext.toastShow(result.msg);
			}
		}else if(user_delLockAuth.equals(url)){
		    if ("200".equals(result.code)) {
		        mContext.toastShow("删除成功");
				// Removes the row at the position remembered by cancelOrder.
				authorizationAdapter.reduceOneData(currentPosition);
            }else {
                mContext.toastShow(result.msg);
            }
        }
	}



	@Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


	//下拉刷新
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// Resetting to page 1 makes returnData replace the list instead of appending to it.
		currentPage=1;
		gainData();
	}
	//上拉加载
	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		// The page is advanced before the request, so the reply is treated as a later page and
		// appended.
		currentPage++;
		gainData();
	}
	@Override
	public void onItemClick(View view, int position) {
		// A tap only opens the confirm dialog; the delete runs only when the user confirms.
		showCancelDialog(position);
	}
	private void showCancelDialog(int position) {
		CommonDialog dialog = new CommonDialog(mContext, new CommonDialog.OnClickEvent() {
			@Override
			public void onClick(boolean confirmed) {
				if (confirmed) {
					cancelOrder(position);
				}
			}
		});
		dialog.show();
		dialog.setTitle("确认取消该使用者授权？");
		dialog.setDefine("确定");
	}

	/**
	 * 取消授权
	 */
	private void cancelOrder(int position) {
		// Remembered so returnData knows which row to drop after a successful delete.
		currentPosition=position;
		IDAuthorizationModel.ResultListBean resultListBean = sourceData.get(position);
        HashMap<String,Object> params=new HashMap<>();
		params.put("mac",mContext.getIntent().getExtras().get("mac"));
        // The server identifies the authorization by the lock mac plus the item's dnId and id.
        params.put("dnId",resultListBean.getDnId());
        params.put("id",resultListBean.getId());
        presenter.requestPostJsonObjData(user_delLockAuth,params);
	}


	@Override
	public void refresh() {
		// Behaves the same as a pull-down refresh.
		currentPage=1;
		gainData();
	}
}
