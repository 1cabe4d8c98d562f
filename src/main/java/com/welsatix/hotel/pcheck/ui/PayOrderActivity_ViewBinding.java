/*
 * Connects the activity's seven view fields to views found by id in a source view, and sends
 * clicks on the pay button and both payment boxes to onViewClicked. The constructor does all the
 * lookups and listener setup. unbind clears the fields and removes the listeners, and may be
 * called only once.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class PayOrderActivity_ViewBinding implements Unbinder {
  private PayOrderActivity target;

  private View tvCommitPayBound;
  private View cbAliBound;
  private View cbWechatBound;

  public PayOrderActivity_ViewBinding(PayOrderActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PayOrderActivity_ViewBinding(final PayOrderActivity target, View source) {
    this.target = target;

    View view;
    target.tvShenyuTime = Utils.findRequiredViewAsType(source, R.id.tv_shenyu_time, "field 'tvShenyuTime'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The click-target views are kept in fields so that unbind can remove their listeners later.
    view = Utils.findRequiredView(source, R.id.tv_commit_pay, "field 'tvCommitPay' and method 'onViewClicked'");
    target.tvCommitPay = Utils.castView(view, R.id.tv_commit_pay, "field 'tvCommitPay'", TextView.class);
    tvCommitPayBound = view;
    // The debouncing listener drops extra taps that come right after one another, so a fast double
    // tap sends one pay request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_ali, "field 'cbAli' and method 'onViewClicked'");
    target.cbAli = Utils.castView(view, R.id.cb_ali, "field 'cbAli'", CheckBox.class);
    cbAliBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_wechat, "field 'cbWechat' and method 'onViewClicked'");
    target.cbWechat = Utils.castView(view, R.id.cb_wechat, "field 'cbWechat'", CheckBox.class);
    cbWechatBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvOrderNum = Utils.findRequiredViewAsType(source, R.id.tv_order_num, "field 'tvOrderNum'", TextView.class);
  }

  @Override
  public void unbind() {
    PayOrderActivity target = this.target;
    // A second call throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvShenyuTime = null;
    target.tvTime = null;
    target.tvCommitPay = null;
    target.cbAli = null;
    target.cbWechat = null;
    target.tvMoney = null;
    target.tvOrderNum = null;

    // The listeners hold the activity, so they are removed as well as the view fields being
    // nulled.
    tvCommitPayBound.setOnClickListener(null);
    tvCommitPayBound = null;
    cbAliBound.setOnClickListener(null);
    cbAliBound = null;
    cbWechatBound.setOnClickListener(null);
    cbWechatBound = null;
  }
}
