/*
 * Wires Fragment3's profile-page views and clicks through Butter Knife. The constructor looks each
 * view up in source, stores the typed ones in Fragment3's fields, and sends every wired click to
 * the single target.onViewClicked, which has to tell the views apart by id. The *View fields keep
 * the clickable views so that unbind can detach their listeners. unbind also nulls the fragment's
 * fields and may run only once per constructed binding.
 */
package com.welsatix.hotel.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

/**
 * One instance serves one bound Fragment3; a non-null target means the binding is still live.
 */
public class Fragment3_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private Fragment3 target;

  /**
   * These hold the clickable views only so unbind can remove their listeners; rlShareView,
   * tvSettingView and tvInvoiceView have no matching Fragment3 field.
   */
  private View tvAttestationStateView;
  private View rlLayoutVersionView;
  private View rlLayoutVipView;
  private View rlLayoutQuestionView;
  private View rlLayoutShopView;
  private View rlLayoutAboutMeView;
  private View btnLogoutView;
  private View rlLayoutTutorialView;
  private View rlShareView;
  private View tvSettingView;
  private View tvInvoiceView;

  public Fragment3_ViewBinding(final Fragment3 target, View source) {
    this.target = target;

    // view is reused for each clickable lookup; findRequiredView throws, quoting the description
    // string, when source lacks the id.
    View view;
    // findRequiredViewAsType does lookup and type check in one step and is used for views that
    // need a field but no click.
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_attestation_state, "field 'tvAttestationState' and method 'onViewClicked'");
    // castView throws if the found view is not of the given class; the same object then goes to
    // the field, the holder and the click wiring, so the layout type under each id must match the
    // class named here.
    target.tvAttestationState = Utils.castView(view, R.id.tv_attestation_state, "field 'tvAttestationState'", TextView.class);
    tvAttestationStateView = view;
    // Debounced listener: a second tap arriving before the first has been handled on the main
    // thread is dropped; p0 is the tapped view, which onViewClicked switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_layout_version, "field 'rlLayoutVersion' and method 'onViewClicked'");
    target.rlLayoutVersion = Utils.castView(view, R.id.rl_layout_version, "field 'rlLayoutVersion'", RelativeLayout.class);
    rlLayoutVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_layout_vip, "field 'rlLayoutVip' and method 'onViewClicked'");
    target.rlLayoutVip = Utils.castView(view, R.id.rl_layout_vip, "field 'rlLayoutVip'", TextView.class);
    rlLayoutVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_layout_question, "field 'rlLayoutQuestion' and method 'onViewClicked'");
    target.rlLayoutQuestion = Utils.castView(view, R.id.rl_layout_question, "field 'rlLayoutQuestion'", TextView.class);
    rlLayoutQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_layout_shop, "field 'rlLayoutShop' and method 'onViewClicked'");
    target.rlLayoutShop = Utils.castView(view, R.id.rl_layout_shop, "field 'rlLayoutShop'", TextView.class);
    rlLayoutShopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_layout_about_me, "field 'rlLayoutAboutMe' and method 'onViewClicked'");
    target.rlLayoutAboutMe = Utils.castView(view, R.id.rl_layout_about_me, "field 'rlLayoutAboutMe'", TextView.class);
    rlLayoutAboutMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onViewClicked'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", RelativeLayout.class);
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_layout_tutorial, "field 'rlLayoutTutorial' and method 'onViewClicked'");
    target.rlLayoutTutorial = Utils.castView(view, R.id.rl_layout_tutorial, "field 'rlLayoutTutorial'", TextView.class);
    rlLayoutTutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Wired for its click only: no fragment field receives it, so afterwards it is reachable only
    // through rlShareView.
    view = Utils.findRequiredView(source, R.id.rl_share, "method 'onViewClicked'");
    rlShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting, "method 'onViewClicked'");
    tvSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_invoice, "method 'onViewClicked'");
    tvInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is reset.
    Fragment3 target = this.target;
    // Guards against a double unbind; the binding cannot be reused after this point.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Cleared so the fragment keeps no references into a layout that is going away.
    target.ivHeader = null;
    target.tvAttestationState = null;
    target.tvMobile = null;
    target.rlLayoutVersion = null;
    target.rlLayoutVip = null;
    target.rlLayoutQuestion = null;
    target.rlLayoutShop = null;
    target.rlLayoutAboutMe = null;
    target.btnLogout = null;
    target.rlLayoutTutorial = null;

    // Each anonymous listener captures the fragment, so removing it breaks the path from the view
    // back to the fragment; each holder is then nulled too.
    tvAttestationStateView.setOnClickListener(null);
    tvAttestationStateView = null;
    rlLayoutVersionView.setOnClickListener(null);
    rlLayoutVersionView = null;
    rlLayoutVipView.setOnClickListener(null);
    rlLayoutVipView = null;
    rlLayoutQuestionView.setOnClickListener(null);
    rlLayoutQuestionView = null;
    rlLayoutShopView.setOnClickListener(null);
    rlLayoutShopView = null;
    rlLayoutAboutMeView.setOnClickListener(null);
    rlLayoutAboutMeView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    rlLayoutTutorialView.setOnClickListener(null);
    rlLayoutTutorialView = null;
    rlShareView.setOnClickListener(null);
    rlShareView = null;
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    tvInvoiceView.setOnClickListener(null);
    tvInvoiceView = null;
  }
}
