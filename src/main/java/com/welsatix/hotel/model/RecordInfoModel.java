/*
 * Holds the full filing records for houses, each row exposed through getters only. It is a wider
 * form of the ConnectRecordModel row, so code that switches between the two must not assume the
 * extra fields exist on the smaller one.
 */
package com.welsatix.hotel.model;

/**
 * 房屋信息备案
 */
public class RecordInfoModel extends ResultListModel<RecordInfoModel.ResultListBean> {

    /**
     * Shares the eight fields of a ConnectRecordModel row and adds seven more.
     */
    public static class ResultListBean {
        private int id;
        /**
         * A String here, like in ConnectRecordModel, whereas RoomsModel and RoomsTypeModel hold
         * this name as an int.
         */
        private String versionOptimizedLock;
        private String wyfbm;
        private String wyfmc;
        private String wyfdzQhnxxdz;
        private String wyfdzSsjwq;
        private String wyfdzDzbm;
        private String wyfdzSsxqdm;
        private String bdcqzsbh;
        /**
         * The only int field besides id, so an absent value reads as 0 and cannot be told apart
         * from an explicit 0.
         */
        private int cqrlx;
        private String cqrXm;
        private String cqrZjhm;
        private String cqdwFrhqtzztyshxydm;
        private String lxdh;
        private String fwlb;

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

        public String getWyfdzDzbm() {
            return wyfdzDzbm;
        }

        public String getWyfdzSsxqdm() {
            return wyfdzSsxqdm;
        }

        public String getBdcqzsbh() {
            return bdcqzsbh;
        }

        public int getCqrlx() {
            return cqrlx;
        }

        public String getCqrXm() {
            return cqrXm;
        }

        public String getCqrZjhm() {
            return cqrZjhm;
        }

        public String getCqdwFrhqtzztyshxydm() {
            return cqdwFrhqtzztyshxydm;
        }

        public String getLxdh() {
            return lxdh;
        }

        public String getFwlb() {
            return fwlb;
        }
    }
}
