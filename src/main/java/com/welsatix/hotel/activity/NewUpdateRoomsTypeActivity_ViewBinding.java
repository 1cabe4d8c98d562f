/*
 * Connects the activity's views to its fields and click handler. It looks up the delete button and
 * the name field, and sets debouncing click listeners on four views that all call onViewClicked.
 * The views with listeners are kept in fields so unbind can detach them. unbind works only once.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class NewUpdateRoomsTypeActivity_ViewBinding implements Unbinder {
  private NewUpdateRoomsTypeActivity target;

  private View view2131296383;

  private View view2131297105;

  private View view2131297153;

  private View view2131297228;

  public NewUpdateRoomsTypeActivity_ViewBinding(NewUpdateRoomsTypeActivity target) {
    // Looks up views under the window's decor view, so the layout must already be set. onCreate
    // calls ButterKnife.bind after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public NewUpdateRoomsTypeActivity_ViewBinding(NewUpdateRoomsTypeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout, so every id listed here must exist
    // in the layout.
    view = Utils.findRequiredView(source, R.id.btn_delete_room_type, "field 'btnDeleteRoomType' and method 'onViewClicked'");
    target.btnDeleteRoomType = Utils.castView(view, R.id.btn_delete_room_type, "field 'btnDeleteRoomType'", TextView.class);
    view2131296383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etRoomTypeName = Utils.findRequiredViewAsType(source, R.id.et_room_type_name, "field 'etRoomTypeName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_add_room, "method 'onViewClicked'");
    view2131297105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete_room, "method 'onViewClicked'");
    view2131297153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preserve, "method 'onViewClicked'");
    view2131297228 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewUpdateRoomsTypeActivity target = this.target;
    // A second call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners drops the links between the activity and its views.
    target.btnDeleteRoomType = null;
    target.etRoomTypeName = null;

    view2131296383.setOnClickListener(null);
    view2131296383 = null;
    view2131297105.setOnClickListener(null);
    view2131297105 = null;
    view2131297153.setOnClickListener(null);
    view2131297153 = null;
    view2131297228.setOnClickListener(null);
    view2131297228 = null;
  }
}
