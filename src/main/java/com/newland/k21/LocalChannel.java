/*
 * Implements Channel over a LocalSocket obtained from the NlManager system service registered as
 * "k21_service". open asks the service for the K21 status first and connects only when that status
 * is 0, returning the status either way. Otherwise the stream fields stay null, so read, write and
 * clearBuffer throw IOException. Reads wait by polling available() every millisecond instead of
 * blocking.
 */
package com.newland.k21;

import android.content.Context;
import android.net.LocalSocket;
import android.newland.NlManager;
import android.os.SystemClock;
import android.util.Log;

import com.newland.k21.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalChannel implements Channel {

    private static final String TAG = LocalChannel.class.getSimpleName();

    private NlManager manager = null;
    private LocalSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private static final int TIMEOUT_SECONDS = 10;

    @Override
    public int open(Context context) throws IOException {
    	manager = (NlManager)context.getSystemService("k21_service");
    	int ret=manager.getK21Status();
    	Log.e(TAG,"{k21Status}"+ret);
    	// A nonzero status, such as Protocol.STATUS_SECURITY_ATTACK, is passed back without
    	// opening a socket.
    	if(ret!=0){
    		return ret;
    	}
        socket = manager.connect(context);
        if(socket==null){
        	throw new IOException("Device connect exception");
        }
        inputStream=socket.getInputStream();
        outputStream=socket.getOutputStream();
        return ret;
    }

    @Override
    public int read(byte[] buffer) throws IOException, TimeoutException {
        return readWithTimeout(buffer, TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public int readWithTimeout(byte[] buffer, long timeout, TimeUnit unit) throws IOException, TimeoutException {
        if (inputStream == null) {
            throw new IOException("No socket is connected!");
        }
        int timeoutMillis = (int) unit.toMillis(timeout);
        long timeStart = System.currentTimeMillis();
        // Waits until the whole buffer can be filled from bytes already pending, then does one
        // read. With a 16-byte buffer and only 10 bytes pending, it keeps polling until the limit
        // and throws TimeoutException.
        while (inputStream.available() < buffer.length) {
            if(System.currentTimeMillis() - timeStart > timeoutMillis) {
                throw new TimeoutException("Read buffer timeout！");
            }
            SystemClock.sleep(1);
        }
        return inputStream.read(buffer);
    }

    @Override
    public void clearBuffer() throws IOException {
        if (inputStream == null) {
            throw new IOException("No socket is connected!");
        }
        int timeout=10;
        byte[] recvBuff = new byte[512];
        // Drains input until ten 1 ms polls in a row find nothing. Any data resets the count, so
        // steady traffic keeps it reading; each pass reads at most 512 bytes.
        while(timeout>0){
        	int len=inputStream.available();
    		if(len>0){
    			inputStream.read(recvBuff,0, (len>recvBuff.length)?recvBuff.length:len);
    			Log.e(TAG,"{clearBuffer}"+HexUtil.toHexString(recvBuff));
    			timeout=10;
    		}else{
    			SystemClock.sleep(1);
    			timeout--;
    		}
        }

    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (outputStream == null) {
            throw new IOException("No socket is connected!");
        }
        outputStream.write(buffer);
    }

    /**
     * The fields are nulled in finally, so later calls report that no socket is connected even if
     * a close throws.
     */
    @Override
    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            inputStream = null;
            outputStream = null;
            socket = null;
        }
    }

}
