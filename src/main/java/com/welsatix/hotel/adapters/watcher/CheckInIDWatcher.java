/*
 * Copies the text of an edit field into a TravellerSimpleEntity: on each text change the whole
 * current string is written as the entity's id.
 */
package com.welsatix.hotel.adapters.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.welsatix.hotel.bean.TravellerSimpleEntity;

public class CheckInIDWatcher implements TextWatcher {

    private TravellerSimpleEntity mData;

    /**
     * The target entity is fixed here, so pointing the same field at another traveller needs a new
     * watcher.
     */
    public CheckInIDWatcher(TravellerSimpleEntity mData) {
        this.mData = mData;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String id = s.toString();
        mData.setId(id);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
