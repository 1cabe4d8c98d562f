/*
 * Copies the text of an edit field into a RoomsModel.ResultListBean: on each text change the whole
 * current string is written as the bean's name.
 */
package com.welsatix.hotel.adapters.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.welsatix.hotel.model.RoomsModel;

public class UpdateTypeNameWatcher implements TextWatcher {

    private RoomsModel.ResultListBean mData;

    /**
     * The target bean is fixed here, so pointing the same field at another room needs a new
     * watcher.
     */
    public UpdateTypeNameWatcher(RoomsModel.ResultListBean data) {
        this.mData = data;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = s.toString();
        mData.setName(name);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
