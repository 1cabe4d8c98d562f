/*
 * Binds BindLockQrCodeActivity's MAC text view and save button from its layout and routes
 * debounced clicks on the button to the no-argument onViewClicked. unbind nulls both fields and
 * detaches the listener. It throws IllegalStateException if the bindings were already cleared.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class BindLockQrCodeActivity_ViewBinding implements Unbinder {
  private BindLockQrCodeActivity target;

  private View btnPreserveView;

  public BindLockQrCodeActivity_ViewBinding(BindLockQrCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindLockQrCodeActivity_ViewBinding(final BindLockQrCodeActivity target, View view) {
    this.target = target;

    target.tvMacInfo = Utils.findRequiredViewAsType(view, R.id.tv_mac_info, "field 'tvMacInfo'", TextView.class);
    // Kept as btnPreserveView so unbind can detach the listener. The debounced listener means a
    // rapid double tap sends one save request, not two.
    View view1 = Utils.findRequiredView(view, R.id.btn_preserve, "field 'btnPreserve' and method 'onViewClicked'");
    target.btnPreserve = Utils.castView(view1, R.id.btn_preserve, "field 'btnPreserve'", Button.class);
    btnPreserveView = view1;
      view1.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
             target.onViewClicked();
         }
     });
  }

  @Override
  public void unbind() {
    BindLockQrCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMacInfo = null;
    target.btnPreserve = null;

    btnPreserveView.setOnClickListener(null);
    btnPreserveView = null;
  }
}
