/*
 * Runnable that opens a socket to a decode server, writes one prepared frame and closes; it reads
 * no answer, and failures are only logged.
 */
package com.renletro.reader;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Sends one decode-log frame to a decode server. */
public class LogSender implements Runnable {
    private final String server;
    private final int port;
    private final byte[] frame;

    public LogSender(String server, int port, byte[] frame) {
        this.server = server;
        this.port = port;
        this.frame = frame;
    }

    @Override
    public void run() {
        try (Socket s = new Socket()) {
            // The connect gives up after 5000 ms, and no read timeout is set because nothing is
            // read.
            s.connect(new InetSocketAddress(server, port), 5000);
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
        } catch (Exception e) {
            DebugLog2.warn("LogSender", server + ":" + port + " " + e);
        }
    }
}
