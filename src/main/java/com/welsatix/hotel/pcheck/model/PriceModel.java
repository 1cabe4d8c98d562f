package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * 充值套餐（产品）列表
 */
public class PriceModel {
    private String code;
    private String msg;
    private List<ResultListBean> resultList;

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

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    public static class ResultListBean {
        private String productId;
        private String productName;
        private String price;
        private String commet;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCommet() {
            return commet;
        }

        public void setCommet(String commet) {
            this.commet = commet;
        }
    }
}
