package com.welsatix.hotel.pcheck.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletro.icardreader.model.IdentityCardZ;
import com.welsatix.hotel.R;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.yun.idcard.nfc.ChinaIDCard;
import com.welsatix.yun.idcard.nfc.IDCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        activity.completedReadIDCard(new ChinaIDCard(card));

        assertEquals("李四", ((TextView) activity.findViewById(R.id.register21_tv_name)).getText().toString());
        assertEquals("441802198511123025", ((TextView) activity.findViewById(R.id.register21_tv_cardNum)).getText().toString());
        assertEquals("2015.01.01-2035.01.01", ((TextView) activity.findViewById(R.id.register21_tv_validDate)).getText().toString());
        assertEquals(IDCardActivity.READ_STEPS, ((ProgressBar) activity.findViewById(R.id.register21_pb_progress)).getProgress());
        assertEquals("身份证读取成功!", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals("李四", PerferenceUtils.getInstance().getData("id_info_name", ""));
        assertEquals("441802198511123025", PerferenceUtils.getInstance().getData("id_info_no", ""));
    }
}
