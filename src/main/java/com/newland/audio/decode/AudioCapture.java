/*
 * Records mono 16-bit microphone audio at 44100 Hz on a background thread, smooths each block and
 * hands it to a shared queue. start() launches the capture thread, and recordLoop() owns the
 * AudioRecord from its creation to its release. stop() clears the running flag that the read loop
 * polls, then waits briefly for the thread to end. When the config reports emulation, each
 * processed block is also appended as raw PCM to a timestamped file under the config's storage
 * path. Initialization failures and runs of empty reads are reported through the config.
 */
package com.newland.audio.decode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;

final class AudioCapture {

    /**
     * Receives each processed block. It is cleared once it holds more than 50 blocks, so blocks
     * are dropped rather than piling up when the consumer falls behind.
     */
    private ReaderClock queue;

    private ReaderState config;

    final int sampleRate = 44100;

    private Thread thread;

    /**
     * Set true by recordLoop itself and cleared by stop(); the inner read loop checks it once per
     * block and returns when it is false.
     */
    private boolean running = false;

    private String saveDir = null;

    /**
     * Each recordLoop call creates a new recorder, releasing any earlier one whose state is not
     * uninitialized (0). The finally block stops and releases it on every exit path.
     */
    AudioRecord recorder = null;

    public AudioCapture(ReaderState config, ReaderClock queue) {
        this.queue = queue;
        this.config = config;
        this.saveDir = this.config.getStoragePath();
    }

    /**
     * For mode 3 this applies an in-place 1-2-1 weighted three-point average; other modes leave
     * the array unchanged. Because it overwrites as it goes, each point uses its already-smoothed
     * left neighbour. Example: 0, 400, 0 gives a middle value of (0 + 800 + 0) / 4 = 200. The
     * first and last elements are never changed.
     */
    private static void smoothSamples(short[] samples, int mode) {
        int i;
        if (mode == 3) {
            for (i = 2; i < samples.length; ++i) {
                samples[i - 1] = (short) ((samples[i - 2] + samples[i - 1] * 2 + samples[i]) / 4);
            }
        }

    }

    /**
     * Runs on the capture thread until stop() clears running, initialization fails or an exception
     * escapes. Every one of these paths ends in the finally block, which releases the recorder and
     * closes the log.
     */
    final void recordLoop() {
        this.running = true;
        FileOutputStream logStream = null;

        if (this.config.isEmulated()) {
            try {
                System.out.println(this.saveDir);
                File dir = new File(this.saveDir);

                if (!dir.exists() && !dir.mkdirs()) {
                    System.err.println("Create Dir error");
                }

                // Time.month is zero-based, hence the +1. Any file with the same name is deleted
                // first, so the append stream starts from an empty file.
                Time now = new Time();
                now.setToNow();
                File logFile = new File(this.saveDir + "/"
                        + android.os.Build.MODEL + "_"
                        + android.os.Build.VERSION.RELEASE + "_"
                        + String.format("%04d-%02d-%02d_%02d-%02d-%02d",
                        new Object[]{Integer.valueOf(now.year),
                                Integer.valueOf(now.month + 1),
                                Integer.valueOf(now.monthDay),
                                Integer.valueOf(now.hour),
                                Integer.valueOf(now.minute),
                                Integer.valueOf(now.second)}) + ".log");
                if (logFile.exists()) {
                    logFile.delete();
                }

                logFile.createNewFile();
                System.out.println(logFile.getAbsolutePath());
                logStream = new FileOutputStream(logFile, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            // The device minimum is raised to at least 8820 bytes and then doubled. For example, a
            // minimum of 4096 becomes 8820 and then 17640, which leaves room well beyond one
            // 2205-sample (4410-byte) read.
            int minBufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (minBufSize < 8820) {
                minBufSize = 8820;
            }
            minBufSize <<= 1;

            if (this.recorder != null && this.recorder.getState() != 0) {
                this.recorder.release();
            }

            this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);
            int audioErrorCount = 0;
            while (true) {
                // A new recorder may not report STATE_INITIALIZED at once. Its state is polled up
                // to five times, 50 ms apart, before the code gives up.
                if (audioErrorCount < 5
                        && this.recorder.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
                    // 记录音频采样正在重试!
                    try {
                        Thread.sleep(50L);
                    } catch (Exception ex) {
                    }

                    ++audioErrorCount;
                    continue;
                }

                // After five failed polls the error is reported and the method returns; the
                // finally block still releases the recorder.
                if (this.recorder.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
                    // 音频采样系统错误!
                    this.config.reportError(ErrorType.AUDIO_INIT_ERROR);
                    return;
                }
                // 记录音频采样启动...
                this.recorder.startRecording();

                // 2205 samples is 50 ms at 44100 Hz. bladeoffBuffer holds two samples carried over
                // from the previous block ahead of the new one, so smoothing spans block
                // boundaries. tailBuffer starts zeroed, so the first block is preceded by two zero
                // samples.
                short[] readBuffer = new short[2205];
                short[] tailBuffer = new short[4];
                short[] bladeoffBuffer = new short[readBuffer.length + tailBuffer.length];
                int continueZeroCount = 0;
                while (true) {
                    // 如果没停止，就循环执行音频采样
                    if (!this.running) {
                        return;
                    }

                    // 延迟5毫秒
                    Thread.sleep(5L);

                    // 读取采样数据
                    int readCount = this.recorder.read(readBuffer, 0, readBuffer.length);
                    if (readCount <= 0) {
                        // The error is reported on every empty read after the fifth one in a row,
                        // until a successful read resets the counter.
                        ++continueZeroCount;
                        if (continueZeroCount > 5) {
                            // 连续多次未读到音频数据
                            this.config.reportError(ErrorType.AUDIO_READ_ERROR);
                        }
                    } else {
                        // 上一帧末尾的两个采样放到bladeoff的头部
                        System.arraycopy(tailBuffer, 0, bladeoffBuffer, 0, 2);

                        // 读取到的数据接在其后
                        System.arraycopy(readBuffer, 0, bladeoffBuffer, 2, readBuffer.length);

                        // 两次三点平滑
                        smoothSamples(bladeoffBuffer, 3);
                        // The second pass also runs over the carried-over samples, so the block
                        // boundary is smoothed the same way as its interior.
                        smoothSamples(bladeoffBuffer, 3);

                        // 从bladeoff的第二个采样开始取出与读取长度相同的数据
                        short[] sample = new short[readBuffer.length];
                        // Copying from index 1 drops the first carried sample, which smoothing
                        // never alters, and yields exactly 2205 samples. Indices 2205 and 2206
                        // then become the carried samples for the next block.
                        System.arraycopy(bladeoffBuffer, 1, sample, 0, sample.length);
                        // 保存末尾两个采样供下一帧使用
                        System.arraycopy(bladeoffBuffer, sample.length, tailBuffer, 0, 2);
                        // Clearing happens before the add, so afterwards the queue holds just this
                        // block; additions from this thread never push it past 51 blocks.
                        if (this.queue.size() > 50) {
                            System.out.println("Incoming Queue full!, Clear It!\n");
                            this.queue.clear();
                        }

                        this.queue.add(sample);
                        if (logStream != null) {
                            try {
                                // Each short is written low byte first, i.e. little-endian 16-bit
                                // PCM. If a write fails, the stream is closed and nulled, so
                                // logging stops for the rest of the run while capture continues.
                                byte[] extraBuf = new byte[sample.length << 1];

                                for (int i = 0; i < sample.length; ++i) {
                                    extraBuf[i * 2] = (byte) (sample[i] & 255);
                                    extraBuf[i * 2 + 1] = (byte) (sample[i] >>> 8);
                                }

                                logStream.write(extraBuf);
                                logStream.flush();
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                try {
                                    logStream.close();
                                } catch (Exception closeEx) {
                                }

                                logStream = null;
                            }
                        }

                        Thread.sleep(10L);
                        continueZeroCount = 0;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (this.recorder != null) {
                try {
                    // stop() is called only while recording. Any exception it throws is caught and
                    // printed, so release() still runs.
                    if (this.recorder.getRecordingState() == android.media.AudioRecord.RECORDSTATE_RECORDING) {
                        this.recorder.stop();
                    }
                } catch (Exception ex) {
                    System.err.println("unexcept recorder status!");
                    ex.printStackTrace();
                }

                this.recorder.release();
            }
            if (logStream != null) {
                try {
                    logStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns at once while running is set; otherwise it starts a new thread that runs a
     * CaptureTask built around this instance.
     */
    public void start() {
        if(isRunning()){
            return;
        }
        this.thread = new Thread(new CaptureTask(this));
        this.thread.setPriority(Thread.NORM_PRIORITY);
        this.thread.start();
    }

    /**
     * Clearing running makes the read loop exit at its next check. The join waits at most 1000 ms,
     * so this can return before the recorder has been released.
     */
    public void stop() {
        synchronized (this) {
            if (this.running) {
                this.running = false;
            }
            try {
                if (this.thread.isAlive()) {
                    this.thread.join(1000);
                }
            } catch (Exception ex) {

            }
        }
    }

    public boolean isRunning() {
        return this.running;
    }
}
