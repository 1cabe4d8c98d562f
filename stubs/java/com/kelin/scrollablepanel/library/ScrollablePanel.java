package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ScrollablePanel (com.kelin.scrollablepanel:library, not served by any registry), in its plainest form:
 * the adapter's table laid out row by row inside a vertical and a horizontal scroll view, so it scrolls on both axes.
 * notifyDataSetChanged() rebinds each cell, reusing its view holder when the cell keeps its view type.
 */
public class ScrollablePanel extends FrameLayout {

    /**
     * The real ScrollablePanel is built on RecyclerViews: it keeps the first row and the first
     * column fixed while the rest scrolls, and it creates views only for the cells on screen. This
     * stub lays every cell out in nested LinearLayouts inside two scroll views. No row or column
     * stays pinned, and all cells exist at once.
     */
    private final LinearLayout table;
    private PanelAdapter adapter;
    private final List<List<RecyclerView.ViewHolder>> holders = new ArrayList<>();
    private final List<List<Integer>> viewTypes = new ArrayList<>();

    public ScrollablePanel(Context context) {
        this(context, (AttributeSet) null);
    }

    public ScrollablePanel(Context context, PanelAdapter adapter) {
        this(context, (AttributeSet) null);
        setPanelAdapter(adapter);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView vertical = new ScrollView(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        horizontal.addView(table, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vertical.addView(horizontal, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPanelAdapter(PanelAdapter adapter) {
        this.adapter = adapter;
        table.removeAllViews();
        holders.clear();
        viewTypes.clear();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (adapter == null) {
            return;
        }
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        while (table.getChildCount() > rows) {
            table.removeViewAt(table.getChildCount() - 1);
            holders.remove(holders.size() - 1);
            viewTypes.remove(viewTypes.size() - 1);
        }
        for (int row = 0; row < rows; row++) {
            LinearLayout rowView;
            if (row < table.getChildCount()) {
                rowView = (LinearLayout) table.getChildAt(row);
            } else {
                rowView = new LinearLayout(getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                table.addView(rowView);
                holders.add(new ArrayList<RecyclerView.ViewHolder>());
                viewTypes.add(new ArrayList<Integer>());
            }
            bindRow(rowView, row, columns);
        }
    }

    private void bindRow(LinearLayout rowView, int row, int columns) {
        List<RecyclerView.ViewHolder> rowHolders = holders.get(row);
        List<Integer> rowTypes = viewTypes.get(row);
        while (rowView.getChildCount() > columns) {
            rowView.removeViewAt(rowView.getChildCount() - 1);
            rowHolders.remove(rowHolders.size() - 1);
            rowTypes.remove(rowTypes.size() - 1);
        }
        for (int column = 0; column < columns; column++) {
            int type = adapter.getItemViewType(row, column);
            if (column < rowHolders.size() && rowTypes.get(column) != type) {
                rowView.removeViewAt(column);
                rowHolders.remove(column);
                rowTypes.remove(column);
            }
            if (column >= rowHolders.size() || rowTypes.get(column) != type) {
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rowView, type);
                rowView.addView(holder.itemView, column);
                rowHolders.add(column, holder);
                rowTypes.add(column, type);
            }
            adapter.onBindViewHolder(rowHolders.get(column), row, column);
        }
    }
}
