/*
 * RecyclerView adapter that shows one text row per string in its list, using the item_menu_child
 * layout, and reports row taps to a single registered listener.
 */
package com.welsatix.hotel.adapters.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.utils.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<SuperViewHolder>
{
	/**
	 * Starts empty so getItemCount works before setData; setData replaces this reference, so later
	 * edits to the caller's list appear only after a notify call.
	 */
	List<String> list = new ArrayList<>();
	Context context;
	private OnItemClickLitener mOnItemClickLitener;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public MenuAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * 设置数据
	 *
	 * @param list
	 */
	public void setData(List<String> list) {
		// Keeps the caller's list object itself rather than a copy, then redraws every row.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加一条数据
	 *
	 * @param position
	 */
	public void addOneData(int position) {
		notifyItemInserted(position);
	}

	/**
	 * 删除一条数据
	 *
	 * @param position
	 */
	public void reduceOneData(int position) {
		list.remove(position);
		notifyItemRemoved(position);
		notifyDataSetChanged();
	}


	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		return SuperViewHolder.createViewHolder(context, parent, R.layout.item_menu_child);
	}

	@Override
	public void onBindViewHolder(final SuperViewHolder holder, final int position) {
		//设置数据
		TextView textView_menu_name = (TextView) holder.getView(R.id.tv_menu_child_name);
		textView_menu_name.setText(list.get(position));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A listener must be set before rows are tapped, since it is called without a
				// check; the position passed is the one captured when this row was bound.
				mOnItemClickLitener.onItemClick(v, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list passed to setData counts as zero rows.
		return list == null ? 0 : list.size();
	}


}
