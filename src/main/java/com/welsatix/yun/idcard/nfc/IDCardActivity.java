/*
 * Base activity that runs the NFC card reader through the activity lifecycle: onCreate builds the
 * reader around a main-thread Handler, onResume and onPause start and stop tag delivery, and
 * onDestroy stops the reader manager's server. A discovered card starts a read; results and errors
 * come back as Handler messages, which are turned into callback calls on the main thread.
 */
package com.welsatix.yun.idcard.nfc;

import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ReaderManagerService;

import sunrise.nfc.SRnfcCardReader;

/**
 * 用手机 NFC 读二代身份证的界面基类（与 srreader.CsiIDCardActivity 同一读卡器 SRnfcCardReader）：
 * 界面在前台时等待身份证，贴卡时 onTagDiscovered → startReadIDCard，读完 completedReadIDCard；
 * 进度与失败交给 setCsiResultCallback 设置的回调
 */
public class IDCardActivity extends AppCompatActivity {

    /** 读完一张卡时的进度 */
    public static final int READ_STEPS = 44;

    /**
     * Created in onCreate and used both on the main thread and from the tag callback.
     */
    private SRnfcCardReader nfcCardReader;
    /**
     * May be null; every use checks it, so progress and results that arrive before
     * setCsiResultCallback are dropped.
     */
    private CsiResultCallback csiResultCallback;

    /** 读卡器的消息：0 读卡成功（IdentityCardZ）；失败为负数码，或 arg1 为 -11 的错误码（如解码服务器拒绝：7 应用未授权） */
    private final Handler readerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A success code without a card object is ignored.
            if (msg.what == 0 && msg.obj instanceof IdentityCardZ) {
                completedReadIDCard(new ChinaIDCard((IdentityCardZ) msg.obj));
            } else if ((msg.what < 0 || msg.what > 0 && msg.arg1 == -11) && csiResultCallback != null) {
                // Positive codes count as failures only together with arg1 -11, e.g. what 7 with
                // arg1 -11 reports failure 7 while what 3 with arg1 0 is ignored; the text appends
                // obj when present, as with the -1 prompt from onTagDiscovered.
                csiResultCallback.failed(msg.what, "读取身份证失败:" + msg.what + (msg.obj == null ? "" : " " + msg.obj));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcCardReader = new SRnfcCardReader(readerHandler, this, "YOUR_SUNRISE_APP_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tags are only received while the activity is in the foreground, from here until onPause.
        nfcCardReader.EnableSystemNFCMessage(this::onTagDiscovered);
    }

    @Override
    protected void onPause() {
        // Disabled before super.onPause so no tag arrives while the activity is pausing.
        nfcCardReader.DisableSystemNFCMessage();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including those caused by a configuration change.
        ReaderManagerService.stopServer();
        super.onDestroy();
    }

    public void setCsiResultCallback(CsiResultCallback csiResultCallback) {
        this.csiResultCallback = csiResultCallback;
    }

    /** 贴近了 NFC 卡（NFC 线程）：是身份证（NFC-B）时开始读卡 */
    protected void onTagDiscovered(Tag tag) {
        if (nfcCardReader.isNFC(tag)) {
            startReadIDCard();
            // startReadIDCard runs first, so the callback sees progress 0 before the read begins.
            nfcCardReader.readIDCard();
        } else {
            // A tag that is not a card is routed through the handler as code -1, so the failure
            // reaches the callback on the main thread.
            readerHandler.obtainMessage(-1, "请贴放二代身份证").sendToTarget();
        }
    }

    /** 开始读卡（NFC 线程）：进度归零 */
    protected void startReadIDCard() {
        if (csiResultCallback != null) {
            // A null card with progress 0 marks the start of a read.
            csiResultCallback.success(null, 0);
        }
    }

    /** 读卡完成（主线程） */
    protected void completedReadIDCard(ChinaIDCard idCard) {
        if (csiResultCallback != null) {
            csiResultCallback.success(idCard, READ_STEPS);
        }
    }
}
