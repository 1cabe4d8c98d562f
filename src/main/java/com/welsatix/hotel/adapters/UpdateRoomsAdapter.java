/*
 * Binds an editable list of room entries, each row being a name field and two image buttons. On
 * each bind the name field gets a fresh UpdateTypeNameWatcher built around the row's model, and
 * the displayed name is written back to the model trimmed. Both buttons report the row position to
 * the host through OnItemClickLitener, and the host changes the list and then calls addOneData or
 * reduceOneData. sourceData is only stored and returned for the host.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.watcher.UpdateTypeNameWatcher;
import com.welsatix.hotel.model.RoomsModel;
import com.welsatix.hotel.utils.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UpdateRoomsAdapter extends RecyclerView.Adapter<SuperViewHolder> {
    List<RoomsModel.ResultListBean> list = new ArrayList<>();
    /**
     * Kept for the host through the getter and setter; the adapter itself never reads it.
     */
    List<RoomsModel.ResultListBean> sourceData = new ArrayList<>();
    Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public List<RoomsModel.ResultListBean> getSourceData() {
        return sourceData;
    }

    public void setSourceData(List<RoomsModel.ResultListBean> sourceData) {
        this.sourceData = sourceData;
    }

    public UpdateRoomsAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemClickLitener {
        void onItemOnPlusClick(View view, int pos);

        void onItemOnReduceClick(View view, int pos);

        void onItemOnTip(View view, int pos);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setData(List<RoomsModel.ResultListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Only notifies; the caller must already have inserted into the list passed to setData.
     */
    public void addOneData(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Removes the item and then refreshes every row, so each button listener is rebound with its
     * new position.
     */
    public void reduceOneData(int pos) {
        list.remove(pos);
        notifyItemRemoved(pos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SuperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SuperViewHolder holder = SuperViewHolder.createViewHolder(context, parent, R.layout.item_add_rooms);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SuperViewHolder holder, final int position) {
        final RoomsModel.ResultListBean model = list.get(position);
        ImageView plus = (ImageView) holder.getView(R.id.iv_reduce);
        ImageView reduce = (ImageView) holder.getView(R.id.iv_add);
        final EditText et_name = (EditText) holder.getView(R.id.et_room_name);
        // Removes the watcher this recycled view still carries, so edits do not reach the model it
        // showed before.
        if (et_name.getTag() != null) {
            et_name.removeTextChangedListener((TextWatcher) et_name.getTag());
        }
        UpdateTypeNameWatcher updateTypeNameWatcher = new UpdateTypeNameWatcher(model);
        et_name.addTextChangedListener(updateTypeNameWatcher);
        et_name.setTag(updateTypeNameWatcher);
        et_name.setText(model.getName());
        // Writes the shown text back trimmed, so a name of " Suite " is stored as "Suite", and a
        // null name, which setText shows as empty, becomes an empty string.
        list.get(position).setName(et_name.getText().toString().trim());


        // Row 0 hides the iv_reduce view held in plus, so the first entry has no button for
        // removal; both branches set visibility because recycled rows keep their old setting.
        if (position == 0) {
            plus.setVisibility(View.GONE);
        } else {
            plus.setVisibility(View.VISIBLE);
        }


        // The view in plus (iv_reduce) reports onItemOnReduceClick and the one in reduce (iv_add)
        // reports onItemOnPlusClick, each with the position from this bind.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickLitener.onItemOnReduceClick(view, position);
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickLitener.onItemOnPlusClick(view, position);
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list from setData counts as zero rows.
        return list == null ? 0 : list.size();
    }

}
