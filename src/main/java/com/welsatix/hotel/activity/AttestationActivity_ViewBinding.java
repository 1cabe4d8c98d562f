/*
 * Connects AttestationActivity's annotated fields and click handler to the views of its layout,
 * searching the window's decor view when only the activity is given. unbind clears those fields
 * and the click listener and works once; a second call throws IllegalStateException.
 */
package com.welsatix.hotel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsatix.hotel.R;

public class AttestationActivity_ViewBinding implements Unbinder {
  private AttestationActivity target;

  private View btnAttestationView;

  public AttestationActivity_ViewBinding(AttestationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AttestationActivity_ViewBinding(final AttestationActivity target, View view) {
    this.target = target;

    target.etName = Utils.findRequiredViewAsType(view, R.id.et_name, "field 'etName'", EditText.class);
    target.etId = Utils.findRequiredViewAsType(view, R.id.et_id, "field 'etId'", EditText.class);
    // The button is looked up once and kept in btnAttestationView so that unbind can later remove
    // the listener set here.
    View view1 = Utils.findRequiredView(view, R.id.btn_attestation, "field 'btnAttestation' and method 'onViewClicked'");
    target.btnAttestation = Utils.castView(view1, R.id.btn_attestation, "field 'btnAttestation'", Button.class);
    btnAttestationView = view1;
      // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
      // handled, so a quick double tap starts one permission request.
      view1.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
             target.onViewClicked(v);
         }
     });
  }

  @Override
  public void unbind() {
    AttestationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etId = null;
    target.btnAttestation = null;

    btnAttestationView.setOnClickListener(null);
    btnAttestationView = null;
  }
}
