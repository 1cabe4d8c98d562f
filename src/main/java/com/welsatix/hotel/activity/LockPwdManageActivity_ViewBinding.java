/*
 * Connects LockPwdManageActivity to its layout. The constructor looks up rg_tab and the three tab
 * buttons under a root view and gives each button a debounced click listener that calls
 * onViewClicked. The button views are kept only so unbind can detach their listeners. unbind
 * clears the activity's field and the listeners, and a second call fails.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class LockPwdManageActivity_ViewBinding implements Unbinder {
  private LockPwdManageActivity target;

  private View rbTabLockView;

  private View rbTabRoomView;

  private View rbTabMineView;

  @UiThread
  public LockPwdManageActivity_ViewBinding(LockPwdManageActivity target) {
    // With no explicit root, the activity's decor view is searched, so any view in the window can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockPwdManageActivity_ViewBinding(final LockPwdManageActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type fails immediately, with a message naming the
    // field.
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.rb_tab_lock, "method 'onViewClicked'");
    rbTabLockView = view;
    // The debouncing listener drops repeat clicks that arrive before the main thread re-enables
    // clicks, so a quick double tap triggers onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_room, "method 'onViewClicked'");
    rbTabRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_mine, "method 'onViewClicked'");
    rbTabMineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockPwdManageActivity target = this.target;
    // The null check makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the null check above will trip on any later call.
    this.target = null;

    target.rgTab = null;

    rbTabLockView.setOnClickListener(null);
    rbTabLockView = null;
    rbTabRoomView.setOnClickListener(null);
    rbTabRoomView = null;
    rbTabMineView.setOnClickListener(null);
    rbTabMineView = null;
  }
}
