/*
 * Fills the view fields of an order-list row holder from an inflated row by looking each one up by
 * its id, and clears those fields again on unbind. Each lookup checks that the view exists and has
 * the expected class. Unbind may run only once per binding, because the first call drops the
 * stored holder.
 */
package com.welsatix.hotel.adapters.order;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class OrderTabAdapter$MyHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses a null value here to detect
   * that it has already run.
   */
  private OrderTabAdapter.MyHolder target;

  public OrderTabAdapter$MyHolder_ViewBinding(OrderTabAdapter.MyHolder target, View source) {
    this.target = target;

    // ButterKnife's required lookups throw if the id is missing from source or the view has
    // another class; the quoted text names the field in that error message.
    target.content = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_content, "field 'content'", ConstraintLayout.class);
    target.ordernoTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_orderno_tv, "field 'ordernoTv'", TextView.class);
    target.ordernoStateTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_orderno_state_tv, "field 'ordernoStateTv'", TextView.class);
    target.customersTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_order_customers_tv, "field 'customersTv'", TextView.class);
    target.orderRoomnameTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_order_room_name_tv, "field 'orderRoomnameTv'", TextView.class);
    target.orderRoomTypeTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_order_room_type_tv, "field 'orderRoomTypeTv'", TextView.class);
    target.orderTimeTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_order_time_tv, "field 'orderTimeTv'", TextView.class);
    target.lockmanagerTv = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_lockmanager_tv, "field 'lockmanagerTv'", TextView.class);
    target.btnLayoutSecond = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_btn_layout_second, "field 'btnLayoutSecond'", TextView.class);
    target.btnLayoutThird = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_btn_layout_third, "field 'btnLayoutThird'", TextView.class);
    target.btnLayout = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_btn_layout, "field 'btnLayout'", ConstraintLayout.class);
    // bottomLine is declared as a plain View, so it is looked up without a cast.
    target.bottomLine = Utils.findRequiredView(source, R.id.item_main_order_tab_card_bottom_line, "field 'bottomLine'");
    target.itemMainOrderTabCardLockmanagerShare = Utils.findRequiredViewAsType(source, R.id.item_main_order_tab_card_lockmanager_share, "field 'itemMainOrderTabCardLockmanagerShare'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderTabAdapter.MyHolder target = this.target;
    // A second unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the holder from keeping the row's views reachable after unbinding.
    target.content = null;
    target.ordernoTv = null;
    target.ordernoStateTv = null;
    target.customersTv = null;
    target.orderRoomnameTv = null;
    target.orderRoomTypeTv = null;
    target.orderTimeTv = null;
    target.lockmanagerTv = null;
    target.btnLayoutSecond = null;
    target.btnLayoutThird = null;
    target.btnLayout = null;
    target.bottomLine = null;
    target.itemMainOrderTabCardLockmanagerShare = null;
  }
}
