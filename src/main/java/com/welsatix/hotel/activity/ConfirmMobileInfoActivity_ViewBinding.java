/*
 * Connects ConfirmMobileInfoActivity's six view fields to the layout and forwards taps on four
 * views to its onViewClicked method. The constructor performs every lookup, and unbind resets the
 * fields and removes the listeners once; a second call throws.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class ConfirmMobileInfoActivity_ViewBinding implements Unbinder {
  private ConfirmMobileInfoActivity target;

  private View ivCaptchaClickable;
  private View tvSentCodeClickable;
  private View tvPreserveClickable;
  private View tvCodeTipClickable;

  /**
   * Searches the whole window via the decor view, so it is valid only after setContentView.
   */
  public ConfirmMobileInfoActivity_ViewBinding(ConfirmMobileInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConfirmMobileInfoActivity_ViewBinding(final ConfirmMobileInfoActivity target,
      View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etCaptcha = Utils.findRequiredViewAsType(source, R.id.et_captcha, "field 'etCaptcha'", EditText.class);
    // The captcha image is both a field and a tap target: tapping it reloads the captcha through
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_captcha, "field 'ivCaptcha' and method 'onViewClicked'");
    target.ivCaptcha = Utils.castView(view, R.id.iv_captcha, "field 'ivCaptcha'", ImageView.class);
    ivCaptchaClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etMobileCode = Utils.findRequiredViewAsType(source, R.id.et_mobile_code, "field 'etMobileCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_sent_code, "field 'tvSentCode' and method 'onViewClicked'");
    target.tvSentCode = Utils.castView(view, R.id.tv_sent_code, "field 'tvSentCode'", TextView.class);
    tvSentCodeClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preserve, "field 'tvPreserve' and method 'onViewClicked'");
    target.tvPreserve = Utils.castView(view, R.id.tv_preserve, "field 'tvPreserve'", TextView.class);
    tvPreserveClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tv_code_tip has no activity field; the listener and ivCaptchaClickable-style reference here
    // are all that hold it.
    view = Utils.findRequiredView(source, R.id.tv_code_tip, "method 'onViewClicked'");
    tvCodeTipClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfirmMobileInfoActivity target = this.target;
    // A cleared target means unbind already ran, so repeating it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etCaptcha = null;
    target.ivCaptcha = null;
    target.etMobileCode = null;
    target.tvSentCode = null;
    target.tvPreserve = null;

    // Removing listeners stops the views from keeping the activity reachable through the captured
    // target.
    ivCaptchaClickable.setOnClickListener(null);
    ivCaptchaClickable = null;
    tvSentCodeClickable.setOnClickListener(null);
    tvSentCodeClickable = null;
    tvPreserveClickable.setOnClickListener(null);
    tvPreserveClickable = null;
    tvCodeTipClickable.setOnClickListener(null);
    tvCodeTipClickable = null;
  }
}
