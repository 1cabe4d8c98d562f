package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by any registry; the real one needs the Alipay app and
 * Alipay's servers). payV2 answers "unpaid": resultStatus 6001 (user cancelled), unless a test has set the outcome
 * with {@link #setNextResult(String, String)}, which applies to the next call only. The order string is kept
 * for the test to read ({@link #getLastOrderInfo()}); a test that pays may also play Alipay's notice of the payment
 * to the merchant's server, which comes before the app hears of it.
 */
public class PayTask {

    public static final String UNPAID = "6001";

    private static String nextStatus;
    private static String nextResult;
    private static String lastOrderInfo;
    private static Consumer<String> nextNotice;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** The outcome of the next payV2 call, e.g. ("9000", "{...}") for paid. */
    public static synchronized void setNextResult(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    /** the same, and notice(orderInfo) run as Alipay tells the merchant's server, before payV2 answers */
    public static synchronized void setNextResult(String resultStatus, String result, Consumer<String> notice) {
        setNextResult(resultStatus, result);
        nextNotice = notice;
    }

    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> answer = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "订单信息错误");
            answer.put("result", "");
        } else if (nextStatus != null) {
            if (nextNotice != null) {
                nextNotice.accept(orderInfo);
            }
            answer.put("resultStatus", nextStatus);
            answer.put("memo", "");
            answer.put("result", nextResult == null ? "" : nextResult);
        } else {
            answer.put("resultStatus", UNPAID);
            answer.put("memo", "用户中途取消");
            answer.put("result", "");
        }
        nextStatus = null;
        nextResult = null;
        nextNotice = null;
        return answer;
    }
}
