/*
 * Connects a HomeFragment to the views under a given root with ButterKnife. The constructor fills
 * the fragment's scrollView, viewBar, toolbar and banner fields and gives each of the eight
 * rl_lock tiles a debounced listener that calls onViewClicked. The tiles are kept only in this
 * object's fields, because the fragment has no fields for them, so unbind can still detach their
 * listeners. The caller supplies the root, as HomeFragment does with viewRoot. unbind clears
 * everything and throws if it is called twice.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.youth.banner.Banner;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private HomeFragment target;

  private View rlLock01View;

  private View rlLock02View;

  private View rlLock03View;

  private View rlLock04View;

  private View rlLock05View;

  private View rlLock06View;

  private View rlLock07View;

  private View rlLock08View;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing under source, so the layout must contain all four
    // views and all eight tiles. The quoted text names what was being bound in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // viewBar needs no cast because its field is a plain View.
    target.viewBar = Utils.findRequiredView(source, R.id.viewBar, "field 'viewBar'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    view = Utils.findRequiredView(source, R.id.rl_lock01, "method 'onViewClicked'");
    rlLock01View = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so rapid taps open one screen rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock02, "method 'onViewClicked'");
    rlLock02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock03, "method 'onViewClicked'");
    rlLock03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock04, "method 'onViewClicked'");
    rlLock04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock05, "method 'onViewClicked'");
    rlLock05View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock06, "method 'onViewClicked'");
    rlLock06View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock07, "method 'onViewClicked'");
    rlLock07View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lock08, "method 'onViewClicked'");
    rlLock08View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment fields stops them from pointing at views of a layout that has been torn
    // down.
    target.scrollView = null;
    target.viewBar = null;
    target.toolbar = null;
    target.banner = null;

    // Clearing each listener removes its reference to the fragment. A tile left with a listener
    // would still call onViewClicked after unbind.
    rlLock01View.setOnClickListener(null);
    rlLock01View = null;
    rlLock02View.setOnClickListener(null);
    rlLock02View = null;
    rlLock03View.setOnClickListener(null);
    rlLock03View = null;
    rlLock04View.setOnClickListener(null);
    rlLock04View = null;
    rlLock05View.setOnClickListener(null);
    rlLock05View = null;
    rlLock06View.setOnClickListener(null);
    rlLock06View = null;
    rlLock07View.setOnClickListener(null);
    rlLock07View = null;
    rlLock08View.setOnClickListener(null);
    rlLock08View = null;
  }
}
