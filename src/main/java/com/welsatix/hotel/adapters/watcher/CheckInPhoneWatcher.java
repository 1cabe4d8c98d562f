/*
 * Copies the text of an edit field into a TravellerSimpleEntity: on each text change the whole
 * current string is written as the entity's mobile number.
 */
package com.welsatix.hotel.adapters.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.welsatix.hotel.bean.TravellerSimpleEntity;

public class CheckInPhoneWatcher implements TextWatcher {

    private TravellerSimpleEntity mData;

    public CheckInPhoneWatcher(TravellerSimpleEntity data) {
        this.mData = data;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The stored value is the raw text, with no format check, so a partly typed number is stored
     * too.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = s.toString();
        mData.setMobile(phone);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
