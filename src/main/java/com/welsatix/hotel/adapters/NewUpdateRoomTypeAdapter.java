/*
 * Edits the rooms of a room type, one row per room, where each row has a name field, a check box
 * and a remove button. Name edits are written back into the bound item through a per-row text
 * watcher. Check marks are kept by position in hasCheckedMap, so reduceOneData must remap that map
 * whenever a row is removed. The record button opens either the linked property details or the
 * record setup, depending on the item's link state, and it is hidden for items whose
 * addOrUpdateType is 2.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.watcher.UpdateTypeNameWatcher;
import com.welsatix.hotel.model.RoomsModel;
import com.welsatix.hotel.utils.SuperViewHolder;

/**
 * 房型下的房间列表：可改名的房间号、勾选（hasCheckedMap，批量删除用）、去掉一行；
 * 已保存的房间（addOrUpdateType 不为 2）可查看已关联的房屋信息或去做备案设置
 */
public class NewUpdateRoomTypeAdapter extends BaseItemAdapter<RoomsModel.ResultListBean> {
    /**
     * Holds only true entries, keyed by row position; unchecking deletes the key instead of
     * storing false.
     */
    public SparseBooleanArray hasCheckedMap = new SparseBooleanArray();
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemOnRecordSetClick(View view, int position);

        void onItemOnRecordDetailClick(View view, int position);

        void onItemOnReduceClick(View view, int position);
    }

    public NewUpdateRoomTypeAdapter(Context context) {
        super(context, R.layout.item_room_name);
    }

    public void setmOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /** 列表末尾已加了一条，刷新 */
    public void addOneData(int position) {
        notifyDataSetChanged();
    }

    /** 去掉一行，它后面各行的勾选跟着前移 */
    @Override
    public void reduceOneData(int position) {
        // The map is rebuilt with shifted keys, for example checks on rows {1, 3, 4} with row 3
        // removed become {1, 3}, because old row 4 moves to position 3.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < hasCheckedMap.size(); i++) {
            int key = hasCheckedMap.keyAt(i);
            if (key != position) {
                shifted.put(key > position ? key - 1 : key, true);
            }
        }
        hasCheckedMap = shifted;
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    protected void bind(final SuperViewHolder holder, RoomsModel.ResultListBean item, int position) {
        EditText etName = (EditText) holder.getView(R.id.et_room_name);
        // A recycled row still carries the watcher for its previous item in the tag; removing it
        // before setText stops the new text from being written into that old item.
        if (etName.getTag() != null) {
            etName.removeTextChangedListener((TextWatcher) etName.getTag());
        }
        etName.setText(item.getName());
        // The new watcher is attached only after setText, so filling in the name does not itself
        // count as an edit.
        UpdateTypeNameWatcher watcher = new UpdateTypeNameWatcher(item);
        etName.addTextChangedListener(watcher);
        etName.setTag(watcher);

        CheckBox cbCheck = (CheckBox) holder.getView(R.id.cb_check);
        // Clearing the listener first means that restoring the saved state with setChecked does
        // not write into hasCheckedMap.
        cbCheck.setOnCheckedChangeListener(null);
        cbCheck.setChecked(hasCheckedMap.get(position));
        cbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hasCheckedMap.put(holder.getAdapterPosition(), true);
            } else {
                hasCheckedMap.delete(holder.getAdapterPosition());
            }
        });

        TextView tvRecord = (TextView) holder.getView(R.id.tv_record);
        // A relevenceState of 1 means the room is already linked, so the button shows the property
        // details instead of the record setup.
        boolean linked = item.getRelevenceState() == 1;
        // Rows whose addOrUpdateType is 2 hide the record button, so neither callback can be
        // reached from such a row.
        tvRecord.setVisibility(item.getAddOrUpdateType() == 2 ? View.GONE : View.VISIBLE);
        tvRecord.setText(linked ? "房屋信息" : "备案设置");
        tvRecord.setOnClickListener(v -> {
            if (linked) {
                mOnItemClickLitener.onItemOnRecordDetailClick(v, holder.getAdapterPosition());
            } else {
                mOnItemClickLitener.onItemOnRecordSetClick(v, holder.getAdapterPosition());
            }
        });
        // This only reports the click; the caller decides whether to call reduceOneData, which
        // also fixes hasCheckedMap.
        holder.getView(R.id.iv_reduce).setOnClickListener(v ->
                mOnItemClickLitener.onItemOnReduceClick(v, holder.getAdapterPosition()));
    }
}
