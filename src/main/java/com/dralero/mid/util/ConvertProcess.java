package com.dralero.mid.util;

import android.graphics.Bitmap;

/**
 * Converts the bitmap of a {@link BitMapHandler} to printer data on its own thread, one piece at a
 * time, putting each piece in the handler's cache and waking its reader.
 */
class ConvertProcess extends Thread {
    private final BitMapHandler mHandler;
    private final Bitmap mBitmap;

    ConvertProcess(BitMapHandler handler, Bitmap bitmap) {
        mHandler = handler;
        mBitmap = bitmap;
    }

    void execute() {
        start();
    }

    @Override
    public void run() {
        final BitMapHandler h = mHandler;
        try {
            h.cutImage(h.align(mBitmap), h.printMode, piece -> {
                int[][] gray = h.convertImageToGray(h.imAdd(piece));
                byte[] data = h.isUpsetdown ? h.convertToPrinterDataUpsetdown(gray, h.printMode) : h.convertToPrinterData(gray);
                synchronized (h.sCaches) {
                    h.sCaches.add(data);
                }
                h.releaseLocker();
            });
        } finally {
            h.processing = false;
            h.releaseLocker();
        }
    }
}
