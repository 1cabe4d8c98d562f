package com.welsatix.hotel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 警务区列表
 */
public class PoliceAddressModel {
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

    public static class ResultListBean implements Serializable {
        private String zzjgdm;
        private String zzjgmc;
        private String sjzzjgQc;

        public String getZzjgdm() {
            return zzjgdm;
        }

        public void setZzjgdm(String zzjgdm) {
            this.zzjgdm = zzjgdm;
        }

        public String getZzjgmc() {
            return zzjgmc;
        }

        public void setZzjgmc(String zzjgmc) {
            this.zzjgmc = zzjgmc;
        }

        public String getSjzzjgQc() {
            return sjzzjgQc;
        }

        public void setSjzzjgQc(String sjzzjgQc) {
            this.sjzzjgQc = sjzzjgQc;
        }
    }
}
