package com.symevan.utils;

import android.media.AudioFormat;
import android.media.AudioTrack;

/** Audio helpers of the audio-jack reader. */
public final class AudioUtils {

    public static final int CHANNEL_LEFT = AudioFormat.CHANNEL_OUT_FRONT_LEFT;
    public static final int CHANNEL_RIGHT = AudioFormat.CHANNEL_OUT_FRONT_RIGHT;

    /** Stops and frees a track that plays to the reader (none: nothing to free). */
    public static void release(AudioTrack track) {
        if (track == null)
            return;
        if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
            track.stop();
        track.release();
    }

    private AudioUtils() {
    }
}
