/*
 * Looks up each bound view by id, stores it in the activity's fields, and routes clicks on four
 * views to onViewClicked. unbind clears the fields and listeners and can run only once.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class AddShopActivity_ViewBinding implements Unbinder {
  private AddShopActivity target;

  /**
   * These views are kept so unbind can detach their listeners. The iv_baiduMap view has no
   * activity field, so it is held only here.
   */
  private View llAreaNameView;
  private View llDetailAddressView;
  private View btnPreserveView;
  private View baiduMapView;

  public AddShopActivity_ViewBinding(AddShopActivity target) {
    // The window's decor view is used as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public AddShopActivity_ViewBinding(final AddShopActivity target, View source) {
    this.target = target;

    // The required-view lookups throw if the id is absent from source, naming the field or method
    // in the message.
    target.etHotelName = Utils.findRequiredViewAsType(source, R.id.et_hotel_name, "field 'etHotelName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_area_name, "field 'llAreaName' and method 'onViewClicked'");
    target.llAreaName = Utils.castView(view, R.id.ll_area_name, "field 'llAreaName'", LinearLayout.class);
    llAreaNameView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first one has been
    // processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_detail_address, "field 'llDetailAddress' and method 'onViewClicked'");
    target.llDetailAddress = Utils.castView(view, R.id.ll_detail_address, "field 'llDetailAddress'", LinearLayout.class);
    llDetailAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_preserve, "field 'btnPreserve' and method 'onViewClicked'");
    target.btnPreserve = Utils.castView(view, R.id.btn_preserve, "field 'btnPreserve'", TextView.class);
    btnPreserveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvAreaName = Utils.findRequiredViewAsType(source, R.id.tv_area_name, "field 'tvAreaName'", TextView.class);
    target.tvUserDetailAddress = Utils.findRequiredViewAsType(source, R.id.tv_user_detail_address, "field 'tvUserDetailAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_baiduMap, "method 'onViewClicked'");
    baiduMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AddShopActivity target = this.target;
    // A second call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etHotelName = null;
    target.llAreaName = null;
    target.llDetailAddress = null;
    target.etContent = null;
    target.btnPreserve = null;
    target.tvAreaName = null;
    target.tvUserDetailAddress = null;

    // Removing the listeners stops the views from keeping the activity reachable after unbinding.
    llAreaNameView.setOnClickListener(null);
    llAreaNameView = null;
    llDetailAddressView.setOnClickListener(null);
    llDetailAddressView = null;
    btnPreserveView.setOnClickListener(null);
    btnPreserveView = null;
    baiduMapView.setOnClickListener(null);
    baiduMapView = null;
  }
}
