/*
 * Covers the ID-card reading screens and the face check that follows them; setUp only calls
 * Orders.allowed and starts no backend. A decoded card reaches the screen in one of two ways: it
 * is posted straight into CsiIDCardActivity.uiHandler, or it goes through the reader classes
 * (DecodeServer, ReaderDevices, NfcTags, IdReader), whose decode server refuses it as not
 * authorised. card builds a full IdentityCardZ, and readFor opens ReadIDCardActivity2 for a booked
 * name. failedTip and toastAfterActivation poll the main looper while background threads finish.
 * Because activation is refused with 90118, no face comparison succeeds.
 */
package com.welsatix.hotel.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renletro.icardreader.model.IdentityCardZ;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.CheckActivity;
import com.welsatix.hotel.activity.ReadIDCardActivity;
import com.welsatix.hotel.activity.ReadIDCardActivity2;
import com.welsatix.hotel.activity.ThreeElementCameraActivity;
import com.renletro.reader.AppSettings;
import com.welsatix.hotel.srreader.CsiIDCardActivity;
import com.welsatix.hotel.srreader.ShareReferenceSaver;
import com.welsatix.hotel.srreader.DeviceListActivity;
import com.welsatix.hotel.utils.AuthTypeDataUtil;
import com.welsatix.hotel.utils.DtoDUtil;
import com.welsatix.yun.idcard.nfc.ChinaIDCard;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Set;

import device.IdCard;
import device.IdReader;
import device.NfcTags;
import reader.DecodeServer;
import reader.ReaderDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Reading a guest's ID card, the face comparison behind the ArcSoft activation, the reader pick */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {

    /** the card of a test person as the reader decodes it */
    private static IdentityCardZ card() {
        // cardNo equals the id extra that readFor and the other screens are given, so only the
        // name decides whether the card matches the booking.
        IdentityCardZ card = new IdentityCardZ();
        card.name = "孙八";
        card.sex = "男";
        card.ethnicity = "回";
        card.nationality = "CHN";
        card.birth = "19900307";
        card.address = "北京市东城区";
        card.cardNo = "110101199003075530";
        card.authority = "北京市公安局东城分局";
        card.period = "2015.01.01-2035.01.01";
        card.periodStart = "2015.01.01";
        card.periodEnd = "2035.01.01";
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The avatar is a real JPEG of a blank 102 by 126 bitmap, so any screen that decodes the
        // photo gets a valid image.
        Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        card.avatar = photo.toByteArray();
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ReadIDCardActivity2 readFor(String bookedName) {
        // name is the booked name that the screen compares with the name read from the card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadIDCardActivity2.class)
                .putExtra("position", 0).putExtra("name", bookedName).putExtra("id", "110101199003075530");
        return Robolectric.buildActivity(ReadIDCardActivity2.class, intent).setup().get();
    }

    /** the reader's failure as the screen shows it, once the read on the reader's thread has ended (or after 10 s) */
    private static String failedTip(ReadIDCardActivity2 read) throws InterruptedException {
        // Polls up to 500 times at 20 ms each. It stops once the tip begins with the error-code
        // prefix, and returns the tip even on timeout so that the caller's assertion shows it.
        for (int i = 0; i < 500 && !text(read, R.id.tv_tip).startsWith("错误编码"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(read, R.id.tv_tip);
    }

    /** the ArcSoft activation runs on its own thread and answers on the main thread */
    private static String toastAfterActivation() throws Exception {
        // String.valueOf turns a missing toast into "null" so that the prefix test cannot throw
        // while no toast has been shown yet; the wait is up to about 2 s.
        for (int i = 0; i < 100 && !String.valueOf(Orders.toast()).startsWith("初始化"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Orders.toast();
    }

    @Before
    public void setUp() throws Exception {
        Orders.allowed();
    }

    @Test
    public void aReadCardIsShownAndMustMatchTheBookingBeforeTheFaceCheck() throws Exception {
        ReadIDCardActivity2 wrong = readFor("张三");
        // A message with what 0 and the card as obj, posted to the screen's handler; the idle on
        // the next line delivers it.
        CsiIDCardActivity.uiHandler.obtainMessage(0, card()).sendToTarget(); // the reader's answer, card decoded
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("身份证读取成功!", text(wrong, R.id.tv_tip));
        assertEquals("孙八", text(wrong, R.id.register21_tv_name));
        assertEquals("回", text(wrong, R.id.register21_tv_nation));
        assertEquals("19900307", text(wrong, R.id.register21_tv_birthday));
        // The card number is shown masked, with only the first two and last two digits visible.
        assertEquals("11***************30", text(wrong, R.id.register21_tv_cardNum));
        // The booked name differs from the card, so next step stops at the mismatch toast.
        Orders.tap(wrong.findViewById(R.id.btn_next_step));
        assertEquals("预订信息和身份证信息不符！", Orders.toast());

        ReadIDCardActivity2 right = readFor("孙八");
        CsiIDCardActivity.uiHandler.obtainMessage(0, card()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Orders.tap(right.findViewById(R.id.btn_next_step));
        assertEquals("初始化失败:90118", toastAfterActivation()); // the activation key is refused
        // Drains every started activity and requires that none of them is CheckActivity, so the
        // failed activation stops the flow before the face check.
        for (Intent started; (started = shadowOf(right).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(CheckActivity.class.getName()));
        }
    }

    @Test
    public void aCardInTheNfcFieldIsRefusedByTheDecodeServerAsNotAuthorised() throws Exception {
        // The decode server is built with the app's key, and its decodePort reaches the screen
        // through the saved preferences below.
        DecodeServer server = new DecodeServer(AppSettings.INSTANCE.getKey());
        NfcAdapter nfc = ReaderDevices.nfc();
        ReadIDCardActivity2 read = readFor("孙八");
        // the screen's own decode-server setting (REQUEST_SETUP), pointed at the stand-in
        ShareReferenceSaver.saveData(read, "server_address", "127.0.0.1");
        ShareReferenceSaver.saveData(read, "server_port", String.valueOf(server.decodePort));
        // Delivered after the address and port are saved, so that the screen picks up the new
        // decode-server setting.
        shadowOf(read).callOnActivityResult(2, 100, null);
        // A tag carrying a sample ID card, dispatched to the NFC adapter, starts the read on the
        // reader's thread.
        shadowOf(nfc).dispatchTagDiscovered(NfcTags.idCard(IdCard.sample()));
        String tip = failedTip(read);
        assertTrue(tip, tip.startsWith("错误编码: NFC手机应用未授权"));
        // Besides the tip, the failure opens a dialog that offers to read again.
        assertEquals("读取身份证失败是否继续读取？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theOlderScreenShowsTheCardToo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadIDCardActivity.class)
                .putExtra("position", 0).putExtra("name", "孙八").putExtra("id", "110101199003075530");
        ReadIDCardActivity read = Robolectric.buildActivity(ReadIDCardActivity.class, intent).setup().get();
        // completedReadIDCard is private, so it is reached by reflection and given a ChinaIDCard
        // wrapping the same card.
        Method completed = ReadIDCardActivity.class.getDeclaredMethod("completedReadIDCard", ChinaIDCard.class);
        completed.setAccessible(true);
        completed.invoke(read, new ChinaIDCard(card()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("孙八", text(read, R.id.register21_tv_name));
        assertEquals("回", text(read, R.id.register21_tv_nation));
        assertEquals("19900307", text(read, R.id.register21_tv_birthday));
    }

    @Test
    public void theFaceIsPhotographedButNotComparedWithoutTheActivation() {
        // The card photo is put in place before CheckActivity is built, as it would be after a
        // read; a blank bitmap is enough here.
        DtoDUtil.putData(AuthTypeDataUtil.getKey() + "idCardIMG", Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class)
                .putExtra("position", 1).putExtra("name", "孙八").putExtra("id", "110101199003075530").putExtra("no", "110101199003075530");
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        // During setup CheckActivity starts the camera for a result on its own; the test plays
        // that camera.
        ShadowActivity.IntentForResult photo = shadowOf(check).getNextStartedActivityForResult();
        ThreeElementCameraActivity camera = Robolectric.buildActivity(ThreeElementCameraActivity.class, photo.intent).setup().get();
        Orders.tap(camera.findViewById(R.id.activity_face_verify_take_pic));
        // After the picture the camera finishes with result code 3000.
        assertEquals(3000, shadowOf(camera).getResultCode());
        shadowOf(check).receiveResult(photo.intent, 3000, shadowOf(camera).getResultIntent());
        // CheckActivity then finishes with 2001, returning the position it was given, result 0 and
        // an info text that carries code -90118.
        assertEquals(2001, shadowOf(check).getResultCode());
        Intent result = shadowOf(check).getResultIntent();
        assertEquals(1, result.getIntExtra("position", -1));
        assertEquals(0, result.getIntExtra("result", -1));
        assertEquals("人证比对失败:-90118", result.getStringExtra("info"));
    }

    @Test
    public void aCardOnAPickedBluetoothReaderIsRefusedByTheDecodeServerAsNotAuthorised() throws Exception {
        DecodeServer server = new DecodeServer(AppSettings.INSTANCE.getKey());
        // A Bluetooth reader holding the sample card is registered at this address; the same
        // address is then bonded in the shadow adapter so that DeviceListActivity lists it.
        ReaderDevices.bluetooth(new IdReader("S7E2A1003F", 4.05f).put(IdCard.sample()), "00:11:22:33:AA:BB");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(reader).setName("SR-BT-Reader");
        shadowOf(adapter).setBondedDevices(Set.of(reader));
        ReadIDCardActivity2 read = readFor("孙八");
        ShareReferenceSaver.saveData(read, "server_address", "127.0.0.1");
        ShareReferenceSaver.saveData(read, "server_port", String.valueOf(server.decodePort));
        shadowOf(read).callOnActivityResult(2, 100, null);

        // The list shows only the bonded reader, and clicking it returns RESULT_OK with the
        // device's name.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.lv_devices);
        assertEquals(1, devices.getCount());
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("SR-BT-Reader", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME));
        // Request 4 with the list's result hands the picked reader to the read screen, which
        // connects and reads the card.
        shadowOf(read).callOnActivityResult(4, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        String tip = failedTip(read);
        assertTrue(tip, tip.startsWith("错误编码: NFC手机应用未授权"));
        // The decode server saw exactly one read, the one that was refused.
        assertEquals(1, server.reads.size());

        // the reader has been used up (one connection): picking it again shows the connect tip
        shadowOf(read).callOnActivityResult(4, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Polls up to about 2 s for the connect tip, because the second pick fails on the reader's
        // thread.
        for (int i = 0; i < 100 && !"请先连接蓝牙读卡器".equals(Orders.toast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("请先连接蓝牙读卡器", Orders.toast());
    }
}
