package com.welsatix.hotel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 标准地址库查询结果
 */
public class RecordAddressModel {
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
        private String dzmc;
        private String dzbm;
        private String zaglssjwzrqdm;

        public String getDzmc() {
            return dzmc;
        }

        public void setDzmc(String dzmc) {
            this.dzmc = dzmc;
        }

        public String getDzbm() {
            return dzbm;
        }

        public void setDzbm(String dzbm) {
            this.dzbm = dzbm;
        }

        public String getZaglssjwzrqdm() {
            return zaglssjwzrqdm;
        }

        public void setZaglssjwzrqdm(String zaglssjwzrqdm) {
            this.zaglssjwzrqdm = zaglssjwzrqdm;
        }
    }
}
