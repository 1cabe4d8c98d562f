/*
 * Not a list response: the payload sits under data, which stays null until it is filled.
 */
package com.welsatix.hotel.model;

/**
 * 分享订单的小程序码
 */
public class OrderModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Both fields are returned exactly as stored.
     */
    public static class DataBean {
        private String dynamicPic;
        private String scene;

        public String getDynamicPic() {
            return dynamicPic;
        }

        public String getScene() {
            return scene;
        }
    }
}
