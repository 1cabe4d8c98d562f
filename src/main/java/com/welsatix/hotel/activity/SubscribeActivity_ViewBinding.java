/*
 * Binds the SubscribeActivity layout's views to the activity's fields and routes the clicks of
 * twelve of them into the activity's single onViewClicked handler. The constructor looks up every
 * required view under a root view, casts each to its field type and attaches a debouncing click
 * listener where a click is bound. It keeps its own references to the clicked views so that unbind
 * can detach their listeners later. unbind clears the activity's fields and these listeners, and
 * it may run only once per binding instance.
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
import com.suke.widget.SwitchButton;
import com.welsatix.hotel.widget.ShadowRelativeLayout;

public class SubscribeActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private SubscribeActivity target;

  /**
   * One field per view that carries a click listener, so unbind can detach exactly those
   * listeners; views bound only as fields have no entry here.
   */
  private View btnCheckInView;
  private View btnSubscribeCancelOrderView;
  private View btnSubscribePreserveUpdateView;
  private View cbSwitchUnlockingBleView;
  private View cbSwitchUnlockingIdView;
  private View cbSwitchUnlockingPwdView;
  private View ivShareOrderView;
  private View rlCheckInTimeView;
  private View tvResourceNameView;
  /**
   * These three views are bound by their numeric resource id only for their clicks; the activity
   * receives no field for them, and this class keeps its reference only to unbind the listener.
   */
  private View view2131296622;
  private View view2131296642;
  private View view2131296856;

  /**
   * Searches under the window's decor view, so the activity's content view must already be set;
   * otherwise the first required lookup throws and binding stops there.
   */
  public SubscribeActivity_ViewBinding(SubscribeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup below throws if its id is missing from source or the view has a different type,
   * and the quoted description string names the field or method in that exception message.
   */
  public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views are looked up once as a plain View, then cast for the field, and the same
    // reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_checkIn, "field 'btnCheckIn' and method 'onViewClicked'");
    target.btnCheckIn = Utils.castView(view, R.id.btn_checkIn, "field 'btnCheckIn'", TextView.class);
    btnCheckInView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread runs the
    // re-enable it posts, and that gate is shared by all views bound this way, so two quick taps
    // on different buttons produce one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound click goes to the same handler, so onViewClicked has to tell the views apart
        // by the id of the view it receives.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe_cancel_order, "field 'btnSubscribeCancelOrder' and method 'onViewClicked'");
    target.btnSubscribeCancelOrder = Utils.castView(view, R.id.btn_subscribe_cancel_order, "field 'btnSubscribeCancelOrder'", TextView.class);
    btnSubscribeCancelOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe_preserve_update, "field 'btnSubscribePreserveUpdate' and method 'onViewClicked'");
    target.btnSubscribePreserveUpdate = Utils.castView(view, R.id.btn_subscribe_preserve_update, "field 'btnSubscribePreserveUpdate'", TextView.class);
    btnSubscribePreserveUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_switch_unlocking_ble, "field 'cbSwitchUnlockingBle' and method 'onViewClicked'");
    target.cbSwitchUnlockingBle = Utils.castView(view, R.id.cb_switch_unlocking_ble, "field 'cbSwitchUnlockingBle'", CheckBox.class);
    cbSwitchUnlockingBleView = view;
    // For a CheckBox the checked state has already flipped by the time the click listener runs, so
    // onViewClicked reads the new state.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_switch_unlocking_id, "field 'cbSwitchUnlockingId' and method 'onViewClicked'");
    target.cbSwitchUnlockingId = Utils.castView(view, R.id.cb_switch_unlocking_id, "field 'cbSwitchUnlockingId'", CheckBox.class);
    cbSwitchUnlockingIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_switch_unlocking_pwd, "field 'cbSwitchUnlockingPwd' and method 'onViewClicked'");
    target.cbSwitchUnlockingPwd = Utils.castView(view, R.id.cb_switch_unlocking_pwd, "field 'cbSwitchUnlockingPwd'", CheckBox.class);
    cbSwitchUnlockingPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_order, "field 'ivShareOrder' and method 'onViewClicked'");
    target.ivShareOrder = Utils.castView(view, R.id.iv_share_order, "field 'ivShareOrder'", ImageView.class);
    ivShareOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click binding are looked up and cast in one step, and no reference to them is
    // kept here.
    target.llUnlockingStyle = Utils.findRequiredViewAsType(source, R.id.ll_unlocking_style, "field 'llUnlockingStyle'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rlCheckInPeople = Utils.findRequiredViewAsType(source, R.id.rl_checkIn_people, "field 'rlCheckInPeople'", RelativeLayout.class);
    target.rlCheckInRoom = Utils.findRequiredViewAsType(source, R.id.rl_checkIn_room, "field 'rlCheckInRoom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_checkIn_time, "field 'rlCheckInTime' and method 'onViewClicked'");
    target.rlCheckInTime = Utils.castView(view, R.id.rl_checkIn_time, "field 'rlCheckInTime'", RelativeLayout.class);
    rlCheckInTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.rlEmptySubscribe = Utils.findRequiredViewAsType(source, R.id.rl_empty_subscribe, "field 'rlEmptySubscribe'", RelativeLayout.class);
    target.rlEmptySubscribeResult = Utils.findRequiredViewAsType(source, R.id.rl_empty_subscribe_result, "field 'rlEmptySubscribeResult'", LinearLayout.class);
    target.rlSwitch = Utils.findRequiredViewAsType(source, R.id.rl_switch, "field 'rlSwitch'", RelativeLayout.class);
    target.rlSwitchUnlockingBle = Utils.findRequiredViewAsType(source, R.id.rl_switch_unlocking_ble, "field 'rlSwitchUnlockingBle'", RelativeLayout.class);
    target.rlSwitchUnlockingId = Utils.findRequiredViewAsType(source, R.id.rl_switch_unlocking_id, "field 'rlSwitchUnlockingId'", RelativeLayout.class);
    target.rlSwitchUnlockingPwd = Utils.findRequiredViewAsType(source, R.id.rl_switch_unlocking_pwd, "field 'rlSwitchUnlockingPwd'", RelativeLayout.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.rlUnlockingStyle = Utils.findRequiredViewAsType(source, R.id.rl_unlocking_style, "field 'rlUnlockingStyle'", ShadowRelativeLayout.class);
    target.srlOtherLock = Utils.findRequiredViewAsType(source, R.id.srl_other_lock, "field 'srlOtherLock'", ShadowRelativeLayout.class);
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", SwitchButton.class);
    target.tvCheckInEndTime = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_endTime, "field 'tvCheckInEndTime'", TextView.class);
    target.tvCheckInRoom = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_room, "field 'tvCheckInRoom'", TextView.class);
    target.tvCheckInRoomName = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_room_name, "field 'tvCheckInRoomName'", TextView.class);
    target.tvCheckInRoomType = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_room_type, "field 'tvCheckInRoomType'", TextView.class);
    target.tvCheckInStartTime = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_startTime, "field 'tvCheckInStartTime'", TextView.class);
    target.tvCheckInTime = Utils.findRequiredViewAsType(source, R.id.tv_checkIn_time, "field 'tvCheckInTime'", TextView.class);
    target.tvLockWay = Utils.findRequiredViewAsType(source, R.id.tv_lock_way, "field 'tvLockWay'", TextView.class);
    target.tvNotLockTip = Utils.findRequiredViewAsType(source, R.id.tv_not_lock_tip, "field 'tvNotLockTip'", TextView.class);
    target.tvPeopleNum = Utils.findRequiredViewAsType(source, R.id.tv_people_num, "field 'tvPeopleNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_resource_name, "field 'tvResourceName' and method 'onViewClicked'");
    target.tvResourceName = Utils.castView(view, R.id.tv_resource_name, "field 'tvResourceName'", TextView.class);
    tvResourceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStateName = Utils.findRequiredViewAsType(source, R.id.tv_state_name, "field 'tvStateName'", TextView.class);
    target.tvUnlockingBle = Utils.findRequiredViewAsType(source, R.id.tv_unlocking_ble, "field 'tvUnlockingBle'", TextView.class);
    target.tvUnlockingId = Utils.findRequiredViewAsType(source, R.id.tv_unlocking_id, "field 'tvUnlockingId'", TextView.class);
    target.tvUnlockingPwd = Utils.findRequiredViewAsType(source, R.id.tv_unlocking_pwd, "field 'tvUnlockingPwd'", TextView.class);
    // view2 is required, but it is not cast, so the field receives it as a plain View.
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    // This view has no field, so only the handler name appears in the failure message.
    view = Utils.findRequiredView(source, 2131296622, "method 'onViewClicked'");
    view2131296622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296642, "method 'onViewClicked'");
    view2131296642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296856, "method 'onViewClicked'");
    view2131296856 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the activity's view fields so they no longer hold the layout, then detaches the click
   * listeners, which capture the activity, so the views no longer hold the activity.
   */
  @Override
  public void unbind() {
    // The reference is copied into a local before the field is nulled, because the field clearing
    // below still needs it.
    SubscribeActivity target = this.target;
    // A second call finds target already null and throws instead of dereferencing the nulled
    // click-view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCheckIn = null;
    target.btnSubscribeCancelOrder = null;
    target.btnSubscribePreserveUpdate = null;
    target.cbSwitchUnlockingBle = null;
    target.cbSwitchUnlockingId = null;
    target.cbSwitchUnlockingPwd = null;
    target.ivShareOrder = null;
    target.llUnlockingStyle = null;
    target.recyclerView = null;
    target.rlCheckInPeople = null;
    target.rlCheckInRoom = null;
    target.rlCheckInTime = null;
    target.rlContent = null;
    target.rlEmptySubscribe = null;
    target.rlEmptySubscribeResult = null;
    target.rlSwitch = null;
    target.rlSwitchUnlockingBle = null;
    target.rlSwitchUnlockingId = null;
    target.rlSwitchUnlockingPwd = null;
    target.rlTitle = null;
    target.rlUnlockingStyle = null;
    target.srlOtherLock = null;
    target.switchButton = null;
    target.tvCheckInEndTime = null;
    target.tvCheckInRoom = null;
    target.tvCheckInRoomName = null;
    target.tvCheckInRoomType = null;
    target.tvCheckInStartTime = null;
    target.tvCheckInTime = null;
    target.tvLockWay = null;
    target.tvNotLockTip = null;
    target.tvPeopleNum = null;
    target.tvResourceName = null;
    target.tvStateName = null;
    target.tvUnlockingBle = null;
    target.tvUnlockingId = null;
    target.tvUnlockingPwd = null;
    target.view2 = null;

    // The listener is set to null before each reference is dropped; dropping the reference alone
    // would leave the view holding a listener that still points at the activity.
    btnCheckInView.setOnClickListener(null);
    btnCheckInView = null;
    btnSubscribeCancelOrderView.setOnClickListener(null);
    btnSubscribeCancelOrderView = null;
    btnSubscribePreserveUpdateView.setOnClickListener(null);
    btnSubscribePreserveUpdateView = null;
    cbSwitchUnlockingBleView.setOnClickListener(null);
    cbSwitchUnlockingBleView = null;
    cbSwitchUnlockingIdView.setOnClickListener(null);
    cbSwitchUnlockingIdView = null;
    cbSwitchUnlockingPwdView.setOnClickListener(null);
    cbSwitchUnlockingPwdView = null;
    ivShareOrderView.setOnClickListener(null);
    ivShareOrderView = null;
    rlCheckInTimeView.setOnClickListener(null);
    rlCheckInTimeView = null;
    tvResourceNameView.setOnClickListener(null);
    tvResourceNameView = null;
    view2131296622.setOnClickListener(null);
    view2131296622 = null;
    view2131296642.setOnClickListener(null);
    view2131296642 = null;
    view2131296856.setOnClickListener(null);
    view2131296856 = null;
  }
}
