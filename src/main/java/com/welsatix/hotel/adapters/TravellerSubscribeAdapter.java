/*
 * Binds a booking-style list of travellers. Each row edits a TravellerSimpleEntity through name,
 * ID and mobile fields, a two-button pattern radio group, a status button, a tip icon and a delete
 * label. Each bind paints the status from checkRes, attaches fresh text watchers, and last lets
 * the entity's state choose which controls are visible and whether the fields are editable. Radio
 * changes write the pattern into the entity and rebind the row. Clicks on the status button, tip
 * and delete go to the host through OnItemClickLitener, carrying the position captured at bind
 * time.
 */
package com.welsatix.hotel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.watcher.CheckInIDWatcher;
import com.welsatix.hotel.adapters.watcher.CheckInNameWatcher;
import com.welsatix.hotel.adapters.watcher.CheckInPhoneWatcher;
import com.welsatix.hotel.bean.TravellerSimpleEntity;
import com.welsatix.hotel.utils.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TravellerSubscribeAdapter extends RecyclerView.Adapter<SuperViewHolder> {
    /**
     * After setData this is the caller's own list, so addOneData only needs to notify.
     */
    List<TravellerSimpleEntity> list = new ArrayList<>();
    Context context;
    /**
     * Called without a null check by the status, tip and delete handlers, so it must be set before
     * the rows are tapped.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public TravellerSubscribeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Requires a non-empty list; get(0) throws otherwise.
     */
    public int getFirstItemPattern() {
        return list.get(0).getCheckPattern();
    }

    /**
     * onItemTipClick comes from the tip icon and carries no position; delete reports
     * onItemDeleteClick and then onItemNumChangeClick.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int pos);

        void onItemTipClick();

        void onItemDeleteClick(int pos);

        void onItemNumChangeClick();

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Keeps the caller's reference and redraws all rows; null shows as zero rows.
     */
    public void setData(List<TravellerSimpleEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The entity must already be in the shared list at pos.
     */
    public void addOneData(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * The full refresh after the removal rebinds the remaining rows, so their listeners capture
     * the shifted positions.
     */
    public void reduceOneData(int pos) {
        list.remove(pos);
        notifyItemRemoved(pos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SuperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SuperViewHolder holder = SuperViewHolder.createViewHolder(context, parent, R.layout.item_traverller_subscribe_info);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SuperViewHolder holder, final int position) {
        final RadioGroup rg = (RadioGroup) holder.getView(R.id.rg_tab);
        final TextView tv = (TextView) holder.getView(R.id.tv_checkIn_check_result);
        final ImageView iv = (ImageView) holder.getView(R.id.iv_tip);
        final TravellerSimpleEntity travellerSimpleEntity = list.get(position);
        int state = travellerSimpleEntity.getState();
        // Cleared first so the programmatic check below cannot run a listener left from a previous
        // bind of this recycled view.
        rg.setOnCheckedChangeListener(null);
        // Only patterns 1 and 2 have buttons here; pattern 3 or any other value clears the check.
        int pattern = travellerSimpleEntity.getCheckPattern();
        if (pattern == 1) {
            rg.check(R.id.rb_checkIn_id);
        } else if (pattern == 2) {
            rg.check(R.id.rb_checkIn_unlicensed);
        } else {
            rg.clearCheck();
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the button back to pattern 1 or 2 and then rebinds the row so it repaints.
                switch (i) {
                    case R.id.rb_checkIn_id:
                        travellerSimpleEntity.setCheckPattern(1);
                        break;
                    case R.id.rb_checkIn_unlicensed:
                        travellerSimpleEntity.setCheckPattern(2);
                        break;
                    default:
                        break;
                }
                notifyItemChanged(position);

            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemTipClick();
            }
        });

        final EditText et_name = (EditText) holder.getView(R.id.et_checkIn_people_name);
        final EditText et_id = (EditText) holder.getView(R.id.et_checkIn_people_id);
        final EditText et_mobile = (EditText) holder.getView(R.id.et_checkIn_people_mobile);
        TextView tv_d = (TextView) holder.getView(R.id.tv_delete_traveller);
        tv_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemDeleteClick(position);
                mOnItemClickLitener.onItemNumChangeClick();
            }
        });

        int checkRes = travellerSimpleEntity.getCheckRes();
        // This radio group only ever sets 1 or 2, so pattern 3 can only come from the entity
        // itself; a row carrying it never reaches onItemClick.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍摄模式远程核验下不可以添加或者重新核验
                if (pattern != 3) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        });
        // Reset on every bind because checkRes 3 and -1 disable the button, and a recycled view
        // would otherwise stay unclickable.
        tv.setEnabled(true);
        // checkRes 0, 2 and 3 lock the radio buttons. Codes 3 and -1 also disable the button, so
        // its click listener cannot fire. Codes 1, 4, -2 and any other value leave the button
        // usable. For example, -1 shows the gray go-to-check-in label but keeps the radio buttons
        // enabled.
        if (checkRes == 0) {
            tv.setBackgroundResource(0);
            tv.setText("预订成功");
            tv.setTextColor(context.getResources().getColor(R.color.common_bg));
            disableRadioGroup(rg);
        } else if (checkRes == 1) {
            tv.setText("办理入住");
            tv.setBackgroundResource(R.drawable.shape_state_yellow);
            tv.setTextColor(context.getResources().getColor(R.color.color_check_state));
            enableRadioGroup(rg);

        } else if (checkRes == 2) {
            tv.setBackgroundResource(0);
            tv.setText("办理中..");
            tv.setTextColor(context.getResources().getColor(R.color.common_bg));
            disableRadioGroup(rg);
        } else if (checkRes == 3) {
            tv.setBackgroundResource(0);
            tv.setText("已入住");
            tv.setTextColor(context.getResources().getColor(R.color.common_bg));
            disableRadioGroup(rg);
            tv.setEnabled(false);
        } else if (checkRes == -1) {
            tv.setText("去入住");
            tv.setBackgroundResource(R.drawable.shape_remote_gray);
            tv.setTextColor(Color.WHITE);
            enableRadioGroup(rg);
            tv.setEnabled(false);
        } else if (checkRes == 4) {
            tv.setText("确认添加");
            tv.setBackgroundResource(R.drawable.shape_state_yellow);
            tv.setTextColor(context.getResources().getColor(R.color.color_check_state));
            enableRadioGroup(rg);
        } else if (checkRes == -2) {
            tv.setBackgroundResource(0);
            tv.setText("预订失败");
            tv.setTextColor(context.getResources().getColor(R.color.check_fail));
            enableRadioGroup(rg);
        } else {
            tv.setBackgroundResource(0);
            tv.setText("办理失败");
            tv.setTextColor(context.getResources().getColor(R.color.check_fail));
            enableRadioGroup(rg);

        }


        /**
         * 这一步很重要，在复用View时需要removeTextChangedListener掉旧的watcher
         */
        if (et_id.getTag() != null) {
            et_id.removeTextChangedListener((TextWatcher) et_id.getTag());
        }
        // The tag holds the current watcher so the next bind can detach it; the text is set after
        // attaching, so the new watcher sees the bound value.
        CheckInIDWatcher watcher = new CheckInIDWatcher(travellerSimpleEntity);
        et_id.addTextChangedListener(watcher);
        et_id.setTag(watcher);
        et_id.setText(travellerSimpleEntity.getId());



        /**
         * 这一步很重要，在复用View时需要removeTextChangedListener掉旧的watcher
         */
        if (et_name.getTag() != null) {
            et_name.removeTextChangedListener((TextWatcher) et_name.getTag());
        }
        CheckInNameWatcher nameWatcher = new CheckInNameWatcher(travellerSimpleEntity);
        et_name.addTextChangedListener(nameWatcher);
        et_name.setTag(nameWatcher);
        et_name.setText(travellerSimpleEntity.getName());



        /**
         * 这一步很重要，在复用View时需要removeTextChangedListener掉旧的watcher
         */
        if (et_mobile.getTag() != null) {
            et_mobile.removeTextChangedListener((TextWatcher) et_mobile.getTag());
        }
        CheckInPhoneWatcher phoneWatcher = new CheckInPhoneWatcher(travellerSimpleEntity);
        et_mobile.addTextChangedListener(phoneWatcher);
        et_mobile.setTag(phoneWatcher);
        et_mobile.setText(travellerSimpleEntity.getMobile());

        // State is applied after the status and watchers. State 1 hides the radio group and button
        // and shows only the tip. State 3 hides the radio group, shows button and tip, and enables
        // all three fields. State 4 shows button and tip and does not touch the fields. Any other
        // state shows the radio group, hides the tip and locks all three fields.
        if (state == 1) {
            rg.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);

        } else if (state == 3) {
            rg.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            et_name.setEnabled(true);
            et_id.setEnabled(true);
            et_mobile.setEnabled(true);
        } else if (state == 4) {
            rg.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);

        } else {
            rg.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            et_name.setEnabled(false);
            et_id.setEnabled(false);
            et_mobile.setEnabled(false);
        }
    }


    @Override
    public int getItemCount() {
        // A null list from setData counts as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Children are disabled one by one because setEnabled on the group itself does not reach them.
     */
    public void disableRadioGroup(RadioGroup rg) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Restores the children a previous bind of this recycled view may have disabled.
     */
    public void enableRadioGroup(RadioGroup rg) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(true);
        }
    }


}
