/*
 * Connects LoginExpireDialogActivity to its layout. It finds rl_login under a root view, stores it
 * in the activity's rlLogin field, and attaches a debounced listener that calls onViewClicked.
 * unbind clears the field and the listener, and throws if the bindings were already cleared.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class LoginExpireDialogActivity_ViewBinding implements Unbinder {
  private LoginExpireDialogActivity target;

  private View rlLoginView;

  @UiThread
  public LoginExpireDialogActivity_ViewBinding(LoginExpireDialogActivity target) {
    // When no root is given, the decor view of the activity's window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginExpireDialogActivity_ViewBinding(final LoginExpireDialogActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method, so the description string names both
    // for the failure message.
    view = Utils.findRequiredView(source, R.id.rl_login, "field 'rlLogin' and method 'onViewClicked'");
    // castView fails if rl_login is not a RelativeLayout.
    target.rlLogin = Utils.castView(view, R.id.rl_login, "field 'rlLogin'", RelativeLayout.class);
    rlLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginExpireDialogActivity target = this.target;
    // A second unbind throws, because the target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlLogin = null;

    rlLoginView.setOnClickListener(null);
    rlLoginView = null;
  }
}
