package com.welsatix.hotel.model;

import java.util.List;

/**
 * 房屋信息备案
 */
public class RecordInfoModel {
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
        private int id;
        private String versionOptimizedLock;
        private String wyfbm;
        private String wyfmc;
        private String wyfdzQhnxxdz;
        private String wyfdzSsjwq;
        private String wyfdzDzbm;
        private String wyfdzSsxqdm;
        private String bdcqzsbh;
        private int cqrlx;
        private String cqrXm;
        private String cqrZjhm;
        private String cqdwFrhqtzztyshxydm;
        private String lxdh;
        private String fwlb;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public void setVersionOptimizedLock(String versionOptimizedLock) {
            this.versionOptimizedLock = versionOptimizedLock;
        }

        public String getWyfbm() {
            return wyfbm;
        }

        public void setWyfbm(String wyfbm) {
            this.wyfbm = wyfbm;
        }

        public String getWyfmc() {
            return wyfmc;
        }

        public void setWyfmc(String wyfmc) {
            this.wyfmc = wyfmc;
        }

        public String getWyfdzQhnxxdz() {
            return wyfdzQhnxxdz;
        }

        public void setWyfdzQhnxxdz(String wyfdzQhnxxdz) {
            this.wyfdzQhnxxdz = wyfdzQhnxxdz;
        }

        public String getWyfdzSsjwq() {
            return wyfdzSsjwq;
        }

        public void setWyfdzSsjwq(String wyfdzSsjwq) {
            this.wyfdzSsjwq = wyfdzSsjwq;
        }

        public String getWyfdzDzbm() {
            return wyfdzDzbm;
        }

        public void setWyfdzDzbm(String wyfdzDzbm) {
            this.wyfdzDzbm = wyfdzDzbm;
        }

        public String getWyfdzSsxqdm() {
            return wyfdzSsxqdm;
        }

        public void setWyfdzSsxqdm(String wyfdzSsxqdm) {
            this.wyfdzSsxqdm = wyfdzSsxqdm;
        }

        public String getBdcqzsbh() {
            return bdcqzsbh;
        }

        public void setBdcqzsbh(String bdcqzsbh) {
            this.bdcqzsbh = bdcqzsbh;
        }

        public int getCqrlx() {
            return cqrlx;
        }

        public void setCqrlx(int cqrlx) {
            this.cqrlx = cqrlx;
        }

        public String getCqrXm() {
            return cqrXm;
        }

        public void setCqrXm(String cqrXm) {
            this.cqrXm = cqrXm;
        }

        public String getCqrZjhm() {
            return cqrZjhm;
        }

        public void setCqrZjhm(String cqrZjhm) {
            this.cqrZjhm = cqrZjhm;
        }

        public String getCqdwFrhqtzztyshxydm() {
            return cqdwFrhqtzztyshxydm;
        }

        public void setCqdwFrhqtzztyshxydm(String cqdwFrhqtzztyshxydm) {
            this.cqdwFrhqtzztyshxydm = cqdwFrhqtzztyshxydm;
        }

        public String getLxdh() {
            return lxdh;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }

        public String getFwlb() {
            return fwlb;
        }

        public void setFwlb(String fwlb) {
            this.fwlb = fwlb;
        }
    }
}
