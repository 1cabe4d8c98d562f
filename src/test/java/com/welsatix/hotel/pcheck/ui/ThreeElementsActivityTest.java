/*
 * Tests the name and id entry screen that precedes a check. fill() builds it with a jump extra,
 * types the two fields and taps next; photographed() answers the camera screen it started with
 * result code 3000 and the photo as Base64, and returns whatever screen was started after that.
 * The jump value decides that follow-on screen, and the photo is written to the cache as
 * photo_head.jpg for the result screens.
 */
package com.welsatix.hotel.pcheck.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.ThreeElementCameraActivity;
import com.welsatix.yun.idcard.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThreeElementsActivityTest {

    private static ThreeElementsActivity fill(int jump, String name, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeElementsActivity.class).putExtra("jump", jump);
        ThreeElementsActivity activity = Robolectric.buildActivity(ThreeElementsActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_id)).setText(id);
        // Validation runs on this tap: a bad entry shows a toast and starts nothing, a good one
        // opens the camera screen.
        activity.findViewById(R.id.btn_next_step).performClick();
        return activity;
    }

    /** the camera screen answers 3000 with the photo; the check it leads to */
    private static Intent photographed(ThreeElementsActivity activity, byte[] jpeg) {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreeElementCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen's answer is result code 3000 with the photo as NO_WRAP Base64 under
        // bs64.
        shadowOf(activity).receiveResult(camera, 3000, new Intent().putExtra("bs64", Base64.encodeToString(jpeg, Base64.NO_WRAP)));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aCheckedPersonIsPhotographedAndTheChosenCheckRuns() throws Exception {
        // A few bytes between the JPEG start and end markers; the screen stores them unchanged, as
        // the byte comparison below checks.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        ThreeElementsActivity executed = fill(1, "李四", "441802198511123025");
        Intent check = photographed(executed, jpeg);
        assertEquals(Result02Activity.class.getName(), check.getComponent().getClassName());
        assertEquals("李四", check.getStringExtra("name"));
        assertEquals("441802198511123025", check.getStringExtra("id"));
        // jump 1 leads to Result02Activity and is passed on to it with name and id.
        assertEquals(1, check.getIntExtra("jump", -1));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(StorageUtils.getCacheFile(executed) + "photo_head.jpg").toPath()));

        // jump 6 leads to PayOrderActivity instead, and the id's lowercase final letter arrives
        // uppercased.
        Intent blacklist = photographed(fill(6, "王芳", "44180219851112305x"), jpeg);
        assertEquals(PayOrderActivity.class.getName(), blacklist.getComponent().getClassName());
        assertEquals("44180219851112305X", blacklist.getStringExtra("id"));
    }

    @Test
    public void aWrongNameOrIdNumberIsRefused() {
        // Only the final character differs from the id accepted elsewhere, and the number is
        // refused.
        ThreeElementsActivity badId = fill(0, "李四", "441802198511123026");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(badId).getNextStartedActivity());
        // A name in Latin letters is refused even with an accepted id.
        ThreeElementsActivity badName = fill(0, "Li", "441802198511123025");
        assertEquals("请输入正确的中文姓名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(badName).getNextStartedActivity());
    }
}
