/*
 * Connects BalanceRechargeActivity's annotated fields and click methods to views in its layout,
 * and undoes those links in unbind. The views found for the clickable ids are kept so their
 * listeners can be removed later.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class BalanceRechargeActivity_ViewBinding implements Unbinder {
  private BalanceRechargeActivity target;

  private View cbAliClickView;
  private View cbWechatClickView;
  private View rechargeClickView;

  /**
   * Searches the window's decor view, so any view in the whole window can be found.
   */
  public BalanceRechargeActivity_ViewBinding(BalanceRechargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BalanceRechargeActivity_ViewBinding(final BalanceRechargeActivity target, View source) {
    this.target = target;

    View view;
    // Fails with the given description if the layout has no view with this id, so a missing view
    // shows up at binding time instead of as a later null.
    view = Utils.findRequiredView(source, R.id.cb_ali, "field 'cbAli' and method 'onViewClicked'");
    target.cbAli = Utils.castView(view, R.id.cb_ali, "field 'cbAli'", CheckBox.class);
    cbAliClickView = view;
    // The debouncing listener ignores rapid repeat clicks, then passes the tapped view to the
    // activity's onViewClicked(View).
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_wechat, "field 'cbWechat' and method 'onViewClicked'");
    target.cbWechat = Utils.castView(view, R.id.cb_wechat, "field 'cbWechat'", CheckBox.class);
    cbWechatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'tvPayMoney'", TextView.class);
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'tvPhoneNum'", TextView.class);
    // The recharge button gets no field, only a click listener that calls the no-argument
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_recharge, "method 'onViewClicked'");
    rechargeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BalanceRechargeActivity target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbAli = null;
    target.cbWechat = null;
    target.tvPayMoney = null;
    target.tvPhoneNum = null;

    // Removing the listeners stops the views from holding references to the activity after
    // unbinding.
    cbAliClickView.setOnClickListener(null);
    cbAliClickView = null;
    cbWechatClickView.setOnClickListener(null);
    cbWechatClickView = null;
    rechargeClickView.setOnClickListener(null);
    rechargeClickView = null;
  }
}
