/*
 * Opens TableActivity on its own and checks the room-by-day grid it shows and what a tap on a cell
 * does, finding views by id anywhere in the window through one recursive walk.
 */
package com.welsatix.hotel.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatix.hotel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {

    @Test
    public void showsSevenRoomsByDaysAndMarksTheCellThatIsTapped() {
        TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> rooms = texts(root, R.id.room_name);
        assertEquals(7, rooms.size());
        assertEquals("200", rooms.get(0));
        assertEquals(14, texts(root, R.id.date).size());

        // The click goes to the cell's parent, the view that takes the tap, not to the guest-name
        // text inside it.
        View cell = first(root, R.id.guest_name);
        ((View) cell.getParent()).performClick();
        // Runs pending main-looper work before the window is searched again.
        shadowOf(Looper.getMainLooper()).idle();
        // The window is searched afresh from its decor view; after the tap one guest-name cell
        // reads 入住.
        assertTrue(texts(activity.getWindow().getDecorView(), R.id.guest_name).contains("入住"));
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found, null);
        return found;
    }

    private static View first(View root, int id) {
        List<View> views = new ArrayList<>();
        collect(root, id, null, views);
        // Throws IndexOutOfBoundsException when no view has the id.
        return views.get(0);
    }

    /**
     * Pre-order walk: a matching view is taken before its children, so lists follow layout order;
     * either list may be null to skip it, and with texts given every match must be a TextView or
     * the cast fails.
     */
    private static void collect(View view, int id, List<String> texts, List<View> views) {
        if (view.getId() == id) {
            if (texts != null) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts, views);
            }
        }
    }
}
