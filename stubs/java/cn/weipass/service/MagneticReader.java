package cn.weipass.service;

import android.os.IBinder;

import com.renletro.magnetic.MagneticBinder;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the WangPOS magnetic-stripe reader: once initialised, it reads the tracks of the card last swiped
 * ({@link #swipe}); all tracks come one per line.
 */
public class MagneticReader extends MagneticBinder {
    public String mode;
    public String config;
    private String[] tracks;

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void swipe(String track1, String track2, String track3) {
        tracks = new String[]{track1, track2, track3};
    }

    @Override
    public void config(String config) {
        this.config = config;
    }

    @Override
    public void init(String mode) {
        this.mode = mode;
    }

    @Override
    public byte[] readData() {
        if (mode == null || tracks == null)
            return null;
        return String.join("\n", tracks).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] readBlock(byte track) {
        if (mode == null || tracks == null || track < 1 || track > 3 || tracks[track - 1] == null)
            return null;
        return tracks[track - 1].getBytes(StandardCharsets.US_ASCII);
    }
}
