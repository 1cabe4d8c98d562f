/*
 * Feeds a RecyclerView list of room orders: each row shows the order number, a state label, the
 * guests, the room and the dates, and its buttons depend on the order's state. Binding builds a
 * TravellerEntity from the order, and all of that row's click handlers share it. The handlers open
 * the booking, lock-management or share screens, or, after a confirm dialog, post a check-out,
 * cancel or delete request. sendJsonPost handles the reply to all three posts: on success it
 * removes the order from the backing list and redraws the list, and on code 401 it broadcasts a
 * token failure.
 */
package com.welsatix.hotel.adapters.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.LockManageActivity;
import com.welsatix.hotel.activity.ShareOrderActivity;
import com.welsatix.hotel.activity.SubscribeActivity;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.application.HttpJsonRequest;
import com.welsatix.hotel.application.HttpStringRequest;
import com.welsatix.hotel.bean.OrderEntity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.TokenResultInfo;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.OrderDeleterDialog;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.ToastUtil;
import com.welsatix.hotel.utils.debug.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderTabAdapter extends RecyclerView.Adapter<OrderTabAdapter.MyHolder> {

    private Context context;
    /**
     * This is the caller's own list, not a copy, so successful posts remove entries from it
     * directly.
     */
    private List<OrderEntity.ResultBean> data;

    /**
     * Maps an order state code to its Chinese label: 0 booked, 1 checked out, 2 cancelled, 3
     * staying, 101 checking out today, 103 checking in today. Any other code gives an empty label.
     */
    private String getStateStr(int state) {
        String name = "";
        switch (state) {
            case 0:
                name = "已预订";
                break;
            case 1:
                name = "已退房";
                break;
            case 2:
                name = "已取消";
                break;
            case 3:
                name = "在住";
                break;
            case 101:
                name = "今日退房";
                break;
            case 103:
                name = "今日入住";
                break;
        }
        return name;
    }

    public OrderTabAdapter(Context context, List<OrderEntity.ResultBean> data) {
        this.context = context;
        this.data = data;
    }


    @Override
    public int getItemViewType(int position) {

        // Rows whose state is 0 (booked) get view type 1, the channel layout; every other state
        // gets type 2.
        int orderState = data.get(position).getOrderState();
        if (orderState == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public OrderTabAdapter.MyHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Both layouts must contain every id that MyHolder binds, because the required ButterKnife
        // lookups throw on a missing view.
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_order_tab_channel, viewGroup,
                        false);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_order_tab, viewGroup, false);
                break;
        }
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        if (getItemViewType(position) > 0) {
            final OrderEntity.ResultBean resultBean = data.get(position);
            holder.ordernoTv.setText(resultBean.getBathId());

            holder.ordernoStateTv.setText(getStateStr(resultBean.getOrderState()));

            // Empty guest names are shown as a placeholder meaning "to be completed". For example,
            // no names and a count of 2 gives 待补全 共2人.
            if (!TextUtils.isEmpty(resultBean.getPassengerNames())) {
                holder.customersTv.setText(resultBean.getPassengerNames() + " 共" + resultBean.getPassengerCount() + "人");
            } else {
                holder.customersTv.setText("待补全 共" + resultBean.getPassengerCount() + "人");
            }

            // The house name is split on spaces into house, type and room. For Garden Deluxe 301,
            // index 2 is 301 and index 1 is Deluxe. A name with fewer than three parts makes these
            // index reads throw.
            holder.orderRoomnameTv.setText(getHouseArray(resultBean.getHouseName())[2]);
            holder.orderRoomTypeTv.setText(getHouseArray(resultBean.getHouseName())[1]);
            holder.orderTimeTv.setText(resultBean.getBeginTime() + " 至 " + resultBean.getEndTime());


            // A new entity is created on each bind, and the listeners below capture it. The state
            // switch further down sets its checkInState before any click can happen, so the
            // listeners see that value.
            final TravellerEntity deliverTravellerEntity = new TravellerEntity();
            deliverTravellerEntity.setCheckOutTime(resultBean.getCheckOutTime() + ":00");
            deliverTravellerEntity.setCheckInTime(resultBean.getCheckInTime() + ":00");

            deliverTravellerEntity.setBathId(resultBean.getBathId());
            deliverTravellerEntity.setFkHouseResourcesId(resultBean.getHouseResourceId());
            deliverTravellerEntity.setFkRoomId(resultBean.getRoomId());
            deliverTravellerEntity.setTypeId(resultBean.getHouseTypeId());
            deliverTravellerEntity.setFkHouseTypeId(resultBean.getHouseTypeId());
            deliverTravellerEntity.setRoomName(getHouseArray(resultBean.getHouseName())[2]);
            deliverTravellerEntity.setTypeName(getHouseArray(resultBean.getHouseName())[1]);
            deliverTravellerEntity.setHouseName(getHouseArray(resultBean.getHouseName())[0]);
            deliverTravellerEntity.setMac(resultBean.getMac());

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("holder.content.setOnClickListener");
                    // Only today's check-ins, current stays and bookings open the booking screen
                    // in state 2; taps on other rows do nothing. For 103 and 3, checkInState is
                    // first reset to 0, which overwrites the 3 set by the switch, and the change
                    // stays on the shared entity.
                    if (resultBean.getOrderState() == 103 || resultBean.getOrderState() == 3) { //今日入住  在住
                        deliverTravellerEntity.setCheckInState(0);
                        Intent intent = new Intent(context, SubscribeActivity.class);
                        intent.putExtra("state", 2);
                        intent.putExtra("travellerEntity", deliverTravellerEntity);
                        context.startActivity(intent);
                    } else if (resultBean.getOrderState() == 0) {//订单待入住
                        Intent intent = new Intent(context, SubscribeActivity.class);
                        intent.putExtra("state", 2);
                        intent.putExtra("travellerEntity", deliverTravellerEntity);
                        context.startActivity(intent);
                    }
                }
            });

            // The label written into btnLayoutSecond here is what its click handler compares
            // later, so each label, padding spaces included, must match those comparisons exactly.
            // For the buttons and checkInState, 101 behaves like 1 and 103 like 3. States outside
            // these six leave the recycled views as the previous row left them.
            switch (resultBean.getOrderState()) {
                case 0: //已预订
                    holder.lockmanagerTv.setVisibility(View.VISIBLE);
                    holder.btnLayoutThird.setVisibility(View.VISIBLE);
                    holder.btnLayoutSecond.setText("办理入住");
                    holder.itemMainOrderTabCardLockmanagerShare.setVisibility(View.VISIBLE);

                    deliverTravellerEntity.setCheckInState(0);
                    break;
                case 1: //已退房
                    holder.lockmanagerTv.setVisibility(View.GONE);
                    holder.btnLayoutSecond.setText("   删除   ");
                    holder.btnLayoutThird.setVisibility(View.GONE);
                    deliverTravellerEntity.setCheckInState(1);
                    holder.itemMainOrderTabCardLockmanagerShare.setVisibility(View.GONE);
                    break;
                case 2: //已取消
                    holder.lockmanagerTv.setVisibility(View.GONE);
                    holder.btnLayoutSecond.setText("   删除   ");
                    holder.btnLayoutThird.setVisibility(View.GONE);
                    deliverTravellerEntity.setCheckInState(2);
                    holder.itemMainOrderTabCardLockmanagerShare.setVisibility(View.GONE);
                    break;
                case 3: //在住
                    holder.lockmanagerTv.setVisibility(View.VISIBLE);
                    holder.btnLayoutSecond.setText("   退房   ");
                    holder.btnLayoutThird.setVisibility(View.GONE);
                    deliverTravellerEntity.setCheckInState(3);
                    holder.itemMainOrderTabCardLockmanagerShare.setVisibility(View.VISIBLE);
                    break;
                case 101: //今日退房
                    holder.lockmanagerTv.setVisibility(View.GONE);
                    holder.btnLayoutSecond.setText("   删除   ");
                    holder.btnLayoutThird.setVisibility(View.GONE);
                    deliverTravellerEntity.setCheckInState(1);
                    holder.itemMainOrderTabCardLockmanagerShare.setVisibility(View.VISIBLE);
                    break;
                case 103: //今日入住
                    holder.lockmanagerTv.setVisibility(View.VISIBLE);
                    holder.btnLayoutSecond.setText("   退房   ");
                    holder.btnLayoutThird.setVisibility(View.GONE);
                    deliverTravellerEntity.setCheckInState(3);
                    holder.itemMainOrderTabCardLockmanagerShare.setVisibility(View.VISIBLE);
                    break;
            }

            //跳转门锁管理页
            holder.lockmanagerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("跳转门锁管理");
                    // A row with no lock MAC only shows a toast saying that no lock is bound.
                    if (TextUtils.isEmpty(resultBean.getMac())) {
                        ToastUtil.show(context, "该房间暂未绑定门锁", 1500);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        // roomName is the type, then a space, then the room, for example Deluxe
                        // 301; the full house name and the ids are passed separately.
                        sb.append(getHouseArray(resultBean.getHouseName())[1] + " " + getHouseArray(resultBean.getHouseName())[2]);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomName", sb.toString());
                        bundle.putString("houseName", resultBean.getHouseName());
                        bundle.putInt("fkHouseTypeId", resultBean.getHouseTypeId());
                        bundle.putInt("fkHouseResources", resultBean.getHouseResourceId());
                        bundle.putInt("roomId", resultBean.getRoomId());
                        bundle.putString("mac", (resultBean.getMac() == null ? "" : resultBean.getMac()));
                        Intent intent = new Intent(context, LockManageActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });

            holder.itemMainOrderTabCardLockmanagerShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The share screen receives only the order's bathId.
                    bundle.putString("bathId", resultBean.getBathId());
                    Intents.getIntents().Intent(context, ShareOrderActivity.class, bundle);
                }
            });

            //点击第二个按钮
            holder.btnLayoutSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen from the button's current text, which the state switch
                    // set. Check-out posts checkInState 1 for this bathId after a confirm dialog.
                    // Check-in opens the booking screen. Delete asks for confirmation and then
                    // posts the order id.
                    if (holder.btnLayoutSecond.getText().equals("   退房   ")) { //在住   今日入住   退房按钮
                        HashMap<String, String> map = new HashMap<>();
                        map.put("bathId", deliverTravellerEntity.getBathId());
                        map.put("checkInState", "1");
                        checkOutOrder(Constants.user_checkOut, map, deliverTravellerEntity, position, true);
                    } else if (holder.btnLayoutSecond.getText().equals("办理入住")) { // 已预订 办理入住
                        Intent intent = new Intent(context, SubscribeActivity.class);
                        intent.putExtra("state", 2);
                        intent.putExtra("travellerEntity", deliverTravellerEntity);
                        context.startActivity(intent);
                    } else if (holder.btnLayoutSecond.getText().equals("   删除   ")) {
                        final OrderDeleterDialog dialog = new OrderDeleterDialog(context);
                        dialog.setCustomerListener(new OrderDeleterDialog.CustomerListener() {
                            @Override
                            public void onConfirmClick(Dialog dialog) {
                                dialog.dismiss();
                                dialog.cancel();

                                Map<String, String> map = new HashMap<>();
                                map.put("id", resultBean.getId() + "");
                                // Delete goes to the deleteRoomOrder url with refuse false, so no
                                // room-update broadcast follows a successful delete.
                                sendJsonPost(url, map, data, position, false);
                            }

                            @Override
                            public void onCancleClick(Dialog dialog) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                }
            });

            //第三个按钮  取消订单
            holder.btnLayoutThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("点击第三个按钮");
                    // Cancelling posts checkInState 2 for the bathId to the same endpoint that
                    // check-out uses.
                    if (holder.btnLayoutThird.getText().equals("取消订单")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("checkInState", "2");
                        map.put("bathId", deliverTravellerEntity.getBathId());
                        checkCancelOrder(Constants.user_checkOut, map, deliverTravellerEntity, position);
                    }
                }
            });
        }
    }


    /**
     * Endpoint used by the delete button; it takes the order id.
     */
    private static final String url = Constants.BASE_URL + "roomOrder/deleteRoomOrder";

    /**
     * 取消订单
     */
    private void checkCancelOrder(final String user_checkOut, final HashMap<String, String> map, TravellerEntity travellerEntity, final int position) {
        // Confirming posts the map with refuse true, so a success also broadcasts a room update. A
        // negative answer sends nothing.
        final CommonDialog dialog = new CommonDialog(context, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean event) {
                if (event) {
                    sendJsonPost(user_checkOut, map, null, position, true);
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认取消" + travellerEntity.getRoomName() + "房间的订单吗？");
        dialog.setDefine("确定");
    }

    private void checkOutOrder(final String user_checkOut, final HashMap<String, String> map, TravellerEntity travellerEntity, final int position, final boolean flag) {
        // Uses the same confirm-then-post flow as checkCancelOrder and differs only in the title;
        // the map passed in already holds checkInState 1.
        final CommonDialog dialog = new CommonDialog(context, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean event) {
                if (event) {
                    sendJsonPost(user_checkOut, map, null, position, true);
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认退" + travellerEntity.getRoomName() + "房间的订单吗？");
        dialog.setDefine("确定");
    }


    @Override
    public int getItemCount() {
        // The count follows the shared list, so entries removed after a post shrink it.
        return data.size();
    }

    /**
     * Holds one row's views. ButterKnife.bind in the constructor runs the generated binding, which
     * assigns these package-private fields.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_main_order_tab_card_content)
        ConstraintLayout content;

        @BindView(R.id.item_main_order_tab_card_orderno_tv)
        TextView ordernoTv;

        @BindView(R.id.item_main_order_tab_card_orderno_state_tv)
        TextView ordernoStateTv;

        @BindView(R.id.item_main_order_tab_card_order_customers_tv)
        TextView customersTv;

        @BindView(R.id.item_main_order_tab_card_order_room_name_tv)
        TextView orderRoomnameTv;

        @BindView(R.id.item_main_order_tab_card_order_room_type_tv)
        TextView orderRoomTypeTv;

        @BindView(R.id.item_main_order_tab_card_order_time_tv)
        TextView orderTimeTv;

        @BindView(R.id.item_main_order_tab_card_lockmanager_tv)
        TextView lockmanagerTv;

        @BindView(R.id.item_main_order_tab_card_btn_layout_second)
        TextView btnLayoutSecond;

        @BindView(R.id.item_main_order_tab_card_btn_layout_third)
        TextView btnLayoutThird;

        @BindView(R.id.item_main_order_tab_card_btn_layout)
        ConstraintLayout btnLayout;

        @BindView(R.id.item_main_order_tab_card_bottom_line)
        View bottomLine;

        @BindView(R.id.item_main_order_tab_card_lockmanager_share)
        TextView itemMainOrderTabCardLockmanagerShare;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Form-encoded variant of the post: Volley sends params through getParams. On code 200 it
     * removes the list entry at position and redraws; network errors are ignored. The url tag lets
     * Volley cancel the request by that tag.
     */
    private void sendHttpPost(String url, Map<String, String> params, final List<OrderEntity.ResultBean> list, final int position) {

        RequestQueue requestQueue = App.app.getRequestQueue();

        HttpStringRequest request = new HttpStringRequest(Request.Method.POST
                , url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        ResultInfo resultInfo = ResultInfo.parse(result);
                        if ("200".equals(resultInfo.code)) {
                            list.remove(list.get(position));
                            notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setTag(url);
        requestQueue.add(request);
    }

    private void sendJsonPost(final String url, final Map<String, String> params, final List<OrderEntity.ResultBean> list, final int position, final boolean refuse) {
        // The order is fetched before the request is sent and removed by reference on success, so
        // the right entry is still removed if the list shifts while the request is pending.
        final OrderEntity.ResultBean item = data.get(position);

        // params become the JSON request body, with every value sent as a string.
        HttpJsonRequest jsonRequest = new HttpJsonRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("", "response -> " + jsonObject.toString());
                LogUtil.d("delete order params :" + params.toString());
                LogUtil.d("delete order result :" + jsonObject);
                TokenResultInfo resultInfo = TokenResultInfo.parse(jsonObject.toString());
                // Code 401 means the token was rejected: a token_failed broadcast limited to this
                // app's package is sent, and the list is left unchanged.
                if ("401".equals(resultInfo.code)) {
                    Intent intent = new Intent();
                    intent.setAction("token_failed");
                    intent.setPackage("com.welsatix.hotel");
                    App.app.sendBroadcast(intent);
                } else if ("200".equals(resultInfo.code)) {
                    CommonUtils.showToastSuccess(context, resultInfo.msg);
                    data.remove(item);
                    notifyDataSetChanged();
                    // refuse is true for check-out and cancel, so receivers of
                    // broadcast_room_update can refresh their room data.
                    if (refuse) {
                        sendBroadcast();
                    }
                } else {
                    CommonUtils.showToastFailure(context, resultInfo.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors show a generic "busy, try later" message, and the row stays.
                CommonUtils.showToastFailure(context, "服务繁忙,稍后再试");
            }
        });
        App.app.getRequestQueue().add(jsonRequest);
    }


    /**
     * Splits on single spaces, so double spaces produce empty parts. An empty or null name returns
     * three one-space strings, so reads up to index 2 succeed.
     */
    private String[] getHouseArray(String houseName) {
        if (TextUtils.isEmpty(houseName)) {
            return new String[]{" ", " ", " "};
        }
        return houseName.split(" ");
    }

    /**
     * Sends the room-update broadcast through the adapter's context as an implicit intent with no
     * package set.
     */
    public void sendBroadcast() {
        Intent intent = new Intent("broadcast_room_update");
        context.sendBroadcast(intent);
    }
}
