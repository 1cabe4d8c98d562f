/*
 * Binds the settings screen's camera switch by id into the activity. Clicks on the password-change
 * row and the logout row go to onViewClicked, which tells them apart by view id. unbind nulls the
 * switch, detaches both row listeners and throws if run a second time.
 */
package com.welsatix.hotel.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.suke.widget.SwitchButton;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View rlUpdatePwdView;

  private View rlLogoutView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.rl_update_pwd, "method 'onViewClicked'");
    // The rows have no activity field, so these views are kept here only so that unbind can detach
    // their listeners.
    rlUpdatePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_logout, "method 'onViewClicked'");
    rlLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchButton = null;

    rlUpdatePwdView.setOnClickListener(null);
    rlUpdatePwdView = null;
    rlLogoutView.setOnClickListener(null);
    rlLogoutView = null;
  }
}
