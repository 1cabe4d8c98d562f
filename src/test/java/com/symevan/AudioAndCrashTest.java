/*
 * Two Robolectric tests. The first checks that the audio tuning tables return the same arrays
 * through both getter names and follow the device model set through ShadowBuild. The second has
 * CrashHandler handle an exception on a worker thread, then checks its log line, the wait before
 * exit, the exit status and the kill of this process. ProcessExit is armed before and disarmed in
 * finally, so the next test does not inherit it.
 */
package com.symevan;

import static org.junit.Assert.*;

import android.os.Process;

import device.symevan.ProcessExit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AudioAndCrashTest {

    @Test
    public void tuningTablesAnswerUnderBothNamesAndFollowTheModel() {
        AudioCapabilityProvider generic = new AudioDeviceProfile(), pcm = new PcmAudioCapabilities();
        assertArrayEquals(generic.getSampleRateCandidates(), pcm.getSampleRates());
        assertArrayEquals(pcm.getSampleRateCandidates(), pcm.getSampleRates());
        assertArrayEquals(generic.getTestPattern(), pcm.getSampleRanges());
        assertEquals(6, generic.getSampleRanges().length);
        // The model is set only after the first checks, so those read the default model; a length
        // of 2 holds for this model.
        ShadowBuild.setModel("Y221-U03");
        assertEquals(2, generic.getTestPattern().length);
        ShadowBuild.setModel("GT-I9505");
        assertArrayEquals(new int[]{8000, 16000, 22050}, new SamsungAudioProfile().getSampleRates());
    }

    @Test
    public void crashIsReportedThenTheProcessEnds() throws Exception {
        ProcessExit.arm();
        try {
            Thread crashed = new Thread(() -> {
                try {
                    // uncaughtException is called directly on the worker thread. A
                    // SecurityException thrown there is swallowed so the thread ends quietly.
                    new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("lost"));
                } catch (SecurityException expected) {
                }
            });
            crashed.start();
            // Polls up to 200 times at 25 ms, about five seconds, for the first CrashHandler log
            // line.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("CrashHandler").isEmpty(); i++)
                Thread.sleep(25);
            assertTrue(ShadowLog.getLogsForTag("CrashHandler").get(0).msg.startsWith("java.lang.IllegalStateException: lost"));
            // The log line has appeared, but no exit status has been set yet, so the handler is
            // still waiting.
            assertNull("waits for the upload", ProcessExit.status);
            // The interrupt ends that wait. Exit status 10 and the kill of this pid are then
            // expected within the 5 s join.
            crashed.interrupt();
            crashed.join(5000);
            assertEquals(Integer.valueOf(10), ProcessExit.status);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            ProcessExit.disarm();
        }
    }
}
