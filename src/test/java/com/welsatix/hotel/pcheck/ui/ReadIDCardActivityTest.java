package com.welsatix.hotel.pcheck.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.AppSettings;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.welsatix.hotel.R;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.yun.idcard.nfc.ChinaIDCard;
import com.welsatix.yun.idcard.nfc.IDCardActivity;

import device.IdCard;
import device.NfcTags;
import reader.DecodeServer;
import reader.ReaderDevices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadIDCardActivityTest {

    @Test
    public void aReadCardIsShownAndKeptForTheNextCheck() {
        ReadIDCardActivity activity = Robolectric.buildActivity(ReadIDCardActivity.class).setup().get();
        IdentityCardZ card = new IdentityCardZ();
        card.name = "李四";
        card.sex = "女";
        card.ethnicity = "汉";
        card.birth = "19851112";
        card.address = "广东省清远市清城区";
        card.cardNo = "441802198511123025";
        card.authority = "清远市公安局清城分局";
        card.periodStart = "2015.01.01";
        card.periodEnd = "2035.01.01";

        // The card is wrapped in ChinaIDCard, the type the completion callback takes; no NFC tag
        // or network is involved.
        activity.completedReadIDCard(new ChinaIDCard(card));

        assertEquals("李四", ((TextView) activity.findViewById(R.id.register21_tv_name)).getText().toString());
        assertEquals("441802198511123025", ((TextView) activity.findViewById(R.id.register21_tv_cardNum)).getText().toString());
        // The validity shows as start and end joined by a hyphen.
        assertEquals("2015.01.01-2035.01.01", ((TextView) activity.findViewById(R.id.register21_tv_validDate)).getText().toString());
        // A successful read leaves the progress bar at IDCardActivity.READ_STEPS.
        assertEquals(IDCardActivity.READ_STEPS, ((ProgressBar) activity.findViewById(R.id.register21_pb_progress)).getProgress());
        assertEquals("身份证读取成功!", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        // Name and number are kept in preferences under id_info_name and id_info_no for the next
        // check.
        assertEquals("李四", PerferenceUtils.getInstance().getData("id_info_name", ""));
        assertEquals("441802198511123025", PerferenceUtils.getInstance().getData("id_info_no", ""));
    }

    /** the reader's tip once it reads as expected (or after 10 s) */
    private static String tip(ReadIDCardActivity activity, String expected) throws InterruptedException {
        TextView tip = activity.findViewById(R.id.tv_tip);
        // Polls at most 500 times, sleeping 20 ms and idling the main looper each round, so about
        // 10 s at most; the sleep lets work on other threads go on, and idling runs what they
        // posted to the main looper.
        for (int i = 0; i < 500 && !tip.getText().toString().equals(expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the last text even when it never matched, so the caller's assertEquals shows
        // what the tip said.
        return tip.getText().toString();
    }

    @Test
    public void aCardInTheNfcFieldEndsAtTheDecodeServersRefusalOfTheAppKey() throws Exception {
        // The decode server listens locally and is built with the app's key; its reads list
        // records the requests it received.
        DecodeServer server = new DecodeServer(AppSettings.INSTANCE.getKey());
        NfcAdapter nfc = ReaderDevices.nfc();
        // the reader's decode server on 127.0.0.1, no management centre (whose preset addresses would be tried)
        ManagerInfo reader = ReaderManagerService.iniManager(RuntimeEnvironment.getApplication()).getManagerInfo();
        // Host, port and a copy of the server list are saved here so finally can put the reader
        // back as it was.
        String host = reader.host();
        int port = reader.port();
        List<?> servers = new ArrayList<>(reader.theSetServer());
        ReaderManagerService.getManager().intManagerHost(null, 0);
        reader.clearTheSetServer();
        // The local decode server on its port becomes the reader's only server.
        reader.setServer(new ReaderServerInfo().host("127.0.0.1").port(server.decodePort));
        try {
            ReadIDCardActivity activity = Robolectric.buildActivity(ReadIDCardActivity.class).setup().get();
            // A MIFARE Classic tag is not an identity card, so the read fails with code -1.
            shadowOf(nfc).dispatchTagDiscovered(NfcTags.mifareClassic(new byte[]{1, 2, 3, 4}));
            assertEquals("读取身份证失败:-1 请贴放二代身份证", tip(activity, "读取身份证失败:-1 请贴放二代身份证"));
            shadowOf(nfc).dispatchTagDiscovered(NfcTags.idCard(IdCard.sample()));
            assertEquals("读取身份证失败:7 NFC手机应用未授权", tip(activity, "读取身份证失败:7 NFC手机应用未授权"));
            // Across both tags only one request reached the decode server.
            assertEquals(1, server.reads.size());
            // A failed read leaves the progress at 0 and stores no name.
            assertEquals(0, ((ProgressBar) activity.findViewById(R.id.register21_pb_progress)).getProgress());
            assertEquals("", PerferenceUtils.getInstance().getData("id_info_name", ""));
        } finally {
            // Restores host, port and the saved servers even if an assertion failed, so the
            // changes do not carry over to other tests in the same JVM.
            ReaderManagerService.getManager().intManagerHost(host, port);
            reader.clearTheSetServer();
            for (Object s : servers) {
                reader.setServer((ReaderServerInfo) s);
            }
        }
    }
}
