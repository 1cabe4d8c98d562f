/*
 * Connects LockManageActivity to its layout: the lock info TextView is assigned to the activity,
 * and six clickable rows are found in the given root. Every row forwards its clicks to
 * onViewClicked through a debouncing listener. The rows are kept in fields so unbind can remove
 * their listeners and drop every reference. The one-argument constructor uses the activity's decor
 * view as the root.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class LockManageActivity_ViewBinding implements Unbinder {
  private LockManageActivity target;

  private View rlOneOpenLock;
  private View rlRemoteOpenLock;
  private View rlSyncTime;
  private View rlBindLock;
  private View rlUnbindLock;
  private View rlIdAuthorization;

  public LockManageActivity_ViewBinding(LockManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LockManageActivity_ViewBinding(final LockManageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has another type, and the quoted
    // text names the field in that error.
    target.tvLockHardInfo = Utils.findRequiredViewAsType(source, R.id.tv_lock_hard_info, "field 'tvLockHardInfo'", TextView.class);

    View view;
    // Each row is handled the same way; the quoted text names the target method in the error
    // raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.rl_one_open_lock, "method 'onViewClicked'");
    rlOneOpenLock = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_remote_open_lock, "method 'onViewClicked'");
    rlRemoteOpenLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sync_time, "method 'onViewClicked'");
    rlSyncTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bind_lock, "method 'onViewClicked'");
    rlBindLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_unbind_lock, "method 'onViewClicked'");
    rlUnbindLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_id_authorization, "method 'onViewClicked'");
    rlIdAuthorization = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LockManageActivity target = this.target;
    // unbind may run only once: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The field is nulled so the activity keeps no view reference after unbinding.
    target.tvLockHardInfo = null;

    rlOneOpenLock.setOnClickListener(null);
    rlOneOpenLock = null;
    rlRemoteOpenLock.setOnClickListener(null);
    rlRemoteOpenLock = null;
    rlSyncTime.setOnClickListener(null);
    rlSyncTime = null;
    rlBindLock.setOnClickListener(null);
    rlBindLock = null;
    rlUnbindLock.setOnClickListener(null);
    rlUnbindLock = null;
    rlIdAuthorization.setOnClickListener(null);
    rlIdAuthorization = null;
  }
}
