package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by any registry; the real one needs the Alipay app and
 * Alipay's servers). payV2 answers "unpaid": resultStatus 6001 (user cancelled), unless a test has set the outcome
 * with {@link #setNextResult(String, String)}, which applies to the next call only. The order string is kept
 * for the test to read ({@link #getLastOrderInfo()}).
 */
public class PayTask {

    public static final String UNPAID = "6001";

    private static String nextStatus;
    private static String nextResult;
    private static String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** The outcome of the next payV2 call, e.g. ("9000", "{...}") for paid. */
    public static synchronized void setNextResult(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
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
        return answer;
    }
}
