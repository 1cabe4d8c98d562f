/*
 * Keeps a child row's three text fields, found once by id in the constructor, so each bind only
 * sets their text.
 */
package com.welsatix.hotel.pcheck.ui.result03;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;

class ItemViewHolder extends RecyclerView.ViewHolder {

    final View rootView;
    final TextView tv_value01;
    final TextView tv_value02;
    final TextView tv_value03;

    ItemViewHolder(View view) {
        super(view);

        rootView = view;

        tv_value01 = view.findViewById(R.id.tv_value01);
        tv_value02 = view.findViewById(R.id.tv_value02);
        tv_value03 = view.findViewById(R.id.tv_value03);
    }
}
