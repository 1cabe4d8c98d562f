/*
 * Connects a ForgetPwdActivity to its layout views with ButterKnife. The constructor looks up the
 * phone and code inputs and the two buttons, stores them in the activity's fields, and attaches
 * debounced click listeners that both call the activity's onViewClicked. unbind later clears those
 * fields and listeners, and it may run only once.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  private View btSendcodeView;

  private View btDefineView;

  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) {
    this.target = target;

    View view;
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verificationCode, "field 'etVerificationCode'", EditText.class);
    // Each required lookup throws if the id is absent under source; the quoted text names the
    // field and method in that error message.
    view = Utils.findRequiredView(source, R.id.bt_sendcode, "field 'btSendcode' and method 'onViewClicked'");
    target.btSendcode = Utils.castView(view, R.id.bt_sendcode, "field 'btSendcode'", TextView.class);
    // Kept apart from the activity field so unbind can detach this listener later.
    btSendcodeView = view;
    // Both buttons share one handler, so onViewClicked must branch on v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_define, "field 'btDefine' and method 'onViewClicked'");
    target.btDefine = Utils.castView(view, R.id.bt_define, "field 'btDefine'", TextView.class);
    btDefineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPwdActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTel = null;
    target.etVerificationCode = null;
    target.btSendcode = null;
    target.btDefine = null;

    // Removing the listener drops the view's reference to the activity captured by the anonymous
    // listener.
    btSendcodeView.setOnClickListener(null);
    btSendcodeView = null;
    btDefineView.setOnClickListener(null);
    btDefineView = null;
  }
}
