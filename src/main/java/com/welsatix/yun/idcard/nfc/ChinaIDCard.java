/*
 * Read-only view over a decoded card record: each getter returns one field of the wrapped object
 * under another name, and getPhoto decodes the stored photo bytes on each call.
 */
package com.welsatix.yun.idcard.nfc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renletro.icardreader.model.IdentityCardZ;

/**
 * 读到的二代身份证（读卡器所解出的 IdentityCardZ）
 */
public class ChinaIDCard {

    /**
     * Must not be null, since every getter dereferences it.
     */
    private final IdentityCardZ card;

    public ChinaIDCard(IdentityCardZ card) {
        this.card = card;
    }

    public String getName() {
        return card.name;
    }

    public String getGender() {
        return card.sex;
    }

    public String getNation() {
        return card.ethnicity;
    }

    public String getBirthday() {
        return card.birth;
    }

    public String getAddress() {
        return card.address;
    }

    public String getCardNum() {
        return card.cardNo;
    }

    /** 身份证照片；卡中没有照片时为 null */
    public Bitmap getPhoto() {
        // decodeByteArray also returns null for bytes it cannot decode as an image; each call
        // builds a new Bitmap.
        return card.avatar == null ? null : BitmapFactory.decodeByteArray(card.avatar, 0, card.avatar.length);
    }

    public String getRegistInstitution() {
        return card.authority;
    }

    public String getValidStartDate() {
        return card.periodStart;
    }

    public String getValidEndDate() {
        return card.periodEnd;
    }
}
