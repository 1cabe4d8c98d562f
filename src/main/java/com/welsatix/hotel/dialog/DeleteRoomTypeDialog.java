/*
 * Sets fixed texts for a room-type delete dialog; the caller's OnClickEvent gets true only when
 * the continue button is pressed.
 */
package com.welsatix.hotel.dialog;

import android.content.Context;

/**
 * 删除房型前的确认：回调 onClick(是否继续删除)
 */
public class DeleteRoomTypeDialog extends CommonDialog {

    public DeleteRoomTypeDialog(Context context, OnClickEvent onClickEvent) {
        super(context, onClickEvent);
        setTitle("删除房型");
        setContent("删除该房型会同时删除该房型下的所有房间，是否继续？");
        setDefine("继续");
    }
}
