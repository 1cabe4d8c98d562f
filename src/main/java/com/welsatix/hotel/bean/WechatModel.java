/*
 * Holds the payment order's parameters under one result object; the class has only getters, so
 * nothing in it changes those values, and getResult returns null until a result is assigned.
 */
package com.welsatix.hotel.bean;

/**
 * 微信支付下单结果（PayReq 参数）
 */
public class WechatModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Each getter returns its field unchanged, or null when the field was never filled.
     */
    public static class ResultBean {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String packageValue;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}
