/*
 * Holds the list of ID-card unlock authorizations for a lock. Each row is exposed only through
 * getters, and the time fields are left as the raw strings the backend sends.
 */
package com.welsatix.hotel.model;

/**
 * 门锁的身份证开锁授权列表
 */
public class IDAuthorizationModel extends ResultListModel<IDAuthorizationModel.ResultListBean> {

    /**
     * Every field, ids included, is a String, so unlike LockPwdModel rows an absent id is null,
     * not 0.
     */
    public static class ResultListBean {
        private String id;
        private String dnId;
        private String useName;
        private String no;
        private String mac;
        /**
         * Start and end times are kept as raw strings; no parsing or format check happens in this
         * class.
         */
        private String startTime;
        private String endTime;
        private String remarks;
        private String authType;

        public String getId() {
            return id;
        }

        public String getDnId() {
            return dnId;
        }

        public String getUseName() {
            return useName;
        }

        public String getNo() {
            return no;
        }

        public String getMac() {
            return mac;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getAuthType() {
            return authType;
        }
    }
}
