/*
 * Looks up this activity's search box, cancel text, result list and empty-state view by id and
 * stores them in its fields. Clicks on the cancel text and the cancel icon are routed to
 * onViewClicked. unbind reverses this once: it nulls the fields, detaches the two listeners and
 * refuses a second call.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class SearchPoliceAddrActivity_ViewBinding implements Unbinder {
  private SearchPoliceAddrActivity target;

  private View tvCancelView;

  private View ivCancelView;

  public SearchPoliceAddrActivity_ViewBinding(SearchPoliceAddrActivity target) {
    // Binds against the window's decor view, so the layout must already be set, as onCreate does
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public SearchPoliceAddrActivity_ViewBinding(final SearchPoliceAddrActivity target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    // Also kept in a field so that unbind can remove its click listener; the icon at iv_cancel
    // gets only a listener and no activity field.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlvAddress = Utils.findRequiredViewAsType(source, R.id.rlv_address, "field 'rlvAddress'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onViewClicked'");
    ivCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchPoliceAddrActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.tvCancel = null;
    target.rlvAddress = null;
    target.tvEmpty = null;

    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
  }
}
