package com.start.smartpos;

import android.os.Bundle;
import android.os.IBinder;

import com.renletro.idcardreader.IdcardReaderStub;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Start terminal's ID-card reader module (it decodes the card with its own security module).
 * The test or example places a card: its text fields and its photo. Status: 1 = a card is on the reader, 0 = none.
 */
public class PosIdCardReader extends IdcardReaderStub {
    public static final int VERSION = 3;
    private Bundle fields;
    private byte[] photo;

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void place(Bundle fields, byte[] photo) {
        this.fields = fields;
        this.photo = photo;
    }

    public void remove() {
        fields = null;
        photo = null;
    }

    @Override
    public int getStatus() {
        return fields != null ? 1 : 0;
    }

    @Override
    public int getVersionCode() {
        return VERSION;
    }

    @Override
    public Bundle getReaderInfo() {
        Bundle info = new Bundle();
        info.putString("model", "ITEPS1000 ID module (stand-in)");
        info.putInt("version", VERSION);
        return info;
    }

    @Override
    public Bundle readBasicInfo() {
        return fields != null ? new Bundle(fields) : null;
    }

    @Override
    public Bundle readPhoto() {
        if (photo == null)
            return null;
        Bundle b = new Bundle();
        b.putByteArray("photo", photo);
        return b;
    }

    /** The card's fields named in {@code keys} (comma-separated; null or empty = all), with "photo" for the photo. */
    @Override
    public Bundle readIdCard(String keys) {
        if (fields == null)
            return null;
        Bundle all = readBasicInfo();
        if (photo != null)
            all.putByteArray("photo", photo);
        if (keys == null || keys.isEmpty())
            return all;
        Set<String> wanted = new HashSet<>();
        for (String key : keys.split(","))
            wanted.add(key.trim());
        for (String key : new HashSet<>(all.keySet()))
            if (!wanted.contains(key))
                all.remove(key);
        return all;
    }
}
