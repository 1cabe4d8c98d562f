package com.welsatix.hotel.pcheck.model;

/**
 * 按次核查的待支付订单
 */
public class PayOrderModel {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String price;
        private String orderNo;
        private String verifyInfoId;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getVerifyInfoId() {
            return verifyInfoId;
        }

        public void setVerifyInfoId(String verifyInfoId) {
            this.verifyInfoId = verifyInfoId;
        }
    }
}
