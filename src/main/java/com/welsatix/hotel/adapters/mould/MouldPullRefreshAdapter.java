/*
 * Lists lock password records, each a LockPwdModel.ResultListBean, choosing one of two row layouts
 * from the record's state. getItemViewType maps state 0 or 4 to type 1 and every other state to
 * type 0. onCreateViewHolder inflates the active-record layout for type 1 and the cancelled-record
 * layout otherwise, and onBindViewHolder recomputes the type to fill the matching views. Taps on
 * any row go to the one listener set through setOnItemClickLitener.
 */
package com.welsatix.hotel.adapters.mould;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.model.LockPwdModel;
import com.welsatix.hotel.utils.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MouldPullRefreshAdapter extends RecyclerView.Adapter<SuperViewHolder> {
    /**
     * Empty by default so counting and binding work before the first setData, which swaps in the
     * caller's list object.
     */
    List<LockPwdModel.ResultListBean> list = new ArrayList<>();
    Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public MouldPullRefreshAdapter(Context context) {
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
    public void setData(List<LockPwdModel.ResultListBean> list) {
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
        // Type 1 comes from states 0 and 4, and every other state gets the cancelled layout, whose
        // name and state views use different ids (tv_people_name, tv_state_name).
        if (type == 1) {
            return SuperViewHolder.createViewHolder(context, parent, R.layout.item_lock_pwd_record);
        } else {
            return SuperViewHolder.createViewHolder(context, parent, R.layout.item_lock_pwd_record_cancel);
        }
    }

    @Override
    public void onBindViewHolder(final SuperViewHolder holder, final int position) {

        // Recomputed from the same state so the view ids looked up here match the layout
        // onCreateViewHolder inflated.
        if (getItemViewType(position) == 1) {
            //设置数据
            TextView tv_start_time = (TextView) holder.getView(R.id.tv_start_time);
            TextView tv_end_time = (TextView) holder.getView(R.id.tv_end_time);
            TextView tv_password = (TextView) holder.getView(R.id.tv_password);
            TextView tv_state = (TextView) holder.getView(R.id.tv_state);
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);

            String startTime = list.get(position).getStartTime();
            // Drops the last three characters of each time string, so a 19-character value is
            // shown as 16 characters; values shorter than three characters make substring throw.
            String substring_start_time = startTime.substring(0, startTime.length() - 3);
            String endTime = list.get(position).getEndTime();
            String substring_end_time = endTime.substring(0, endTime.length() - 3);

            tv_start_time.setText(substring_start_time);
            tv_end_time.setText(substring_end_time);

            tv_password.setText(list.get(position).getPasswordCmd());
            tv_name.setText(list.get(position).getRemarks());
            // Active rows always show the fixed label 已生效, whether the state was 0 or 4.
            tv_state.setText("已生效");
        } else {
            TextView tv_name = (TextView) holder.getView(R.id.tv_people_name);
            TextView tv_password = (TextView) holder.getView(R.id.tv_password);
            TextView tv_state = (TextView) holder.getView(R.id.tv_state_name);

            tv_password.setText(list.get(position).getPasswordCmd());
            tv_name.setText(list.get(position).getRemarks());

            int state = list.get(position).getState();

            // States 2 and 6 show 已作废 and state 9 shows 已过期; any other state that reaches this
            // branch, for example 1, shows 密码下发失败.
            if (state == 2 || state == 6) {
                tv_state.setText("已作废");
            } else {
                if (state == 9) {
                    tv_state.setText("已过期");
                } else {
                    tv_state.setText("密码下发失败");
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before rows are tapped, since it is called without a
                // check; the position passed is the one captured at bind time.
                mOnItemClickLitener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the record's state on every call, so the layout follows the current list contents;
        // a state change needs a notify call before the row is re-inflated.
        int state = list.get(position).getState();

        // 状态0、4使用生效记录布局，其余使用失效记录布局
        if (state == 4 || state == 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
