/*
 * Connects the check-in screen's layout views to CheckInActivity's fields and routes taps on
 * eleven of those views to its single onViewClicked method. The two-argument constructor does all
 * the lookups at once against a root view, and unbind later undoes them. Views that take taps are
 * also stored in private fields of this class so that unbind can detach their listeners, including
 * four views (iv_add, iv_reduce, rl_checkOut_time, btn_update) that the activity holds no field
 * for. The binding stays valid from construction until one call to unbind; a second call throws.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.welsatix.hotel.widget.ShadowRelativeLayout;

/**
 * Implements ButterKnife's Unbinder, so whoever creates this object must keep it and call unbind
 * when the activity's views go away.
 */
public class CheckInActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as "already unbound".
   */
  private CheckInActivity target;

  /**
   * Each of these holds a view that got a click listener, kept here only so unbind can remove the
   * listener and drop the reference.
   */
  private View rlTitleClickable;
  private View rlCheckInTimeClickable;
  private View cbSwitchUnlockingIdClickable;
  private View cbSwitchUnlockingBleClickable;
  private View cbSwitchUnlockingPwdClickable;
  private View btnCheckInClickable;
  private View ivShareOrderClickable;
  private View ivAddClickable;
  private View ivReduceClickable;
  private View rlCheckOutTimeClickable;
  private View btnUpdateClickable;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the whole
   * window; call it only after the activity has set its content view, or the lookups find nothing
   * and throw.
   */
  public CheckInActivity_ViewBinding(CheckInActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up every required id under source, assigns it to the activity's field and attaches click
   * forwarding, in layout-field order; any missing or wrongly typed view stops the constructor
   * with an exception and leaves later fields unset.
   */
  public CheckInActivity_ViewBinding(final CheckInActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field and method in the
    // description string if rl_title is absent, rather than returning null.
    view = Utils.findRequiredView(source, R.id.rl_title, "field 'rlTitle' and method 'onViewClicked'");
    // castView checks the found view against RelativeLayout and throws if the layout declares a
    // different type, so a layout change must be matched here and in the activity field.
    target.rlTitle = Utils.castView(view, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    rlTitleClickable = view;
    // The debouncing listener ignores a further tap that arrives before the main thread re-enables
    // it, so a fast double tap calls onViewClicked once; the view passed on lets the activity
    // switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType combines the required lookup and the type check for views that are
    // bound to a field but take no taps.
    target.tvCheckInRoom = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_room, "field 'tvCheckInRoom'", TextView.class);
    target.tvCheckInRoomName = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_room_name, "field 'tvCheckInRoomName'", TextView.class);
    target.tvCheckInRoomType = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_room_type, "field 'tvCheckInRoomType'", TextView.class);
    target.rlCheckInRoom = Utils.findRequiredViewAsType(source, R.id.rl_checkIn_room, "field 'rlCheckInRoom'", RelativeLayout.class);
    target.tvCheckInTime = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_time, "field 'tvCheckInTime'", TextView.class);
    target.tvCheckInStartTime = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_startTime, "field 'tvCheckInStartTime'", TextView.class);
    target.tvCheckInEndTime = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_endTime, "field 'tvCheckInEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_checkIn_time, "field 'rlCheckInTime' and method 'onViewClicked'");
    target.rlCheckInTime = Utils.castView(view, R.id.rl_checkIn_time, "field 'rlCheckInTime'", RelativeLayout.class);
    rlCheckInTimeClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.tvLockWay = Utils.findRequiredViewAsType(source, R.id.tv_lock_way, "field 'tvLockWay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_switch_unlocking_id, "field 'cbSwitchUnlockingId' and method 'onViewClicked'");
    target.cbSwitchUnlockingId = Utils.castView(view, R.id.cb_switch_unlocking_id, "field 'cbSwitchUnlockingId'", CheckBox.class);
    cbSwitchUnlockingIdClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlSwitchUnlockingId = Utils.findRequiredViewAsType(source, R.id.rl_switch_unlocking_id, "field 'rlSwitchUnlockingId'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_switch_unlocking_ble, "field 'cbSwitchUnlockingBle' and method 'onViewClicked'");
    target.cbSwitchUnlockingBle = Utils.castView(view, R.id.cb_switch_unlocking_ble, "field 'cbSwitchUnlockingBle'", CheckBox.class);
    cbSwitchUnlockingBleClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlSwitchUnlockingBle = Utils.findRequiredViewAsType(source, R.id.rl_switch_unlocking_ble, "field 'rlSwitchUnlockingBle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_switch_unlocking_pwd, "field 'cbSwitchUnlockingPwd' and method 'onViewClicked'");
    target.cbSwitchUnlockingPwd = Utils.castView(view, R.id.cb_switch_unlocking_pwd, "field 'cbSwitchUnlockingPwd'", CheckBox.class);
    cbSwitchUnlockingPwdClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlSwitchUnlockingPwd = Utils.findRequiredViewAsType(source, R.id.rl_switch_unlocking_pwd, "field 'rlSwitchUnlockingPwd'", RelativeLayout.class);
    target.rlUnlockingStyle = Utils.findRequiredViewAsType(source, R.id.rl_unlocking_style, "field 'rlUnlockingStyle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_checkIn, "field 'btnCheckIn' and method 'onViewClicked'");
    target.btnCheckIn = Utils.castView(view, R.id.btn_checkIn, "field 'btnCheckIn'", TextView.class);
    btnCheckInClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.tvResourceName = Utils.findRequiredViewAsType(source, R.id.tv_resource_name, "field 'tvResourceName'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvStateName = Utils.findRequiredViewAsType(source, R.id.tv_state_name, "field 'tvStateName'", TextView.class);
    target.rlCheckInPeople = Utils.findRequiredViewAsType(source, R.id.rl_checkIn_people, "field 'rlCheckInPeople'", RelativeLayout.class);
    target.tvPeopleNum = Utils.findRequiredViewAsType(source, R.id.tv_people_num, "field 'tvPeopleNum'", TextView.class);
    target.tvUnlockingId = Utils.findRequiredViewAsType(source, R.id.tv_unlocking_id, "field 'tvUnlockingId'", TextView.class);
    target.tvUnlockingBle = Utils.findRequiredViewAsType(source, R.id.tv_unlocking_ble, "field 'tvUnlockingBle'", TextView.class);
    target.tvUnlockingPwd = Utils.findRequiredViewAsType(source, R.id.tv_unlocking_pwd, "field 'tvUnlockingPwd'", TextView.class);
    target.llUnlockingStyle = Utils.findRequiredViewAsType(source, R.id.ll_unlocking_style, "field 'llUnlockingStyle'", LinearLayout.class);
    target.llCheckIn = Utils.findRequiredViewAsType(source, R.id.ll_checkIn, "field 'llCheckIn'", LinearLayout.class);
    target.tvNotLockTip = Utils.findRequiredViewAsType(source, R.id.tv_not_lock_tip, "field 'tvNotLockTip'", TextView.class);
    target.srlOtherLock = Utils.findRequiredViewAsType(source, R.id.srl_other_lock, "field 'srlOtherLock'", ShadowRelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_share_order, "field 'ivShareOrder' and method 'onViewClicked'");
    target.ivShareOrder = Utils.castView(view, R.id.iv_share_order, "field 'ivShareOrder'", ImageView.class);
    ivShareOrderClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the listener is attached here; the activity has no field for iv_add, so this class's
    // ivAddClickable is the sole reference kept.
    view = Utils.findRequiredView(source, R.id.iv_add, "method 'onViewClicked'");
    ivAddClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_reduce, "method 'onViewClicked'");
    ivReduceClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Same pattern as iv_add: the check-out time row only forwards taps, and the activity tells it
    // apart by id inside onViewClicked.
    view = Utils.findRequiredView(source, R.id.rl_checkOut_time, "method 'onViewClicked'");
    rlCheckOutTimeClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update, "method 'onViewClicked'");
    btnUpdateClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Must run before the views are discarded so the activity stops pointing at them and the
   * listeners, which capture the activity, no longer reach it from the view tree.
   */
  @Override
  public void unbind() {
    CheckInActivity target = this.target;
    // A second unbind sees the null target set by the first and throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding itself no longer holds the activity; the local copy is used for
    // the field resets below.
    this.target = null;

    // Resets every field the constructor assigned; any field added to the constructor needs a
    // matching reset here.
    target.rlTitle = null;
    target.tvCheckInRoom = null;
    target.tvCheckInRoomName = null;
    target.tvCheckInRoomType = null;
    target.rlCheckInRoom = null;
    target.tvCheckInTime = null;
    target.tvCheckInStartTime = null;
    target.tvCheckInEndTime = null;
    target.rlCheckInTime = null;
    target.view2 = null;
    target.tvLockWay = null;
    target.cbSwitchUnlockingId = null;
    target.rlSwitchUnlockingId = null;
    target.cbSwitchUnlockingBle = null;
    target.rlSwitchUnlockingBle = null;
    target.cbSwitchUnlockingPwd = null;
    target.rlSwitchUnlockingPwd = null;
    target.rlUnlockingStyle = null;
    target.btnCheckIn = null;
    target.rlContent = null;
    target.tvResourceName = null;
    target.recyclerView = null;
    target.tvStateName = null;
    target.rlCheckInPeople = null;
    target.tvPeopleNum = null;
    target.tvUnlockingId = null;
    target.tvUnlockingBle = null;
    target.tvUnlockingPwd = null;
    target.llUnlockingStyle = null;
    target.llCheckIn = null;
    target.tvNotLockTip = null;
    target.srlOtherLock = null;
    target.ivShareOrder = null;

    // Each stored clickable view gets its listener removed before its reference is dropped; all
    // eleven are non-null here because the constructor either set them all or threw.
    rlTitleClickable.setOnClickListener(null);
    rlTitleClickable = null;
    rlCheckInTimeClickable.setOnClickListener(null);
    rlCheckInTimeClickable = null;
    cbSwitchUnlockingIdClickable.setOnClickListener(null);
    cbSwitchUnlockingIdClickable = null;
    cbSwitchUnlockingBleClickable.setOnClickListener(null);
    cbSwitchUnlockingBleClickable = null;
    cbSwitchUnlockingPwdClickable.setOnClickListener(null);
    cbSwitchUnlockingPwdClickable = null;
    btnCheckInClickable.setOnClickListener(null);
    btnCheckInClickable = null;
    ivShareOrderClickable.setOnClickListener(null);
    ivShareOrderClickable = null;
    ivAddClickable.setOnClickListener(null);
    ivAddClickable = null;
    ivReduceClickable.setOnClickListener(null);
    ivReduceClickable = null;
    rlCheckOutTimeClickable.setOnClickListener(null);
    rlCheckOutTimeClickable = null;
    btnUpdateClickable.setOnClickListener(null);
    btnUpdateClickable = null;
  }
}
