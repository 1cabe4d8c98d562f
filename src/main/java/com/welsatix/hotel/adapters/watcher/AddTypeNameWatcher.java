/*
 * Copies the text of an edit field into an AddRoomEntity: on each text change the whole current
 * string is written as the entity's name.
 */
package com.welsatix.hotel.adapters.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.welsatix.hotel.bean.AddRoomEntity;

public class AddTypeNameWatcher implements TextWatcher {

    private AddRoomEntity mData;

    public AddTypeNameWatcher(AddRoomEntity data) {
        this.mData = data;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Takes the full text, not just the changed span, so typing, deleting and pasting all leave
     * the name equal to the field's text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = s.toString();
        mData.setName(name);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
