package com.welsatix.hotel.model;

/**
 * 分享订单的小程序码
 */
public class OrderModel {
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
        private String dynamicPic;
        private String scene;

        public String getDynamicPic() {
            return dynamicPic;
        }

        public void setDynamicPic(String dynamicPic) {
            this.dynamicPic = dynamicPic;
        }

        public String getScene() {
            return scene;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }
    }
}
