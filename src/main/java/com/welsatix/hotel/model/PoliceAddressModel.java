/*
 * Holds the list of police districts. Rows are Serializable so they can travel between screens as
 * a whole object.
 */
package com.welsatix.hotel.model;

import java.io.Serializable;

/**
 * 警务区列表
 */
public class PoliceAddressModel extends ResultListModel<PoliceAddressModel.ResultListBean> {

    /**
     * Serializable, unlike most rows in this package, so an item can be put into an Intent or
     * Bundle as a serializable extra.
     */
    public static class ResultListBean implements Serializable {
        private String zzjgdm;
        private String zzjgmc;
        private String sjzzjgQc;

        public String getZzjgdm() {
            return zzjgdm;
        }

        public String getZzjgmc() {
            return zzjgmc;
        }

        public String getSjzzjgQc() {
            return sjzzjgQc;
        }
    }
}
