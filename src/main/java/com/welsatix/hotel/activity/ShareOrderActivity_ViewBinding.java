/*
 * Connects ShareOrderActivity's fields and click handlers to views found under a root view, and
 * disconnects them again. The constructor fills the three view fields, then attaches debouncing
 * click listeners to the share and back views, both routing to onViewClicked. It keeps those two
 * views so unbind can detach the listeners and null every field, after which the binding cannot be
 * reused.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class ShareOrderActivity_ViewBinding implements Unbinder {
    private ShareOrderActivity target;

    private View view7f0903fb;
    private View view7f090357;

    public ShareOrderActivity_ViewBinding(ShareOrderActivity target) {
        // With no root given, the lookup starts from the window's decor view, which contains the
        // whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    public ShareOrderActivity_ViewBinding(final ShareOrderActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail if the id is absent or has another type, and the description
        // string names the field in that error.
        target.ivCode = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'ivCode'", ImageView.class);
        target.tvOrderCode = Utils.findRequiredViewAsType(source, R.id.tv_order_code, "field 'tvOrderCode'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_share, "method 'onViewClicked'");
        // The view is stored so that unbind can later remove its listener.
        view7f0903fb = view;
        // The debouncing listener drops a second click that arrives before the first is handled,
        // so a double tap does not share twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
        view7f090357 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        ShareOrderActivity target = this.target;
        // Calling unbind a second time throws, because target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCode = null;
        target.tvOrderCode = null;
        target.tvState = null;

        // The listeners are removed so the views no longer refer to the activity after unbinding.
        view7f0903fb.setOnClickListener(null);
        view7f0903fb = null;
        view7f090357.setOnClickListener(null);
        view7f090357 = null;
    }
}
