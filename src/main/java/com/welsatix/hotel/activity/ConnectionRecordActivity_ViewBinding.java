/*
 * Connects the three click targets of the screen to ConnectionRecordActivity.onViewClicked and can
 * undo that later. The constructor finds each view under a root view, keeps a reference to it and
 * installs a debouncing listener, and unbind removes the listeners and drops every reference.
 */
package com.welsatix.hotel.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class ConnectionRecordActivity_ViewBinding implements Unbinder {
  private ConnectionRecordActivity target;
  private View viewPreserve;
  private View viewCommit;
  private View viewNewAddRecord;

  /**
   * Uses the activity window's decor view as the root, so all three ids are searched in the whole
   * window.
   */
  public ConnectionRecordActivity_ViewBinding(ConnectionRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectionRecordActivity_ViewBinding(ConnectionRecordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_preserve, "method 'onViewClicked'");
    viewPreserve = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_commit, "method 'onViewClicked'");
    viewCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_add_record, "method 'onViewClicked'");
    viewNewAddRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewPreserve.setOnClickListener(null);
    viewPreserve = null;
    viewCommit.setOnClickListener(null);
    viewCommit = null;
    viewNewAddRecord.setOnClickListener(null);
    viewNewAddRecord = null;
  }
}
