/*
 * Holds the list of unlock credentials for a lock, plus one top-level sysDate that sits outside
 * the rows.
 */
package com.welsatix.hotel.model;

/**
 * 门锁当前的开锁凭证
 */
public class OpenLockModel extends ResultListModel<OpenLockModel.ResultListBean> {
    /**
     * Sits beside resultList on the response object, not inside each row, so one value applies to
     * the whole list.
     */
    private String sysDate;

    public String getSysDate() {
        return sysDate;
    }

    /**
     * Same columns as a LockPwdModel row, minus id, useName, remarks and state.
     */
    public static class ResultListBean {
        private int openType;
        private String mac;
        private String passwordCmd;
        private String startTime;
        private String endTime;

        public int getOpenType() {
            return openType;
        }

        public String getMac() {
            return mac;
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
    }
}
