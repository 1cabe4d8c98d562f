/*
 * Binds AuthorizationListFragment's RecyclerView and refresh layout from the inflated view and
 * nulls them on unbind. findRequiredViewAsType throws if an id is missing or the view has the
 * wrong type.
 */
package com.welsatix.hotel.fragment.idauthorization;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AuthorizationListFragment_ViewBinding implements Unbinder {
  private AuthorizationListFragment target;

  public AuthorizationListFragment_ViewBinding(AuthorizationListFragment target, View source) {
    this.target = target;

    target.rlvRecord = Utils.findRequiredViewAsType(source, R.id.rlv_record, "field 'rlvRecord'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    AuthorizationListFragment target = this.target;
    // Unbind works only once; a second call throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlvRecord = null;
    target.refreshLayout = null;
  }
}
