package com.welsatix.hotel.model;

import java.util.List;

/**
 * 门店可关联的房屋备案列表
 */
public class ConnectRecordModel {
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
        private String cqrXm;
        private String lxdh;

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

        public String getCqrXm() {
            return cqrXm;
        }

        public void setCqrXm(String cqrXm) {
            this.cqrXm = cqrXm;
        }

        public String getLxdh() {
            return lxdh;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }
    }
}
