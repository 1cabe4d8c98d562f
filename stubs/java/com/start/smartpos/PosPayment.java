package com.start.smartpos;

import android.os.IBinder;

import com.renletro.payment.PaymentStub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Start terminal's payment provider. It keeps the orders it was sent (amounts in cents). A
 * payment needs the cardholder's approval: it is declined unless the test's own call {@link #approveNextPayment()}
 * came first. Answers are JSON: {@code code} "00" = done, "05" declined, "12" bad request, "13" bad amount,
 * "25" no such order, "94" duplicate order, "21" not allowed in the order's state.
 */
public class PosPayment extends PaymentStub {

    private static class Order {
        long amount;
        long refunded;
        String state;
        String txnId;
        boolean settled;
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private boolean approveNext;
    private int txnSeq;

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The cardholder will confirm the next payment (inserts the card and enters the PIN). */
    public void approveNextPayment() {
        approveNext = true;
    }

    @Override
    public String pay(String request) {
        try {
            JSONObject in = new JSONObject(request);
            String orderNo = in.getString("orderNo");
            long amount = in.getLong("amount");
            if (amount <= 0)
                return answer("13", "amount must be positive");
            if (orders.containsKey(orderNo) && "paid".equals(orders.get(orderNo).state))
                return answer("94", "order already paid");
            boolean approved = approveNext;
            approveNext = false;
            if (!approved)
                return answer("05", "declined by cardholder");
            Order order = new Order();
            order.amount = amount;
            order.state = "paid";
            order.txnId = String.format("T%06d", ++txnSeq);
            orders.put(orderNo, order);
            return describe(orderNo, order);
        } catch (JSONException e) {
            return answer("12", e.getMessage());
        }
    }

    @Override
    public String refund(String request) {
        try {
            JSONObject in = new JSONObject(request);
            Order order = orders.get(in.getString("orderNo"));
            if (order == null)
                return answer("25", "no such order");
            long amount = in.getLong("amount");
            if (!order.state.equals("paid") && !order.state.equals("partly refunded"))
                return answer("21", "order is " + order.state);
            if (amount <= 0 || amount > order.amount - order.refunded)
                return answer("13", "refundable: " + (order.amount - order.refunded));
            order.refunded += amount;
            order.settled = false;
            order.state = order.refunded == order.amount ? "refunded" : "partly refunded";
            return describe(in.getString("orderNo"), order);
        } catch (JSONException e) {
            return answer("12", e.getMessage());
        }
    }

    @Override
    public String query(String request) {
        try {
            String orderNo = new JSONObject(request).getString("orderNo");
            Order order = orders.get(orderNo);
            return order == null ? answer("25", "no such order") : describe(orderNo, order);
        } catch (JSONException e) {
            return answer("12", e.getMessage());
        }
    }

    @Override
    public String cancel(String request) {
        return undo(request, "cancelled");
    }

    @Override
    public String reverse(String request) {
        return undo(request, "reversed");
    }

    /** Cancel (by the operator) or reversal (after a failed exchange) of a paid order not yet settled. */
    private String undo(String request, String newState) {
        try {
            String orderNo = new JSONObject(request).getString("orderNo");
            Order order = orders.get(orderNo);
            if (order == null)
                return answer("25", "no such order");
            if (!order.state.equals("paid") || order.settled)
                return answer("21", "order is " + order.state + (order.settled ? ", settled" : ""));
            order.state = newState;
            return describe(orderNo, order);
        } catch (JSONException e) {
            return answer("12", e.getMessage());
        }
    }

    /** Totals of what was not settled yet: sales, refunds and their count; then they are settled. */
    @Override
    public String settle(String request) {
        long sales = 0, refunds = 0;
        int count = 0;
        for (Order order : orders.values()) {
            if (order.settled || order.state.equals("cancelled") || order.state.equals("reversed"))
                continue;
            sales += order.amount;
            refunds += order.refunded;
            count++;
            order.settled = true;
        }
        try {
            return new JSONObject(answer("00", "settled")).put("count", count).put("sales", sales)
                    .put("refunds", refunds).put("net", sales - refunds).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String checkStatus(String request) {
        int unsettled = 0;
        for (Order order : orders.values())
            if (!order.settled && (order.state.equals("paid") || order.state.contains("refunded")))
                unsettled++;
        try {
            return new JSONObject(answer("00", "ready")).put("unsettled", unsettled).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(String orderNo, Order order) throws JSONException {
        return new JSONObject(answer("00", order.state)).put("orderNo", orderNo).put("txnId", order.txnId)
                .put("amount", order.amount).put("refunded", order.refunded).toString();
    }

    private static String answer(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
