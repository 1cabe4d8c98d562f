/*
 * Holds the list of password records sent to a lock. Each row mixes int status codes with string
 * fields, all read through getters only.
 */
package com.welsatix.hotel.model;

/**
 * 门锁密码下发记录
 */
public class LockPwdModel extends ResultListModel<LockPwdModel.ResultListBean> {

    public static class ResultListBean {
        /**
         * Numeric fields are primitive ints, so absent values read as 0. This class does not
         * interpret state or openType.
         */
        private int id;
        private int openType;
        private String mac;
        private String useName;
        /**
         * Stored and returned unchanged; this class never builds or checks the command string.
         */
        private String passwordCmd;
        private String startTime;
        private String endTime;
        private String remarks;
        private int state;

        public int getId() {
            return id;
        }

        public int getOpenType() {
            return openType;
        }

        public String getMac() {
            return mac;
        }

        public String getUseName() {
            return useName;
        }

        public String getPasswordCmd() {
            return passwordCmd;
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

        public int getState() {
            return state;
        }
    }
}
