/*
 * Binds GateLockActivity's layout views into its fields by id and sends clicks on the back text
 * and the hotel-name row to onViewClicked through debouncing listeners. unbind undoes this by
 * nulling the fields and click listeners, and it may be called only once.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class GateLockActivity_ViewBinding implements Unbinder {
    private GateLockActivity target;

    private View tvBackView;
    private View rlHotelNameView;

    public GateLockActivity_ViewBinding(GateLockActivity target) {
        // Binds against the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public GateLockActivity_ViewBinding(final GateLockActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing; the description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
        target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
        tvBackView = view;
        // The debouncing listener collapses rapid repeated taps before calling onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvHotelName = Utils.findRequiredViewAsType(source, R.id.tv_hotel_name, "field 'tvHotelName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_hotel_name, "field 'rlHotelName' and method 'onViewClicked'");
        target.rlHotelName = Utils.castView(view, R.id.rl_hotel_name, "field 'rlHotelName'", RelativeLayout.class);
        rlHotelNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rlvRoomGateOck = Utils.findRequiredViewAsType(source, R.id.rlv_room_gate_ock, "field 'rlvRoomGateOck'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        GateLockActivity target = this.target;
        // A second unbind throws, since the first clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBack = null;
        target.tvHotelName = null;
        target.rlHotelName = null;
        target.rlvRoomGateOck = null;
        target.refreshLayout = null;

        // The kept view references let the click listeners be removed here, after the fields are
        // nulled.
        tvBackView.setOnClickListener(null);
        tvBackView = null;
        rlHotelNameView.setOnClickListener(null);
        rlHotelNameView = null;
    }
}
