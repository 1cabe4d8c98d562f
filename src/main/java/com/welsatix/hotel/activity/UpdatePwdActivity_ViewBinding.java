/*
 * Connects UpdatePwdActivity to its layout for ButterKnife.bind. It fills the three password
 * fields and routes taps on the save button to onViewClicked, and unbind reverses both.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class UpdatePwdActivity_ViewBinding implements Unbinder {
  private UpdatePwdActivity target;

  private View btnPreserveView;

  public UpdatePwdActivity_ViewBinding(UpdatePwdActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  public UpdatePwdActivity_ViewBinding(final UpdatePwdActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not an EditText, so the
    // layout must contain all three fields.
    target.etInitPwd = Utils.findRequiredViewAsType(source, R.id.et_init_pwd, "field 'etInitPwd'", EditText.class);
    target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.et_new_pwd, "field 'etNewPwd'", EditText.class);
    target.etRepeatPwd = Utils.findRequiredViewAsType(source, R.id.et_repeat_pwd, "field 'etRepeatPwd'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_preserve, "method 'onViewClicked'");
    btnPreserveView = view;
    // DebouncingOnClickListener drops a tap that arrives straight after one already handled, so a
    // quick double tap does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpdatePwdActivity target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInitPwd = null;
    target.etNewPwd = null;
    target.etRepeatPwd = null;

    btnPreserveView.setOnClickListener(null);
    btnPreserveView = null;
  }
}
