/*
 * Holds the results of a standard-address lookup. Rows are Serializable so a chosen address can be
 * handed to another screen intact.
 */
package com.welsatix.hotel.model;

import java.io.Serializable;

/**
 * 标准地址库查询结果
 */
public class RecordAddressModel extends ResultListModel<RecordAddressModel.ResultListBean> {

    /**
     * Three String fields only, each of which is null when absent; there are no numeric defaults
     * to watch for.
     */
    public static class ResultListBean implements Serializable {
        private String dzmc;
        private String dzbm;
        private String zaglssjwzrqdm;

        public String getDzmc() {
            return dzmc;
        }

        public String getDzbm() {
            return dzbm;
        }

        public String getZaglssjwzrqdm() {
            return zaglssjwzrqdm;
        }
    }
}
