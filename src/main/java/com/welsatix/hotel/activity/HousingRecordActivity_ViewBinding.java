/*
 * Binds HousingRecordActivity's views to its fields and routes clicks on four views to its
 * onViewClicked, following the Butter Knife binding pattern; unbind() undoes both. The constructor
 * looks up each view by resource ID under the given root and casts it to the field's type. It also
 * keeps the clickable views so their listeners can be removed later. After unbind the activity's
 * view fields are null, and a second unbind throws.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class HousingRecordActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; it serves as the marker that the bindings were already cleared.
   */
  private HousingRecordActivity target;

  /**
   * Kept only so that unbind can detach the click listeners set on these four views.
   */
  private View rlImmovableTypeView;
  private View tvPreserveView;
  private View rlRegionView;
  private View rlHouseTypeView;

  public HousingRecordActivity_ViewBinding(HousingRecordActivity target) {
    // Uses the window's decor view as the search root, so a view anywhere in the activity's layout
    // is found.
    this(target, target.getWindow().getDecorView());
  }

  public HousingRecordActivity_ViewBinding(final HousingRecordActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field and the method if the layout has no view with this
    // ID.
    view = Utils.findRequiredView(source, R.id.rl_immovable_type, "field 'rlImmovableType' and method 'onViewClicked'");
    // The cast is checked against RelativeLayout, so a view of another type fails here rather than
    // at first use.
    target.rlImmovableType = Utils.castView(view, R.id.rl_immovable_type, "field 'rlImmovableType'", RelativeLayout.class);
    rlImmovableTypeView = view;
    // The debouncing listener ignores a click that arrives before the previous click has been
    // handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preserve, "field 'tvPreserve' and method 'onViewClicked'");
    target.tvPreserve = Utils.castView(view, R.id.btn_preserve, "field 'tvPreserve'", TextView.class);
    tvPreserveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views are only assigned to fields; no listener is attached to them.
    target.etHotelName = Utils.findRequiredViewAsType(source, R.id.et_hotel_name, "field 'etHotelName'", EditText.class);
    target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tvRegion'", TextView.class);
    target.tvDetailAddress = Utils.findRequiredViewAsType(source, R.id.tv_detail_address, "field 'tvDetailAddress'", EditText.class);
    target.etAddressCode = Utils.findRequiredViewAsType(source, R.id.et_address_code, "field 'etAddressCode'", EditText.class);
    target.tvPoliceArea = Utils.findRequiredViewAsType(source, R.id.tv_police_area, "field 'tvPoliceArea'", EditText.class);
    target.tvHouseType = Utils.findRequiredViewAsType(source, R.id.tv_house_type, "field 'tvHouseType'", TextView.class);
    target.etImmovableType = Utils.findRequiredViewAsType(source, R.id.et_immovable_type, "field 'etImmovableType'", TextView.class);
    target.etImmovableCode = Utils.findRequiredViewAsType(source, R.id.et_immovable_code, "field 'etImmovableCode'", EditText.class);
    target.tvPropertyOwnerName = Utils.findRequiredViewAsType(source, R.id.tv_property_owner_name, "field 'tvPropertyOwnerName'", TextView.class);
    target.etPropertyOwnerName = Utils.findRequiredViewAsType(source, R.id.et_property_owner_name, "field 'etPropertyOwnerName'", EditText.class);
    target.tvPropertyOwnerId = Utils.findRequiredViewAsType(source, R.id.tv_property_owner_id, "field 'tvPropertyOwnerId'", TextView.class);
    target.etPropertyOwnerId = Utils.findRequiredViewAsType(source, R.id.et_property_owner_id, "field 'etPropertyOwnerId'", EditText.class);
    target.tvPropertyOwnerMobile = Utils.findRequiredViewAsType(source, R.id.tv_property_owner_mobile, "field 'tvPropertyOwnerMobile'", TextView.class);
    target.rlRoomName = Utils.findRequiredViewAsType(source, R.id.rl_room_name, "field 'rlRoomName'", RelativeLayout.class);
    target.etPropertyOwnerMobile = Utils.findRequiredViewAsType(source, R.id.et_property_owner_mobile, "field 'etPropertyOwnerMobile'", EditText.class);
    target.tvRoomCode = Utils.findRequiredViewAsType(source, R.id.tv_room_code, "field 'tvRoomCode'", TextView.class);
    target.etRoomCode = Utils.findRequiredViewAsType(source, R.id.et_room_code, "field 'etRoomCode'", EditText.class);
    target.tvSelectTip = Utils.findRequiredViewAsType(source, R.id.tv_select_tip, "field 'tvSelectTip'", TextView.class);
    // Bound for its click only: the activity gets no field for this view, and onViewClicked
    // receives it as its argument.
    view = Utils.findRequiredView(source, R.id.rl_region, "method 'onViewClicked'");
    rlRegionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_house_type, "method 'onViewClicked'");
    rlHouseTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the field be cleared before the activity's fields are nulled.
    HousingRecordActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, so the activity no longer refers to the old views.
    target.rlImmovableType = null;
    target.tvPreserve = null;
    target.etHotelName = null;
    target.tvRegion = null;
    target.tvDetailAddress = null;
    target.etAddressCode = null;
    target.tvPoliceArea = null;
    target.tvHouseType = null;
    target.etImmovableType = null;
    target.etImmovableCode = null;
    target.tvPropertyOwnerName = null;
    target.etPropertyOwnerName = null;
    target.tvPropertyOwnerId = null;
    target.etPropertyOwnerId = null;
    target.tvPropertyOwnerMobile = null;
    target.rlRoomName = null;
    target.etPropertyOwnerMobile = null;
    target.tvRoomCode = null;
    target.etRoomCode = null;
    target.tvSelectTip = null;

    // Removing the listeners drops the references to the activity that the anonymous listeners
    // hold through target.
    rlImmovableTypeView.setOnClickListener(null);
    rlImmovableTypeView = null;
    tvPreserveView.setOnClickListener(null);
    tvPreserveView = null;
    rlRegionView.setOnClickListener(null);
    rlRegionView = null;
    rlHouseTypeView.setOnClickListener(null);
    rlHouseTypeView = null;
  }
}
