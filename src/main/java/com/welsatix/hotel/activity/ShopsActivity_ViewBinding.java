/*
 * Binds ShopsActivity's four view fields and its edit-button click handler from the layout by id,
 * and unbind clears them again. The second constructor does all the work; the first uses the
 * window's decor view as the search root.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.welsatix.hotel.widget.WrapContentHeightViewPager;
import com.google.android.material.tabs.TabLayout;

public class ShopsActivity_ViewBinding implements Unbinder {
    private ShopsActivity target;

    private View updateHotelInfoView;

    public ShopsActivity_ViewBinding(ShopsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ShopsActivity_ViewBinding(final ShopsActivity target, View source) {
        this.target = target;

        // The lookup fails with an error naming the field if the id is missing or the view has a
        // different type.
        target.tvHotelName = Utils.findRequiredViewAsType(source, R.id.tv_hotel_name, "field 'tvHotelName'", TextView.class);
        target.rlvRoomTypeName = Utils.findRequiredViewAsType(source, R.id.rlv_room_type_name, "field 'rlvRoomTypeName'", RecyclerView.class);
        target.tbLayout = Utils.findRequiredViewAsType(source, R.id.tb_layout, "field 'tbLayout'", TabLayout.class);
        target.fragmentViewpager = Utils.findRequiredViewAsType(source, R.id.fragment_viewpager, "field 'fragmentViewpager'", WrapContentHeightViewPager.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_update_hotel_info, "method 'onViewClicked'");
        updateHotelInfoView = view;
        // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ShopsActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHotelName = null;
        target.rlvRoomTypeName = null;
        target.tbLayout = null;
        target.fragmentViewpager = null;

        // The listener is removed so the view no longer calls back into the activity.
        updateHotelInfoView.setOnClickListener(null);
        updateHotelInfoView = null;
    }
}
