/*
 * Keeps the thirteen text fields of a result04 child row, found once by id, so each bind only sets
 * text or visibility. All three result04 sections bind it: two fill fields one to ten and hide
 * eleven to thirteen, and one fills all thirteen. Each lookup expects the item layout to hold that
 * id; a missing id leaves the field null and a bind that uses it fails.
 */
package com.welsatix.hotel.pcheck.ui.result04;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;

class ItemViewHolder extends RecyclerView.ViewHolder {

    final View rootView;
    final TextView tv_value01;
    final TextView tv_value02;
    final TextView tv_value03;
    final TextView tv_value04;
    final TextView tv_value05;
    final TextView tv_value06;
    final TextView tv_value07;
    final TextView tv_value08;
    final TextView tv_value09;
    final TextView tv_value10;
    final TextView tv_value11;
    final TextView tv_value12;
    final TextView tv_value13;

    ItemViewHolder(View view) {
        super(view);

        rootView = view;

        // Fields one to ten are set by every result04 section.
        tv_value01 = view.findViewById(R.id.tv_value01);
        tv_value02 = view.findViewById(R.id.tv_value02);
        tv_value03 = view.findViewById(R.id.tv_value03);
        tv_value04 = view.findViewById(R.id.tv_value04);
        tv_value05 = view.findViewById(R.id.tv_value05);
        tv_value06 = view.findViewById(R.id.tv_value06);
        tv_value07 = view.findViewById(R.id.tv_value07);
        tv_value08 = view.findViewById(R.id.tv_value08);
        tv_value09 = view.findViewById(R.id.tv_value09);
        tv_value10 = view.findViewById(R.id.tv_value10);
        // Fields eleven to thirteen are filled only by the 04_03 section and set to GONE by the
        // other two.
        tv_value11 = view.findViewById(R.id.tv_value11);
        tv_value12 = view.findViewById(R.id.tv_value12);
        tv_value13 = view.findViewById(R.id.tv_value13);
    }
}
