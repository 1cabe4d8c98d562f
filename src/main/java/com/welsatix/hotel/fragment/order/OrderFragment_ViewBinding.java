/*
 * Connects OrderFragment's header, search box, tab strip, pager and drop-down menu through Butter
 * Knife. Five clickable views are routed to one onViewClicked, which has to tell them apart by id.
 * The *View fields keep those five views only so that unbind can remove their listeners after
 * clearing the fragment's fields. A second unbind throws.
 */
package com.welsatix.hotel.fragment.order;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.google.android.material.tabs.TabLayout;
import com.welsatix.hotel.widget.dropDownMenu.DropDownMenu;

public class OrderFragment_ViewBinding implements Unbinder {
  private OrderFragment target;

  /**
   * Holders for the clickable views; the last has no fragment field and is named after the numeric
   * id it is looked up by.
   */
  private View leftLayoutView;
  private View searchLayoutView;
  private View searchTvView;
  private View sSearchEdittextView;
  private View view2131296568;

  public OrderFragment_ViewBinding(final OrderFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting the description, when source lacks the id; castView throws
    // when the found view is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.header_main_fragment_left, "field 'leftLayout' and method 'onViewClicked'");
    target.leftLayout = Utils.castView(view, R.id.header_main_fragment_left, "field 'leftLayout'", RelativeLayout.class);
    leftLayoutView = view;
    // Debounced: a tap arriving before the previous one has been handled on the main thread is
    // dropped; p0 is the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.leftTv = Utils.findRequiredViewAsType(source, R.id.header_main_fragment_left_tv, "field 'leftTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.someview_search_layout, "field 'searchLayout' and method 'onViewClicked'");
    target.searchLayout = Utils.castView(view, R.id.someview_search_layout, "field 'searchLayout'", RelativeLayout.class);
    searchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.someview_search_tv, "field 'searchTv' and method 'onViewClicked'");
    target.searchTv = Utils.castView(view, R.id.someview_search_tv, "field 'searchTv'", TextView.class);
    searchTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.fragment_main_order_tablayout, "field 'tablayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.fragment_main_order_viewpager, "field 'viewpager'", ViewPager.class);
    // The search EditText is wired for clicks too, so tapping it also reaches onViewClicked with
    // the EditText as argument.
    view = Utils.findRequiredView(source, R.id.someview_search_edittext, "field 'sSearchEdittext' and method 'onViewClicked'");
    target.sSearchEdittext = Utils.castView(view, R.id.someview_search_edittext, "field 'sSearchEdittext'", EditText.class);
    sSearchEdittextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.header_main_fragment_title_tv, "field 'titleTv'", TextView.class);
    target.dropDownMenu = Utils.findRequiredViewAsType(source, R.id.list_drop_down_menu, "field 'dropDownMenu'", DropDownMenu.class);
    // Wired for its click only; no fragment field receives it, and unbind reaches it through
    // view2131296568.
    view = Utils.findRequiredView(source, 2131296568, "method 'onViewClicked'");
    view2131296568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OrderFragment target = this.target;
    // A second call finds target null and throws; the binding must not be used after this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftLayout = null;
    target.leftTv = null;
    target.searchLayout = null;
    target.searchTv = null;
    target.tablayout = null;
    target.viewpager = null;
    target.sSearchEdittext = null;
    target.titleTv = null;
    target.dropDownMenu = null;

    // The anonymous listeners capture the fragment, so removing them after the fields are nulled
    // leaves none of the five views with a path back to it.
    leftLayoutView.setOnClickListener(null);
    leftLayoutView = null;
    searchLayoutView.setOnClickListener(null);
    searchLayoutView = null;
    searchTvView.setOnClickListener(null);
    searchTvView = null;
    sSearchEdittextView.setOnClickListener(null);
    sSearchEdittextView = null;
    view2131296568.setOnClickListener(null);
    view2131296568 = null;
  }
}
