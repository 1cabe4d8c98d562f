/*
 * List response of recharge products. ResultListModel supplies the list wrapper, and each
 * ResultListBean is one product row drawn by the pcheck CheckProductAdapter.
 */
package com.welsatix.hotel.pcheck.model;

import com.welsatix.hotel.model.ResultListModel;

/**
 * 充值套餐（产品）列表
 */
public class PriceModel extends ResultListModel<PriceModel.ResultListBean> {

    public static class ResultListBean {
        private String productId;
        private String productName;
        /**
         * The price is a string, and no numeric conversion happens in this model.
         */
        private String price;
        private String commet;

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getPrice() {
            return price;
        }

        public String getCommet() {
            return commet;
        }
    }
}
