/*
 * Connects RegisterActivity's annotated fields and click handler to the views of a layout, and
 * later disconnects them. The constructor looks up each view by id under a root view, casts it to
 * the field's type and stores it on the activity. Five clickable views get a
 * DebouncingOnClickListener that forwards to onViewClicked, and those views are also kept here so
 * unbind can detach their listeners. unbind clears every field and listener and may run only once.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View tvSentCodeView;
  private View tvZcxyView;
  private View btRegisterView;
  private View tvLoginView;
  private View tvZcxy2View;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as root, so the activity's content view must already be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field if the id is absent
    // or the view has another type.
    target.ivMainLogo = Utils.findRequiredViewAsType(source, R.id.iv_mainLogo, "field 'ivMainLogo'", ImageView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_sent_code, "field 'tvSentCode' and method 'onViewClicked'");
    target.tvSentCode = Utils.castView(view, R.id.tv_sent_code, "field 'tvSentCode'", TextView.class);
    tvSentCodeView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has handled the
    // previous one, so a rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.etRepeatPwd = Utils.findRequiredViewAsType(source, R.id.et_repeat_pwd, "field 'etRepeatPwd'", EditText.class);
    target.cbProtocol = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'cbProtocol'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_zcxy, "field 'tvZcxy' and method 'onViewClicked'");
    target.tvZcxy = Utils.castView(view, R.id.tv_zcxy, "field 'tvZcxy'", TextView.class);
    tvZcxyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_register, "field 'btRegister' and method 'onViewClicked'");
    target.btRegister = Utils.castView(view, R.id.bt_register, "field 'btRegister'", TextView.class);
    btRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tv_zcxy2 has no field in the activity, so only the listener is attached and only the local
    // view reference is kept.
    view = Utils.findRequiredView(source, R.id.tv_zcxy2, "method 'onViewClicked'");
    tvZcxy2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Clearing target first makes a second call fail here, rather than writing to fields that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMainLogo = null;
    target.etPhone = null;
    target.etCode = null;
    target.tvSentCode = null;
    target.etPwd = null;
    target.etRepeatPwd = null;
    target.cbProtocol = null;
    target.tvZcxy = null;
    target.btRegister = null;
    target.tvLogin = null;

    // Listeners are removed through the stored views because the activity fields are already null,
    // and tv_zcxy2 never had one.
    tvSentCodeView.setOnClickListener(null);
    tvSentCodeView = null;
    tvZcxyView.setOnClickListener(null);
    tvZcxyView = null;
    btRegisterView.setOnClickListener(null);
    btRegisterView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvZcxy2View.setOnClickListener(null);
    tvZcxy2View = null;
  }
}
