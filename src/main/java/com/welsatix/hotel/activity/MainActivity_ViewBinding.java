/*
 * Connects MainActivity to its layout. It binds the pager, three tab RadioButtons and the
 * RadioGroup into the activity's fields. Four tab buttons get debounced click listeners that call
 * onViewClicked; the order tab gets only a listener and no field. unbind nulls the fields,
 * detaches all four listeners and throws if called a second time.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View rbTabLockView;

  private View rbTabRoomView;

  private View rbTabMineView;

  private View rbTabOrderView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails right away if vp is missing or is not a ViewPager.
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    // One lookup serves both the field and the click method; castView then checks that the view is
    // a RadioButton.
    view = Utils.findRequiredView(source, R.id.rb_tab_lock, "field 'rbTabLock' and method 'onViewClicked'");
    target.rbTabLock = Utils.castView(view, R.id.rb_tab_lock, "field 'rbTabLock'", RadioButton.class);
    rbTabLockView = view;
    // The debouncing listener drops repeat clicks that arrive before clicks are re-enabled, so a
    // fast double tap switches the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_room, "field 'rbTabRoom' and method 'onViewClicked'");
    target.rbTabRoom = Utils.castView(view, R.id.rb_tab_room, "field 'rbTabRoom'", RadioButton.class);
    rbTabRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_mine, "field 'rbTabMine' and method 'onViewClicked'");
    target.rbTabMine = Utils.castView(view, R.id.rb_tab_mine, "field 'rbTabMine'", RadioButton.class);
    rbTabMineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
    // rb_tab_order has no field in MainActivity, so only a listener is attached, and the view is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.rb_tab_order, "method 'onViewClicked'");
    rbTabOrderView = view;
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
    MainActivity target = this.target;
    // A second unbind throws, because the target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.vp = null;
    target.rbTabLock = null;
    target.rbTabRoom = null;
    target.rbTabMine = null;
    target.rgTab = null;

    // Each stored button view has its listener removed, and the reference is then dropped.
    rbTabLockView.setOnClickListener(null);
    rbTabLockView = null;
    rbTabRoomView.setOnClickListener(null);
    rbTabRoomView = null;
    rbTabMineView.setOnClickListener(null);
    rbTabMineView = null;
    rbTabOrderView.setOnClickListener(null);
    rbTabOrderView = null;
  }
}
