/*
 * Builds a single-choice list dialog from a Builder: the constructor sets the layout, fills a
 * ListView with the strings, checks the initial row and wires the cancel and confirm buttons.
 * Confirm reads the checked row and passes its string to the listener once the dialog is
 * dismissed.
 */
package com.welsatix.hotel.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.hotel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表对话框：左边按钮（title）取消，中间为标题，"确定"把选中的一项交给 OnDataSelectedListener
 */
public class DataPickerDialog extends Dialog {
    /**
     * The same list object the Builder held, which the ArrayAdapter also reads from.
     */
    private final List<String> data;
    private final ListView listView;

    public interface OnDataSelectedListener {
        void onDataSelected(String selected);
    }

    private DataPickerDialog(Context context, Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_picker);
        data = builder.data;
        listView = findViewById(R.id.lv_data);
        // setItemChecked and getCheckedItemPosition only track rows while the ListView's choice
        // mode is single.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, data));
        // The Builder default of 0 checks the first row; an index outside the list is ignored.
        setSelection(builder.selection);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        // The left button shows the Builder's title and only dismisses, with no callback.
        tvCancel.setText(builder.title);
        tvCancel.setOnClickListener(v -> dismiss());
        ((TextView) findViewById(R.id.tv_title)).setText(builder.centerTitle);
        findViewById(R.id.tv_define).setOnClickListener(v -> {
            int checked = listView.getCheckedItemPosition();
            // With nothing checked the position is -1, and the click is ignored with the dialog
            // left open.
            if (checked < 0 || checked >= data.size()) {
                return;
            }
            // Dismisses first, then reports the checked string; without a listener the dialog just
            // closes.
            dismiss();
            if (builder.listener != null) {
                builder.listener.onDataSelected(data.get(checked));
            }
        });
    }

    /**
     * Matches by equals: a string not in the list leaves the check unchanged, and with duplicates
     * the first match is checked.
     */
    public void setSelection(String item) {
        int index = data.indexOf(item);
        if (index >= 0) {
            setSelection(index);
        }
    }

    /**
     * Checks the row and scrolls it into view; indexes outside the list are ignored.
     */
    private void setSelection(int index) {
        if (index >= 0 && index < data.size()) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to an empty list, so without setData the dialog shows no rows and confirm does
         * nothing.
         */
        private List<String> data = new ArrayList<>();
        /**
         * Row index, applied only if it falls within the list.
         */
        private int selection;
        private String title = "取消";
        private String centerTitle = "";
        private OnDataSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<String> data) {
            this.data = data;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCenterTitle(String centerTitle) {
            this.centerTitle = centerTitle;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public DataPickerDialog create() {
            // Each call builds a new dialog, whose confirm handler reads the listener from this
            // Builder.
            return new DataPickerDialog(context, this);
        }
    }
}
