/*
 * Response holder for a pending pay-per-check order: data carries the price, order number and
 * verification record id, all as strings.
 */
package com.welsatix.hotel.pcheck.model;

/**
 * 按次核查的待支付订单
 */
public class PayOrderModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The price is text, so any arithmetic needs parsing by the caller.
         */
        private String price;
        private String orderNo;
        private String verifyInfoId;

        public String getPrice() {
            return price;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getVerifyInfoId() {
            return verifyInfoId;
        }
    }
}
