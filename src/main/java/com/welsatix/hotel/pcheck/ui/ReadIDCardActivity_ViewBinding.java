/*
 * Connects ReadIDCardActivity to its layout. The constructor fills the three annotated container
 * fields and routes clicks on the submit button to onViewClicked, and unbind undoes both. It is
 * constructed by ButterKnife.bind(this) in the activity's onCreate.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class ReadIDCardActivity_ViewBinding implements Unbinder {
  private ReadIDCardActivity target;

  private View btnSubmit;

  @UiThread
  public ReadIDCardActivity_ViewBinding(ReadIDCardActivity target) {
    // With no explicit root, views are looked up under the window's decor view, which holds the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadIDCardActivity_ViewBinding(final ReadIDCardActivity target, View source) {
    this.target = target;

    target.rlShadow = Utils.findRequiredViewAsType(source, R.id.rl_shadow, "field 'rlShadow'", RelativeLayout.class);
    target.rlNfcTip = Utils.findRequiredViewAsType(source, R.id.rl_nfc_tip, "field 'rlNfcTip'", RelativeLayout.class);
    target.llNfcRead = Utils.findRequiredViewAsType(source, R.id.ll_nfc_read, "field 'llNfcRead'", LinearLayout.class);
    View view;
    // findRequiredView throws if the id is absent from the layout, so a missing button fails at
    // bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    btnSubmit = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been handled, so a
    // rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadIDCardActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlShadow = null;
    target.rlNfcTip = null;
    target.llNfcRead = null;

    // Removing the listener means the button no longer calls back into the released activity.
    btnSubmit.setOnClickListener(null);
    btnSubmit = null;
  }
}
