package cn.weipass.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.sonar.SonarBinder;
import com.renletro.sonar.SonarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WangPOS acoustic data link: data sent while started is kept as sent; data heard by the
 * microphone ({@link #hear}) goes to the callback.
 */
public class Sonar extends SonarBinder {
    public final List<byte[]> sent = new ArrayList<>();
    public int mode;
    public boolean started;
    private SonarListener callback;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void sendData(byte[] data) {
        if (started)
            sent.add(data);
    }

    @Override
    public void setCallback(SonarListener callback) {
        this.callback = callback;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void reset() {
        started = false;
        sent.clear();
    }

    public void hear(byte[] data) throws RemoteException {
        if (callback != null)
            callback.onReceive(data);
    }
}
