package com.welsatix.hotel.rooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the room tests do beside the screens: the operator's own calls to the backend, dates, and the open dialog. */
final class Rooms {

    private Rooms() {
    }

    /** a call to the backend replacement with the logged-in token, as another phone of the operator would make */
    static JSONObject call(String path, String json) throws Exception {
        // This goes straight to the backend, past the app's request queue. settle does not wait
        // for it, and screens see the change only when they next load.
        return new JSONObject(ScreensBackend.post(path, json, PerferenceUtils.getInstance().getData("token", "")));
    }

    /**
     * One counter per request queue, so the listener is added to a queue only once. Weak keys let
     * the queue of an earlier test's application be dropped.
     */
    private static final Map<RequestQueue, AtomicInteger> IN_FLIGHT = new WeakHashMap<>();

    /** runs the main looper until the app's requests have come back and nothing has moved for 100 ms (at most 5 s) */
    static void settle() throws InterruptedException {
        RequestQueue queue = ((App) RuntimeEnvironment.getApplication()).getRequestQueue();
        AtomicInteger inFlight = IN_FLIGHT.get(queue);
        if (inFlight == null) {
            AtomicInteger count = new AtomicInteger();
            // The count is requests queued minus requests finished.
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    count.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    count.decrementAndGet();
                }
            });
            IN_FLIGHT.put(queue, inFlight = count);
        }
        // After 5 s this returns without failing, so a hang shows up in the next assertion.
        long end = System.currentTimeMillis() + 5000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A request in flight or pending looper work restarts the 100 ms quiet window.
            if (inFlight.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 100) {
                return;
            }
            // The sleep gives Volley's worker threads time to deliver replies to the main looper.
            Thread.sleep(10);
        }
    }

    /** yyyy-MM-dd, n days from today */
    static String day(int n) {
        // Uses the JVM's default zone. day(0) is today, and day(29) is the grid's last column.
        return LocalDate.now().plusDays(n).toString();
    }

    /** a stay of room roomId from day in 14:00 to day out 12:00: state 3 checked in, 0 booked */
    static String stay(int roomId, int in, int out, int state, String name) throws Exception {
        String json = "{\"fkRoomId\":" + roomId + ",\"checkInTime\":\"" + day(in) + " 14:00\",\"checkOutTime\":\"" + day(out)
                + " 12:00\",\"name\":\"" + name + "\",\"no\":\"110101199003074514\",\"tel\":\"13900000009\"}";
        // State 3 saves a check-in; any other state saves a reservation. The answer carries the
        // order's bathId.
        JSONObject answer = call(state == 3 ? "passengerInfo/savePassengerInfo" : "passengerInfo/savePassengerReserveInfo", json);
        return answer.getString("bathId");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** taps the view with this id in the open dialog */
    static void tapInDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    /** picks the row with this text in the open list dialog (DataPickerDialog) and confirms */
    static void pick(String text, int listId, int defineId) {
        AdapterView<?> list = dialog().findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares the item's string form, so items must render as their names. Every match is
            // clicked; with no match the confirm is still tapped.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        tapInDialog(defineId);
        // Runs the dismissal and the pick's listeners before the caller's settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** the n-th view (0-based) with this id under root, in screen order */
    static View nth(View root, int id, int n) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        // Depth-first, parents before children. Fewer than n + 1 matches throws
        // IndexOutOfBoundsException.
        return found.get(n);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
