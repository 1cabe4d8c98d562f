/*
 * Connects Result02Activity's view fields, including its RecyclerView, result row and
 * result-detail views, to the views of a layout. Clicks on its two buttons go to the activity's
 * onViewClicked. The constructor looks each view up by resource id under the given root view, and
 * a view that is missing or of the wrong type makes construction fail, naming the field. The two
 * clickable views are also kept in fields of their own so unbind can detach their listeners.
 * unbind nulls every field it set, and a second call throws.
 */
package com.welsatix.hotel.pcheck.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class Result02Activity_ViewBinding implements Unbinder {
  private Result02Activity target;

  /**
   * Holds the tv_pay_check view so unbind can remove the click listener set on it.
   */
  private View view7f0903c3;

  /**
   * Holds the tv_check view for the same reason.
   */
  private View view7f090360;

  /**
   * Searches the activity's whole window, starting from its decor view, for the bound ids.
   */
  public Result02Activity_ViewBinding(Result02Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Result02Activity_ViewBinding(final Result02Activity target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.ivRes = Utils.findRequiredViewAsType(source, R.id.iv_res, "field 'ivRes'", ImageView.class);
    target.tvRes = Utils.findRequiredViewAsType(source, R.id.tv_res, "field 'tvRes'", TextView.class);
    target.tvResItemTitle = Utils.findRequiredViewAsType(source, R.id.tv_res_item_title, "field 'tvResItemTitle'", TextView.class);
    target.tvResItem1 = Utils.findRequiredViewAsType(source, R.id.tv_res_item1, "field 'tvResItem1'", TextView.class);
    target.tvResItem2 = Utils.findRequiredViewAsType(source, R.id.tv_res_item2, "field 'tvResItem2'", TextView.class);
    target.tvResItem3 = Utils.findRequiredViewAsType(source, R.id.tv_res_item3, "field 'tvResItem3'", TextView.class);
    target.tvResItem4 = Utils.findRequiredViewAsType(source, R.id.tv_res_item4, "field 'tvResItem4'", TextView.class);
    target.tvResItem5 = Utils.findRequiredViewAsType(source, R.id.tv_res_item5, "field 'tvResItem5'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    // The view is fetched and cast in two steps because it is needed both as the typed field and
    // as the untyped holder of the listener; the description names the field and the method for
    // error messages.
    view = Utils.findRequiredView(source, R.id.tv_pay_check, "field 'tvPayCheck' and method 'onViewClicked'");
    target.tvPayCheck = Utils.castView(view, R.id.tv_pay_check, "field 'tvPayCheck'", TextView.class);
    view7f0903c3 = view;
    // Both listeners call the same onViewClicked, which tells the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_check, "field 'tvCheck' and method 'onViewClicked'");
    target.tvCheck = Utils.castView(view, R.id.tv_check, "field 'tvCheck'", TextView.class);
    view7f090360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views are bound after the click handlers but are looked up in the same root. Any
    // of them being absent from the layout still fails the constructor.
    target.tvResTitle = Utils.findRequiredViewAsType(source, R.id.tv_res_title, "field 'tvResTitle'", TextView.class);
    target.rlLastContent = Utils.findRequiredViewAsType(source, R.id.rl_last_content, "field 'rlLastContent'", RelativeLayout.class);
    target.tvResDetail = Utils.findRequiredViewAsType(source, R.id.tv_res_detail, "field 'tvResDetail'", TextView.class);
  }

  @Override
  public void unbind() {
    Result02Activity target = this.target;
    // A null target means this binding was already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later call is caught by the guard above.
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity keeps no view references
    // after unbinding.
    target.recyclerview = null;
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
    target.tvResTitle = null;
    target.rlLastContent = null;
    target.tvResDetail = null;

    // Removing the listeners drops the anonymous listeners' references to the activity before the
    // stored view references are cleared.
    view7f0903c3.setOnClickListener(null);
    view7f0903c3 = null;
    view7f090360.setOnClickListener(null);
    view7f090360 = null;
  }
}
