/*
 * Receives the photograph service's result, turns a saved photo file into bytes, and posts the
 * outcome to PhotographClient's handler as message code 0. arg1 holds the result code. obj holds
 * either the image bytes or an error text, and PhotographClient.handleMessage tells the two apart
 * by type.
 */
package com.renletro.client;

import android.os.Message;
import android.os.RemoteException;

import com.renletro.photo.PhotographCallbackHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 拍照回调
 */
class PhotoSaveCallback extends PhotographCallbackHelper {

    final PhotographClient owner;

    PhotoSaveCallback(PhotographClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(int retCode, String extra) throws RemoteException {
        // Before PhotographClient has connected, handler is null and the result is dropped.
        if (owner.handler == null)
            return;

        Message msg = owner.handler.obtainMessage(0);
        msg.arg1 = retCode;

        // Only code 1 means success, with extra as the path of the photo file; each failure while
        // reading it sets arg1 to 0 and obj to a text. Any other code passes through unchanged
        // with extra as its text.
        if (retCode == 1) {
            byte[] buffer;
            if (extra != null) {
                File newFile = new File(extra);

                if (newFile.exists()) {
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(0);
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(newFile);
                        byte[] b = new byte[1024];
                        int j = 0;
                        // Reads in 1024-byte chunks until read returns no bytes. For example, a
                        // 2500-byte file is appended as chunks of 1024, 1024 and 452 bytes.
                        while ((j = fileInputStream.read(b)) > 0) {
                            byteArrayBuffer.append(b, 0, j);
                        }
                        buffer = byteArrayBuffer.toByteArray();
                        msg.obj = buffer;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.arg1 = 0;
                        msg.obj = "照片读取失败！";
                    } finally {
                        if (fileInputStream != null)
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        // Runs in finally, so the photo file is deleted whether the read succeeded
                        // or failed.
                        newFile.delete();
                    }
                } else {
                    msg.arg1 = 0;
                    msg.obj = "照片文件不存在！";
                }
            } else {
                msg.arg1 = 0;
                msg.obj = "照片保存失败！";
            }
        } else {
            msg.obj = extra;
        }

        owner.handler.sendMessage(msg);
    }

}
