/*
 * Holds the backend's list of filing records that a store can be linked to. Each row is read
 * through getters only, so nothing in this class changes a value once it is filled. The generic
 * base supplies getResultList, from which callers iterate the ResultListBean rows.
 */
package com.welsatix.hotel.model;

/**
 * 门店可关联的房屋备案列表
 */
public class ConnectRecordModel extends ResultListModel<ConnectRecordModel.ResultListBean> {

    /**
     * One record row. id is a primitive int, so a missing value reads as 0 rather than null, while
     * every other field is a String that stays null when absent.
     */
    public static class ResultListBean {
        private int id;
        /**
         * Held as a String here, while several other models in this package hold the same-named
         * field as an int.
         */
        private String versionOptimizedLock;
        private String wyfbm;
        private String wyfmc;
        private String wyfdzQhnxxdz;
        private String wyfdzSsjwq;
        private String cqrXm;
        private String lxdh;

        public int getId() {
            return id;
        }

        public String getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public String getWyfbm() {
            return wyfbm;
        }

        public String getWyfmc() {
            return wyfmc;
        }

        public String getWyfdzQhnxxdz() {
            return wyfdzQhnxxdz;
        }

        public String getWyfdzSsjwq() {
            return wyfdzSsjwq;
        }

        public String getCqrXm() {
            return cqrXm;
        }

        public String getLxdh() {
            return lxdh;
        }
    }
}
