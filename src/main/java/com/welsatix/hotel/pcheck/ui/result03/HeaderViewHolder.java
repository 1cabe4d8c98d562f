/*
 * Keeps the header row's views, found once by id, so each header bind only sets text and the click
 * listener; rootView is the whole row and takes the tap.
 */
package com.welsatix.hotel.pcheck.ui.result03;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    final View rootView;
    final TextView tv_xuhao;
    final TextView tv_time;
    final TextView tv_group_anhao;
    final TextView imgArrow;

    HeaderViewHolder(View view) {
        super(view);

        rootView = view;
        tv_xuhao = view.findViewById(R.id.tv_xuhao);
        tv_time = view.findViewById(R.id.tv_time);
        tv_group_anhao = view.findViewById(R.id.tv_group_anhao);
        imgArrow = view.findViewById(R.id.imgArrow);
    }
}
