/*
 * Wires SetAuthorizationFragment's six form views from the inflated layout. Clicks on the two time
 * rows and the save button are routed to onViewClicked, which switches on the view id. Each
 * clickable view is kept in a field so unbind can detach its listener and null every reference.
 */
package com.welsatix.hotel.fragment.idauthorization;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class SetAuthorizationFragment_ViewBinding implements Unbinder {
  private SetAuthorizationFragment target;

  private View view7f090272;

  private View view7f0902a7;

  private View view7f090087;

  public SetAuthorizationFragment_ViewBinding(final SetAuthorizationFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvTakeEffectTime = Utils.findRequiredViewAsType(source, R.id.tv_take_effect_time, "field 'tvTakeEffectTime'", TextView.class);
    target.tvLapseTime = Utils.findRequiredViewAsType(source, R.id.tv_lapse_time, "field 'tvLapseTime'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'etId'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.cbAllLock = Utils.findRequiredViewAsType(source, R.id.cb_all_lock, "field 'cbAllLock'", CheckBox.class);
    // The local view is reused for each clickable row, and the matching field keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.rl_take_effect_time, "method 'onViewClicked'");
    view7f0902a7 = view;
    // DebouncingOnClickListener drops a rapid second tap, so one tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lapse_time, "method 'onViewClicked'");
    view7f090272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preserve, "method 'onViewClicked'");
    view7f090087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SetAuthorizationFragment target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTakeEffectTime = null;
    target.tvLapseTime = null;
    target.etName = null;
    target.etId = null;
    target.etContent = null;
    target.cbAllLock = null;

    // Removing the listeners stops the views from calling back into the fragment after unbind.
    view7f0902a7.setOnClickListener(null);
    view7f0902a7 = null;
    view7f090272.setOnClickListener(null);
    view7f090272 = null;
    view7f090087.setOnClickListener(null);
    view7f090087 = null;
  }
}
