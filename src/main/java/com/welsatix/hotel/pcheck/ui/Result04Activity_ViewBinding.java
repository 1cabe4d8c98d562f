/*
 * Connects Result04Activity's annotated view fields to views found by id under a root view, and
 * sets click listeners on two ids that forward to onViewClicked. unbind reverses this by clearing
 * every field and listener and drops its reference to the activity, so a second unbind throws. The
 * fields set here must stay in step with the @BindView and @OnClick ids declared in the activity.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class Result04Activity_ViewBinding implements Unbinder {
  private Result04Activity target;

  /**
   * Kept only so that unbind can detach the listener from this view.
   */
  private View tvPayCheck04View;

  private View tvCheck04View;

  @UiThread
  public Result04Activity_ViewBinding(Result04Activity target) {
    // Searches from the window's decor view, so the content view must already be set; the activity
    // binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Result04Activity_ViewBinding(final Result04Activity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.recyclerview02 = Utils.findRequiredViewAsType(source, R.id.recyclerview02, "field 'recyclerview02'", RecyclerView.class);
    target.recyclerview03 = Utils.findRequiredViewAsType(source, R.id.recyclerview03, "field 'recyclerview03'", RecyclerView.class);
    target.rllBussInfo = Utils.findRequiredViewAsType(source, R.id.rl_buss_info, "field 'rllBussInfo'", RelativeLayout.class);
    target.rlList01 = Utils.findRequiredViewAsType(source, R.id.rl_list01, "field 'rlList01'", RelativeLayout.class);
    target.rlList02 = Utils.findRequiredViewAsType(source, R.id.rl_list02, "field 'rlList02'", RelativeLayout.class);
    target.rlList03 = Utils.findRequiredViewAsType(source, R.id.rl_list03, "field 'rlList03'", RelativeLayout.class);
    target.tvDagdaddg = Utils.findRequiredViewAsType(source, R.id.tv_dagdaddg, "field 'tvDagdaddg'", TextView.class);
    target.tvJklds = Utils.findRequiredViewAsType(source, R.id.tv_jklds, "field 'tvJklds'", TextView.class);
    target.tvDagdag = Utils.findRequiredViewAsType(source, R.id.tv_dagdag, "field 'tvDagdag'", TextView.class);
    target.ivRes = Utils.findRequiredViewAsType(source, R.id.iv_res, "field 'ivRes'", ImageView.class);
    target.tvRes = Utils.findRequiredViewAsType(source, R.id.tv_res, "field 'tvRes'", TextView.class);
    target.tvResItemTitle = Utils.findRequiredViewAsType(source, R.id.tv_res_item_title, "field 'tvResItemTitle'", TextView.class);
    target.tvResItem1 = Utils.findRequiredViewAsType(source, R.id.tv_res_item1, "field 'tvResItem1'", TextView.class);
    target.tvResItem2 = Utils.findRequiredViewAsType(source, R.id.tv_res_item2, "field 'tvResItem2'", TextView.class);
    target.tvResItem3 = Utils.findRequiredViewAsType(source, R.id.tv_res_item3, "field 'tvResItem3'", TextView.class);
    target.tvResItem4 = Utils.findRequiredViewAsType(source, R.id.tv_res_item4, "field 'tvResItem4'", TextView.class);
    target.tvResItem5 = Utils.findRequiredViewAsType(source, R.id.tv_res_item5, "field 'tvResItem5'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    target.tvPayCheck = Utils.findRequiredViewAsType(source, R.id.tv_pay_check, "field 'tvPayCheck'", TextView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheck'", TextView.class);
    // The click targets are the ...04 ids, which are separate from the tvPayCheck and tvCheck
    // fields bound above.
    view = Utils.findRequiredView(source, R.id.tv_pay_check04, "method 'onViewClicked'");
    tvPayCheck04View = view;
    // The debouncing listener ignores clicks that arrive before the current one has been handled,
    // so a double tap does not start MainCheckActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_check04, "method 'onViewClicked'");
    tvCheck04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Result04Activity target = this.target;
    // A cleared target marks an earlier unbind, so calling unbind a second time fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are nulled; face and the three adapters in the activity are left as
    // they are.
    target.recyclerview = null;
    target.recyclerview02 = null;
    target.recyclerview03 = null;
    target.rllBussInfo = null;
    target.rlList01 = null;
    target.rlList02 = null;
    target.rlList03 = null;
    target.tvDagdaddg = null;
    target.tvJklds = null;
    target.tvDagdag = null;
    target.ivRes = null;
    target.tvRes = null;
    target.tvResItemTitle = null;
    target.tvResItem1 = null;
    target.tvResItem2 = null;
    target.tvResItem3 = null;
    target.tvResItem4 = null;
    target.tvResItem5 = null;
    target.ivHeader = null;
    target.tvPayCheck = null;
    target.tvCheck = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the activity.
    tvPayCheck04View.setOnClickListener(null);
    tvPayCheck04View = null;
    tvCheck04View.setOnClickListener(null);
    tvCheck04View = null;
  }
}
