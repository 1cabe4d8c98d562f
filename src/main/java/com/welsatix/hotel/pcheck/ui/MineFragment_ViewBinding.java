/*
 * Connects MineFragment's annotated fields and click handler to the views under a given root. The
 * constructor looks up each view by id, assigns the four view fields, and gives eight views a
 * debouncing listener that forwards to onViewClicked. It keeps each clickable view so unbind can
 * detach its listener later. unbind clears the fields and listeners, and it works only once.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.welsatix.hotel.widget.RiseNumberTextView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; the null value marks the bindings as already cleared.
   */
  private MineFragment target;

  private View startCtrlView;
  private View rlCallView;
  private View rlAdaviseView;
  private View rlVersionView;
  private View tvPrivateView;
  private View tvRechargeView;
  private View cvLogoutView;
  private View rlContactMeView;

  /**
   * Each required lookup throws, naming the field or method in its description string, if the id
   * is missing from source, so the layout must contain all eight ids.
   */
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", RiseNumberTextView.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
    // start_ctrl is both a bound field and a click target, so it is found once, cast for the
    // field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.start_ctrl, "field 'startCtrl' and method 'onViewClicked'");
    target.startCtrl = Utils.castView(view, R.id.start_ctrl, "field 'startCtrl'", LinearLayout.class);
    startCtrlView = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap opens the dialog
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_call, "method 'onViewClicked'");
    rlCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_adavise, "method 'onViewClicked'");
    rlAdaviseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_version, "method 'onViewClicked'");
    rlVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_private, "method 'onViewClicked'");
    tvPrivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge, "method 'onViewClicked'");
    tvRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_logout, "method 'onViewClicked'");
    cvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_contact_me, "method 'onViewClicked'");
    rlContactMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // target is cleared before anything else, so a second unbind call fails here instead of
    // working on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumber = null;
    target.tvNum = null;
    target.tvVersionName = null;
    target.startCtrl = null;

    // Removing the listeners stops the views from holding a reference to the fragment after
    // unbinding.
    startCtrlView.setOnClickListener(null);
    startCtrlView = null;
    rlCallView.setOnClickListener(null);
    rlCallView = null;
    rlAdaviseView.setOnClickListener(null);
    rlAdaviseView = null;
    rlVersionView.setOnClickListener(null);
    rlVersionView = null;
    tvPrivateView.setOnClickListener(null);
    tvPrivateView = null;
    tvRechargeView.setOnClickListener(null);
    tvRechargeView = null;
    cvLogoutView.setOnClickListener(null);
    cvLogoutView = null;
    rlContactMeView.setOnClickListener(null);
    rlContactMeView = null;
  }
}
