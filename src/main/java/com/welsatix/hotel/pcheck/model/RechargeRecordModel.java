/*
 * List response of recharge records. Each ResultListBean is one order row, and
 * RechargeRecordAdapter reads its product name, amount, payment type, status, time and order
 * number.
 */
package com.welsatix.hotel.pcheck.model;

import com.welsatix.hotel.model.ResultListModel;

/**
 * 充值记录
 */
public class RechargeRecordModel extends ResultListModel<RechargeRecordModel.ResultListBean> {

    public static class ResultListBean {
        private String orderNo;
        private String productName;
        private String totalAmt;
        /**
         * Numeric code: RechargeRecordAdapter shows 1 as Alipay and anything else as WeChat, and
         * an unset field stays at the int default 0.
         */
        private int paymentType;
        private int transType;
        /**
         * Status code: RechargeRecordAdapter shows 1 as paid and any other value, including an
         * unset 0, as unpaid.
         */
        private int status;
        private String createTime;
        private String comment;

        public String getOrderNo() {
            return orderNo;
        }

        public String getProductName() {
            return productName;
        }

        public String getTotalAmt() {
            return totalAmt;
        }

        public int getPaymentType() {
            return paymentType;
        }

        public int getTransType() {
            return transType;
        }

        public int getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getComment() {
            return comment;
        }
    }
}
