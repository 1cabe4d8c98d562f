/*
 * Binds the password-change screen's three input fields and commit button by id into the activity,
 * and routes commit clicks to the no-argument onViewClicked. unbind clears those fields and the
 * button's listener, and throws if the bindings were already cleared.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class SetNewPwdNoVerificationActivity_ViewBinding implements Unbinder {
  private SetNewPwdNoVerificationActivity target;

  private View btCommitView;

  public SetNewPwdNoVerificationActivity_ViewBinding(
      SetNewPwdNoVerificationActivity target) {
    // Binds against the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public SetNewPwdNoVerificationActivity_ViewBinding(final SetNewPwdNoVerificationActivity target,
      View source) {
    this.target = target;

    View view;
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.etDefinePwd = Utils.findRequiredViewAsType(source, R.id.et_define_pwd, "field 'etDefinePwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_commit, "field 'btCommit' and method 'onViewClicked'");
    target.btCommit = Utils.castView(view, R.id.bt_commit, "field 'btCommit'", Button.class);
    // Held here as well so that unbind can still detach the listener after the activity field is
    // nulled.
    btCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.etBeforePwd = Utils.findRequiredViewAsType(source, R.id.et_before_pwd, "field 'etBeforePwd'", EditText.class);
  }

  @Override
  public void unbind() {
    SetNewPwdNoVerificationActivity target = this.target;
    // Once the target is released, a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPwd = null;
    target.etDefinePwd = null;
    target.btCommit = null;
    target.etBeforePwd = null;

    btCommitView.setOnClickListener(null);
    btCommitView = null;
  }
}
