/*
 * Runs the lock password screen against ScreensBackend for the lock with mac AA:BB:CC:DD:EE:FF,
 * sending passwords through SentPwdFragment and reading the results from the cancel and record
 * tabs. send fills the fields directly, skipping the time picker, clicks send and pumps the main
 * looper long enough for the reply. Each test starts a logged-in backend and stops it afterwards.
 */
package com.welsatix.hotel.fragment.lock;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.LockPwdManageActivity;
import com.welsatix.hotel.model.LockPwdModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {

    private LockPwdManageActivity activity;

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
        ScreensBackend.loggedIn();
        // The mac extra is what SentPwdFragment posts as the lock's mac.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockPwdManageActivity.class)
                .putExtra("mac", "AA:BB:CC:DD:EE:FF").putExtra("roomName", "101");
        activity = Robolectric.buildActivity(LockPwdManageActivity.class, intent).setup().get();
        // Lets the tabs load their first lists from the backend before any test acts.
        pump(1000);
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /**
     * Matches the exact class, so a subclass of the wanted tab is not returned; fails the test
     * when no such tab is attached.
     */
    private <T extends Fragment> T tab(Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls + " not shown");
    }

    private void send(String phone, String until) throws Exception {
        SentPwdFragment sent = tab(SentPwdFragment.class);
        ((EditText) sent.getView().findViewById(R.id.et_phone)).setText(phone);
        ((TextView) sent.getView().findViewById(R.id.tv_lapse_time)).setText(until);
        sent.getView().findViewById(R.id.btn_send).performClick();
        // 1.5 s covers the request and the list refresh that follows a success.
        pump(1500);
    }

    @Test
    public void aSentPasswordIsListedAndCanBeCancelled() throws Exception {
        send("13900000000", "2031-01-01 12:00");
        assertEquals("密码下发成功", ShadowToast.getTextOfLatestToast());
        CancelPwdFragment cancel = tab(CancelPwdFragment.class);
        List<LockPwdModel.ResultListBean> rows = cancel.sourceData;
        assertEquals(1, rows.size());
        // A new password is listed with state 0; after it is cancelled both tabs show state 2.
        assertEquals(0, rows.get(0).getState());
        assertEquals("13900000000", rows.get(0).getUseName());

        RecyclerView list = cancel.getView().findViewById(R.id.rlv_sent_record);
        // A RecyclerView creates view holders only once measured and laid out, so row 0 can then
        // be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirms the cancel dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        pump(1500);
        assertEquals("密码已作废", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cancel.sourceData.get(0).getState());
        assertEquals(2, tab(SentPwdRecordFragment.class).sourceData.get(0).getState());
    }

    @Test
    public void aPasswordNeedsTheGuestsPhoneAndAnEndTime() throws Exception {
        send("", "2031-01-01 12:00");
        assertEquals("请输入住客手机号", ShadowToast.getTextOfLatestToast());
        send("13900000000", "");
        assertEquals("请选择失效时间", ShadowToast.getTextOfLatestToast());
        // Neither refused send reached the backend, so the cancel list stays empty.
        assertEquals(0, tab(CancelPwdFragment.class).sourceData.size());
    }

    @Test
    public void aSendThatCannotReachTheServerEndsTheWait() throws Exception {
        // With the backend stopped the request fails, and onError must close the waiting dialog
        // and show the network message.
        ScreensBackend.stop();
        send("13900000000", "2031-01-01 12:00");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络服务请求失败", ShadowToast.getTextOfLatestToast());
    }
}
