package com.sensetime.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the SenseID silent liveness sample's camera preview view (vendor SDK, not served by any registry):
 * maps a rectangle in view coordinates onto the camera picture, which is scaled to fill the view.
 */
public class CameraPreviewView extends View {

    private int pictureWidth;
    private int pictureHeight;

    public CameraPreviewView(Context context) {
        super(context);
    }

    void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    public Rect convertViewRectToPicture(Rect viewRect) {
        if (getWidth() == 0 || getHeight() == 0) {
            return new Rect(viewRect);
        }
        float scaleX = (float) pictureWidth / getWidth();
        float scaleY = (float) pictureHeight / getHeight();
        return new Rect((int) (viewRect.left * scaleX), (int) (viewRect.top * scaleY),
                (int) (viewRect.right * scaleX), (int) (viewRect.bottom * scaleY));
    }
}
