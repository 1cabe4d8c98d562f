package reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

import device.SystemServices;

/** The app's side of a reader: a main-thread Handler whose messages are kept, and a wait for the next one. */
public class Inbox {
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    public final Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));

    /** The next message, running the main looper meanwhile; null after {@code millis}. */
    public Message next(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            SystemServices.idle();
            Thread.sleep(20);
        }
        return messages.poll();
    }
}
