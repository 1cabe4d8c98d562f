/*
 * Response holder for placing a recharge order: result wraps the order number and the payment
 * order string, read through getters only.
 */
package com.welsatix.hotel.pcheck.model;

/**
 * 充值下单结果：订单号与支付宝订单串
 */
public class PayInfoModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String orderNo;
        private String payInfo;

        public String getOrderNo() {
            return orderNo;
        }

        public String getPayInfo() {
            return payInfo;
        }
    }
}
