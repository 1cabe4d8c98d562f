/*
 * Row holder that looks views up by id once and serves later requests from a per-row cache.
 */
package com.welsatix.hotel.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder：按 id 查找条目里的控件并缓存
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    public static SuperViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing false leaves attaching the row to the list itself.
        return new SuperViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id caches null, which reads as absent, so each later call searches the row
            // again.
            views.put(id, view);
        }
        return view;
    }
}
