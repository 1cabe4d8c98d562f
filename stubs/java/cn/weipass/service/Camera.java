package cn.weipass.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.photo.PhotographBinder;
import com.renletro.photo.PhotographListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the WangPOS camera service: when the shutter is pressed ({@link #shutter}, with the picture the
 * sensor took), the picture is saved to a file and its path goes to the callback (1), or the failure (0).
 */
public class Camera extends PhotographBinder {
    private final File dir;
    private PhotographListener callback;
    public boolean preview;
    public boolean autoFocus;
    private int shots;

    Camera(File dir) {
        this.dir = dir;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setPreview(boolean on) {
        preview = on;
    }

    @Override
    public void setCallback(PhotographListener callback) {
        this.callback = callback;
    }

    @Override
    public void setAutoFocus(boolean on) {
        autoFocus = on;
    }

    public void shutter(byte[] picture) throws RemoteException {
        if (callback == null)
            return;
        dir.mkdirs();
        File file = new File(dir, "photo_" + (++shots) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        } catch (IOException e) {
            callback.onResult(0, "照片保存失败：" + e.getMessage());
            return;
        }
        callback.onResult(1, file.getPath());
    }
}
