/*
 * Connects UpdateRoomsTypeActivity to its layout for ButterKnife.bind. It fills the name field,
 * room-name text, room list, title bar and save button, and sends taps on the save and delete-type
 * buttons to onViewClicked; unbind clears all of it.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class UpdateRoomsTypeActivity_ViewBinding implements Unbinder {
  private UpdateRoomsTypeActivity target;

  private View btnPreserveView;

  private View btnDeleteRoomTypeView;

  public UpdateRoomsTypeActivity_ViewBinding(UpdateRoomsTypeActivity target) {
    // Searches from the window's decor view when no root view is given.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateRoomsTypeActivity_ViewBinding(final UpdateRoomsTypeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so every bound view
    // must be in the layout.
    target.etRoomTypeName = Utils.findRequiredViewAsType(source, R.id.et_room_type_name, "field 'etRoomTypeName'", EditText.class);
    target.tvRoomName = Utils.findRequiredViewAsType(source, R.id.tv_room_name, "field 'tvRoomName'", TextView.class);
    target.rlvRoomName = Utils.findRequiredViewAsType(source, R.id.rlv_room_name, "field 'rlvRoomName'", RecyclerView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    View view;
    // The save button is both stored in target.btnPreserve and wired to onViewClicked, so it is
    // looked up once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.btn_preserve, "field 'btnPreserve' and method 'onViewClicked'");
    target.btnPreserve = Utils.castView(view, R.id.btn_preserve, "field 'btnPreserve'", TextView.class);
    btnPreserveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both listeners pass on the tapped view, which lets onViewClicked switch on its id. The
        // debouncing base class ignores a tap that follows right after another.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_room_type, "method 'onViewClicked'");
    btnDeleteRoomTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateRoomsTypeActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etRoomTypeName = null;
    target.tvRoomName = null;
    target.rlvRoomName = null;
    target.rlTitle = null;
    target.btnPreserve = null;

    // Listeners are removed from both buttons so their anonymous classes no longer hold the
    // activity.
    btnPreserveView.setOnClickListener(null);
    btnPreserveView = null;
    btnDeleteRoomTypeView.setOnClickListener(null);
    btnDeleteRoomTypeView = null;
  }
}
