/*
 * Provides a RecyclerView adapter base for a single row layout, where each subclass only fills a
 * row in bind. Row clicks pass through onItemClick, which subclasses may override, and the
 * listener receives the row's position at click time. The list reference, the selection index and
 * the removal helper are shared by all subclasses.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.utils.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一条目布局的列表适配器：持有调用方交来的列表（不复制，删除一条会同步到调用方），
 * 点击条目回调 OnItemClickLitener，mSelect 为选中的一项（changeSelected 切换）。
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected final Context context;
    private final int layoutId;
    protected List<T> list = new ArrayList<>();
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Starts at 0, so the first row counts as selected until changeSelected runs, unless a
     * subclass constructor changes it.
     */
    public int mSelect;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    protected BaseItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * A null list is accepted and shows as an empty list through getItemCount.
     */
    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The range notification rebinds the rows after the removed one, so their bound position
     * values match their new places; for example, removing row 1 of 5 leaves 4 rows and refreshes
     * rows 1 through 3.
     */
    public void reduceOneData(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void changeSelected(int position) {
        mSelect = position;
        notifyDataSetChanged();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SuperViewHolder.createViewHolder(context, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(final SuperViewHolder holder, int position) {
        bind(holder, list.get(position), position);
        // The listener asks for the adapter position when the click happens, not the bound
        // position, so it stays correct after removals; during a pending layout that position can
        // be NO_POSITION, and onItemClick filters it out.
        holder.itemView.setOnClickListener(v -> onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    protected abstract void bind(SuperViewHolder holder, T item, int position);

    protected void onItemClick(View view, int position) {
        if (mOnItemClickLitener != null && position != RecyclerView.NO_POSITION) {
            mOnItemClickLitener.onItemClick(view, position);
        }
    }

    /**
     * The view at id must be a TextView, or the cast throws.
     */
    protected static void setText(SuperViewHolder holder, int id, CharSequence text) {
        ((TextView) holder.getView(id)).setText(text);
    }
}
