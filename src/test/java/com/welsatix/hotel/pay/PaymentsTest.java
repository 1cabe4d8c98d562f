/*
 * Drives the paying screens (top-up, recharge records, a pay-per-use check and the VIP screen)
 * against the backend's default state, where the balance reads 20. Outcomes are steered from the
 * test: PayTask.setNextResult sets what the next Alipay call returns and can run a callback that
 * confirms the order at the backend, and WeChat.setNextResult does the same for WeChat. Each setUp
 * clears the Alipay answer, so an unprepared payment comes back unpaid, and turns on activity
 * checks, so an intent to an app that is not installed starts nothing. Asserts read the backend
 * directly through post, counting orders and reading the balance, next to toasts and view text.
 */
package com.welsatix.hotel.pay;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.VipActivity;
import com.welsatix.hotel.pcheck.ui.BalanceRechargeActivity;
import com.welsatix.hotel.pcheck.ui.CheckResultActivity;
import com.welsatix.hotel.pcheck.ui.PayOrderActivity;
import com.welsatix.hotel.pcheck.ui.RechargeRecordActivity;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import device.WeChat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Top-up, its records, a pay-per-use check, the VIP screen with one product and with a choice.
 * The Alipay stand-in answers unpaid; a test that pays sets it to "9000" and plays Alipay's notice to the backend.
 * So does the WeChat stand-in, with ERR_OK and WeChat's notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Before
    public void setUp() throws Exception {
        // A fresh default backend with the user logged in, so each test starts from the same
        // balance and no orders.
        ScreensBackend.start();
        ScreensBackend.loggedIn();
        // Clears any result a previous test set, so a tap on pay without preparation gets an
        // unpaid answer.
        PayTask.setNextResult(null, null);
        // as on the phone, a screen of an app that is not installed does not open (WeChat's SDK keeps WeChat's pay screen)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /**
     * The IOException is rethrown unchecked so that post can be called from the Alipay and WeChat
     * callbacks, which cannot throw checked exceptions.
     */
    private static String post(String path, String json) {
        try {
            return ScreensBackend.post(path, json, PerferenceUtils.getInstance().getData("token", ""));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Counts the user's first ten orders, paid or not; a refused payment must leave this count
     * unchanged.
     */
    private static int orders() throws Exception {
        return new JSONObject(post("orderInfo/queryOrderInfoList", "{\"page\":1,\"rows\":10}")).getJSONArray("resultList").length();
    }

    /**
     * The balance is the user's last field, 20 in the default state.
     */
    private static double balance() throws Exception {
        return new JSONObject(post("sys/user/info", "{}")).getJSONObject("user").getDouble("last");
    }

    /** Alipay tells the backend that the order in this order string is paid */
    private static void paidAtBackend(String orderInfo) {
        // The order string is URL-decoded first, then the digits of out_trade_no are taken as the
        // order number to confirm; a string without it fails the test at the next line.
        Matcher no = Pattern.compile("\"out_trade_no\":\"(\\d+)\"").matcher(URLDecoder.decode(orderInfo, StandardCharsets.UTF_8));
        assertTrue(no.find());
        post("orderInfo/confirmOrder", "{\"orderNo\":\"" + no.group(1) + "\"}");
    }

    /**
     * Every tap is followed by 800 ms of pumping so any request it sends has come back before the
     * caller asserts.
     */
    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        pump(800);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Registers the Alipay package with the package manager, so a screen that checks for the app
     * finds it installed.
     */
    private static void alipayOnThePhone() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    @Test
    public void topUpRefusesWeChatIsUnpaidByDefaultAndRaisesTheBalanceWhenPaid() throws Exception {
        BalanceRechargeActivity recharge = Robolectric.buildActivity(BalanceRechargeActivity.class).setup().get();
        pump(1500);
        RecyclerView products = recharge.findViewById(R.id.rlv_check_product);
        // The default state offers three top-up products; the first, 10, is chosen when the screen
        // opens.
        assertEquals(3, products.getAdapter().getItemCount());
        assertEquals("10元", text(recharge, R.id.tv_pay_money));
        // Tapping the second row picks the 50 product, the amount later added to the balance.
        products.getChildAt(1).performClick();
        assertEquals("50元", text(recharge, R.id.tv_pay_money));

        // With WeChat ticked the top-up is refused at once and no order is created; ticking it
        // again unticks it and the next tap goes to Alipay.
        tap(recharge, R.id.cb_wechat);
        tap(recharge, R.id.tv_recharge);
        assertEquals("暂不支持微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders());
        tap(recharge, R.id.cb_wechat);
        tap(recharge, R.id.tv_recharge);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The unpaid Alipay answer leaves the balance at 20.
        assertEquals(20, balance(), 0);

        // Alipay tells the backend, and the app confirms as well: the balance is raised once
        PayTask.setNextResult("9000", "{}", PaymentsTest::paidAtBackend);
        // Both the callback and the app confirm the same order, yet the balance goes from 20 to
        // 70, so a second confirm of one order adds nothing.
        tap(recharge, R.id.tv_recharge);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
        assertEquals(70, balance(), 0);
    }

    @Test
    public void rechargeRecordsShowEachOrderNewestFirstOrThatThereAreNone() throws Exception {
        RechargeRecordActivity none = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        pump(1500);
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_no_data).getVisibility());

        // The first order (product 1001) is confirmed and so shows as paid; the second (1003) is
        // left unpaid.
        String first = new JSONObject(post("orderInfo/saveOrderInfo", "{\"transType\":0,\"paymentType\":1,\"fkProductId\":1001}"))
                .getString("orderNo");
        post("orderInfo/confirmOrder", "{\"orderNo\":\"" + first + "\"}");
        // One second between the two orders gives them different creation times, so the
        // newest-first order of the list can be checked.
        Thread.sleep(1000);
        post("orderInfo/saveOrderInfo", "{\"transType\":0,\"paymentType\":1,\"fkProductId\":1003}");
        RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        pump(1500);
        assertEquals(View.GONE, records.findViewById(R.id.rl_no_data).getVisibility());
        RecyclerView list = records.findViewById(R.id.rlv_record);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        View oldest = list.getChildAt(1);
        // Row 0 is the later, unpaid 100 order; row 1 is the earlier, paid 10 order.
        assertEquals("充值100元 100元 未支付", rowText(newest));
        assertEquals("充值10元 10元 已支付", rowText(oldest));
        assertEquals("订单号：" + first, ((TextView) oldest.findViewById(R.id.tv_order_no)).getText().toString());
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.tv_product_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_price)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_state)).getText();
    }

    @Test
    public void aPayPerUseCheckIsOrderedAndItsResultShownOnlyOncePaid() throws Exception {
        // Jump 4 and the name and id number make the screen order a check priced at 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("jump", 4).putExtra("name", "李四").putExtra("id", "441802198511123025");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        pump(1500);
        assertEquals("¥2", text(pay, R.id.tv_money));
        String orderNo = text(pay, R.id.tv_order_num);

        // WeChat is not on the phone: the order is sent to WeChat's SDK, which does nothing (and no crash)
        tap(pay, R.id.cb_wechat);
        // Ticking WeChat unticks Alipay, so only one way of paying is chosen at a time.
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_ali)).isChecked()); // one way of paying at a time
        tap(pay, R.id.tv_commit_pay);
        // WeChat is not installed and activity checks are on, so its SDK starts nothing and the
        // screen neither crashes nor moves on.
        assertNull(shadowOf(pay).getNextStartedActivity());
        tap(pay, R.id.cb_wechat);
        tap(pay, R.id.tv_commit_pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The Alipay order string carries the order number shown on the screen, which the paying
        // callback later reads back.
        assertTrue(PayTask.getLastOrderInfo().contains(orderNo));
        assertNull(shadowOf(pay).getNextStartedActivity());

        PayTask.setNextResult("9000", "{}", PaymentsTest::paidAtBackend);
        tap(pay, R.id.tv_commit_pay);
        // Only a paid order leads on: the result screen gets the same jump and the check's answer
        // as JSON.
        Intent shown = shadowOf(pay).getNextStartedActivity();
        assertEquals(CheckResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(4, shown.getIntExtra("jump", -1));
        JSONObject result = new JSONObject(shown.getStringExtra("result"));
        assertEquals("1", result.getString("code"));
        assertTrue(result.getString("msg"), result.getString("msg").startsWith("命中："));
        // The check was paid through Alipay, so the balance stays at 20.
        assertEquals(20, balance(), 0);
    }

    @Test
    public void payTappedWhenTheOrderCouldNotBeFetchedIsIgnored() throws Exception {
        // With the backend stopped before the screen opens, no order is fetched, and tapping pay
        // must start nothing and keep the screen open.
        ScreensBackend.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("jump", 4).putExtra("name", "李四").putExtra("id", "441802198511123025");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        pump(1500);
        tap(pay, R.id.tv_commit_pay);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void vipWithAChoiceNeedsAlipayAndPaysTheChosenProduct() throws Exception {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        pump(1500);
        // The default user has no membership, and two products are offered.
        assertEquals("您还未开通会员", text(vip, R.id.tv_vip_state));
        RecyclerView products = vip.findViewById(R.id.rlv_check_product);
        assertEquals(2, products.getAdapter().getItemCount());
        products.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Without Alipay installed the pay tap stops with a toast; once installed, the same tap
        // pays the chosen product.
        tap(vip, R.id.btn_pay);
        assertEquals("请先安装支付宝!", ShadowToast.getTextOfLatestToast());
        alipayOnThePhone();
        PayTask.setNextResult("9000", "{}", PaymentsTest::paidAtBackend);
        tap(vip, R.id.btn_pay);
        assertTrue(PayTask.getLastOrderInfo().contains("%E5%B9%B4%E5%BA%A6%E4%BC%9A%E5%91%98")); // 年度会员
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The chosen product lasts 365 days from today.
        assertEquals("会员有效期至 " + LocalDate.now().plusDays(365) + " 00:00:00", text(vip, R.id.tv_vip_state));
    }

    @Test
    public void vipWithAChoicePaidWithWeChatIsReadAgainFromTheBackend() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        // Installs WeChat so its pay screen can be started and answered.
        WeChat.install(phone);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        pump(1500);
        tap(vip, R.id.rb_wechat_pay);
        // WeChat tells the backend that the order of the prepay id ("wx" + order number) is paid
        WeChat.setNextResult(BaseResp.ErrCode.ERR_OK,
                req -> post("orderInfo/confirmOrder", "{\"orderNo\":\"" + req.prepayId.substring(2) + "\"}"));
        tap(vip, R.id.btn_pay);
        // The intent the app started is handed to WeChat, which answers, runs the confirm callback
        // and then starts the app's own pay entry screen.
        assertTrue(WeChat.receive(phone, shadowOf(phone).getNextStartedActivity()));
        // Building the entry screen from that intent delivers WeChat's answer to the app, which
        // reads the membership again from the backend.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(phone).getNextStartedActivity()).setup();
        pump(1500);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The WeChat-paid product lasts 90 days.
        assertEquals("会员有效期至 " + LocalDate.now().plusDays(90) + " 00:00:00", text(vip, R.id.tv_vip_state));
    }

    @Test
    public void vipWithOneProductShowsItsPriceAndStaysUnpaidWithoutAlipay() throws Exception {
        // The product list is added by rewriting the tail of the default state; this needs the
        // default state to end exactly in that text, or no product is added.
        ScreensBackend.start(ScreensBackend.STATE.replace("\"seq\":100}", "\"seq\":100,\"products\":[{\"productId\":2001,"
                + "\"productName\":\"季度会员\",\"commet\":\"99元/季\",\"group\":\"2\",\"price\":99,\"days\":90}]}"));
        ScreensBackend.loggedIn();
        // The last Alipay order string is kept so the WeChat attempt can be shown not to reach
        // Alipay.
        String before = PayTask.getLastOrderInfo();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        pump(1500);
        assertEquals("季度会员", text(vip, R.id.tv_service_name));
        assertEquals("99", text(vip, R.id.tv_service_price));

        // WeChat: the order goes to WeChat's SDK, which goes no further as WeChat is not on the phone
        tap(vip, R.id.rb_wechat_pay);
        tap(vip, R.id.btn_pay);
        // The WeChat attempt still creates one order at the backend, even though WeChat is not
        // installed.
        assertEquals(1, orders());
        assertEquals(before, PayTask.getLastOrderInfo());
        tap(vip, R.id.rb_ali_pay);
        alipayOnThePhone();
        tap(vip, R.id.btn_pay);
        // The unpaid Alipay answer leaves the membership unopened, with a second order now stored.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("您还未开通会员", text(vip, R.id.tv_vip_state));
        assertEquals(2, orders());
    }
}
